package at.cdes.bo.data.project;

import java.util.Comparator;

/**
 * Orders by code prefix, then number, then name. Code prefix and name must be non-null on both
 * sides.
 */
public class SubProjectComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		SubProject sp0 = (SubProject) arg0;
		SubProject sp1 = (SubProject) arg1;

		int res = sp0.getCodeWithoutNumber().compareTo(sp1.getCodeWithoutNumber());
		if (res == 0) {
			if (sp0.getNumber() != null && sp1.getNumber() != null) {
				// Numbers compare numerically, so "AB2" comes before "AB10".
				res = sp0.getNumber().compareTo(sp1.getNumber());
			} else {
				// Si l'un des sous-projets n'a pas de number, il est plus petit que l'autre
				if (sp0.getNumber() == null) {
					res = sp1.getNumber() == null ? 0 : -1;
				} else {
					res = 1;
				}
			}
		}
		if (res == 0) {
			res = sp0.getName().compareTo(sp1.getName());
		}

		return res;
	}
}
