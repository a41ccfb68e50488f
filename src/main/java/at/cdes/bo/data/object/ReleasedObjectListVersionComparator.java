/*
 * Sorts released object lists from highest to lowest version.
 */
package at.cdes.bo.data.object;

import java.io.Serializable;
import java.util.Comparator;

public class ReleasedObjectListVersionComparator implements Comparator,
		Serializable {

	private static final long serialVersionUID = 1L;

	public int compare(Object arg0, Object arg1) {

		// Both arguments must be ReleasedObjectLists. The result is the second version minus the
		// first: versions 3 and 5 give 2, which places 5 before 3.
		ReleasedObjectList rol0 = (ReleasedObjectList) arg0;
		ReleasedObjectList rol1 = (ReleasedObjectList) arg1;
		// order descending
		return rol1.getVersion() - rol0.getVersion();
	}

}
