/*
 * Orders Country objects by their getDescDe text using String.compareTo, which is case-sensitive.
 * A null description throws NullPointerException, and an argument that is not a Country throws
 * ClassCastException.
 */
package at.cdes.bo.data.localisation;

import java.util.Comparator;

public class CountryComparator implements Comparator {

	// TODO:localize
	public int compare(Object first, Object second) {
		 Country t1=(Country)first;
		 Country t2=(Country)second;
		 return t1.getDescDe().compareTo(t2.getDescDe());
	}
}
