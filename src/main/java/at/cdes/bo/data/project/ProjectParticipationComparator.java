/*
 * Sorts ProjectParticipation objects by organisation name, then by the main participant's
 * lower-cased inverse common name, using one locale-specific Collator. The ascending flag chosen
 * at construction flips the sign of the result.
 */
package at.cdes.bo.data.project;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ProjectParticipationComparator implements Comparator {
	private static final long serialVersionUID = 1L;
	private boolean ascending;
	private Comparator comparator;

	public ProjectParticipationComparator(Locale locale, boolean ascending) {
		Collator coll = Collator.getInstance(locale);
		// TERTIARY strength makes case and accent differences count, so names that differ only in
		// case do not compare equal.
		coll.setStrength(Collator.TERTIARY);
		this.comparator = coll;
		this.ascending = ascending;
	}

	public int compare(Object arg0, Object arg1) {
		ProjectParticipation op0 = (ProjectParticipation) arg0;
		ProjectParticipation op1 = (ProjectParticipation) arg1;

		int res = comparator.compare(op0.getOrganisation().getName(), op1.getOrganisation().getName());
		if (res == 0) {
			// A participation without a main participant compares as an empty string.
			String nameOne = op0.getMainParticipant() != null ? op0.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonNameLowerCase() : "";
			String nameTwo = op1.getMainParticipant() != null ? op1.getMainParticipant().getOrganisationPerson().getPerson().getInverseCommonNameLowerCase() : "";

			res = comparator.compare(nameOne, nameTwo);
		}
		return ascending ? res : -res;
	}
}
