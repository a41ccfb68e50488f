package at.cdes.oldGwtDto;

/**
 * Comparisons the DTOs share.
 */
public class ComparisonHelper {

	/**
	 * Null-safe equals: two nulls are equal, a null never equals a non-null value.
	 */
	public static boolean isEqual(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
}
