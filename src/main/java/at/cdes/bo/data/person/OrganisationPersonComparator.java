package at.cdes.bo.data.person;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Sorts by person name, then organisation name, or the other way round when isAlphabetical is
 * false.
 */
public class OrganisationPersonComparator implements Comparator
{

	private static final long serialVersionUID = 1L;

	private boolean ascending;
	
	private boolean isAlphabetical; /** Organisation Personen according to the alphabet of the Person Names or Organisation Names */
	
	private Comparator comparator;
  
  public OrganisationPersonComparator(Locale locale, boolean ascending, boolean isAlphabetical)
	{
    Collator coll = Collator.getInstance(locale);
		// At IDENTICAL strength, only fully identical strings tie.
		coll.setStrength(Collator.IDENTICAL);
		comparator = coll;
		this.ascending = ascending;
		this.isAlphabetical = isAlphabetical;
  }

  public int compare(Object first, Object second)
  {
		int res = 0;
		// Both arguments must be OrganisationPerson instances with a non-null person, organisation
		// and names. Otherwise this throws ClassCastException or NullPointerException.
		OrganisationPerson op0 = (OrganisationPerson) first;
		OrganisationPerson op1 = (OrganisationPerson) second;
		if(this.isAlphabetical)
		{
			// Alphabetically sort by the names of the persons in the organisationPerson 
			res = comparator.compare(op0.getPerson().getInverseCommonNameLowerCase(), op1.getPerson().getInverseCommonNameLowerCase());
			if(res == 0)
			{
				// Same name => compare by organisation name
				res = comparator.compare(op0.getOrganisation().getName(), op1.getOrganisation().getName());
			}
		}
		else
		{
			// Sort by the organisation names in the organisationPerson 
			res = comparator.compare(op0.getOrganisation().getName(), op1.getOrganisation().getName());
			if(res == 0)
			{
				// Same organisation => compare by name
				res = comparator.compare(op0.getPerson().getInverseCommonNameLowerCase(), op1.getPerson().getInverseCommonNameLowerCase());
			}
		}
		// Descending order flips the sign, so ties stay ties.
		return ascending ? res : -res;
  }
}
