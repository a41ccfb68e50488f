/*
 * Orders Network objects by name with case-sensitive String.compareTo. Both arguments must be
 * Network instances.
 */
package at.cdes.bo.data.network;

import java.util.Comparator;

public class NetworkNameComparator implements Comparator {

	public int compare(Object arg0, Object arg1) {
		Network t1 = (Network) arg0;
		Network t2 = (Network) arg1;
		return t1.getName().compareTo(t2.getName());
	}

}
