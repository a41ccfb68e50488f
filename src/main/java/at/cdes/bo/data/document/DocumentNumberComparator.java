package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders documents by document number and then by part. A null document sorts first, a null
 * number or part after any set one.
 */
public class DocumentNumberComparator implements Comparator, Serializable {
	static final long serialVersionUID = 1L;

	public int compare(Object first, Object second) {
		if (first == null) {
			if (second == null) return(0);
			return(-1);
		}
		if (second == null) return(+1);
		Document d0 = (Document) first;
		Document d1 = (Document) second;
		int ret = compareNullLast(d0.getNumber(), d1.getNumber());
		if (ret != 0) {
			return ret;
		}
		return compareNullLast(d0.getPart(), d1.getPart());
	}

	private int compareNullLast(Integer i0, Integer i1) {
		if (i0 == null) {
			return i1 == null ? 0 : 1;
		}
		if (i1 == null) {
			return -1;
		}
		return i0.compareTo(i1);
	}
}
