/*
 * Orders OrganisationPerson objects by the person's lower-cased inverse common name, using a
 * Collator for the given locale, and reverses the order when ascending is false.
 */
package at.cdes.bo.data.person;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class OrganisationPersonNameComparator implements Comparator
{

	private static final long serialVersionUID = 1L;

	private boolean ascending;

	private Comparator comparator;

	public OrganisationPersonNameComparator(Locale locale, boolean ascending)
	{
		Collator coll = Collator.getInstance(locale);
		// IDENTICAL strength still separates names that differ only in accents or case variants.
		coll.setStrength(Collator.IDENTICAL);
		comparator = coll;
		this.ascending = ascending;
	}

	public int compare(Object first, Object second)
	{
		int res = 0;
		// Any other argument type throws ClassCastException, and both objects need a person set.
		OrganisationPerson op0 = (OrganisationPerson) first;
		OrganisationPerson op1 = (OrganisationPerson) second;
		
		// Alphabetically sort by the names of the persons in the organisationPerson 
		res = comparator.compare(op0.getPerson().getInverseCommonNameLowerCase(), op1.getPerson().getInverseCommonNameLowerCase());
		
		return ascending ? res : -res;
	}
}
