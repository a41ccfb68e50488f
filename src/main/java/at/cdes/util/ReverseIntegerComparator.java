package at.cdes.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders integers from the largest to the smallest.
 */
public class ReverseIntegerComparator implements Comparator<Integer>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Integer o1, Integer o2) {
		return o2.compareTo(o1);
	}
}
