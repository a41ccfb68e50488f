package at.cdes.util;

/**
 * Compares strings by their Damerau-Levenshtein distance: the number of insertions, deletions,
 * substitutions and transpositions of adjacent characters that turn one into the other (each
 * substring edited at most once).
 */
public class DLStringMatcher {

	/**
	 * Returns true when the two strings are at most maxDistance edits apart. The comparison is
	 * case-sensitive.
	 */
	public static boolean valdiateDistance(String source, String target, int maxDistance) {
		return getDistance(source, target) <= maxDistance;
	}

	/**
	 * The Damerau-Levenshtein distance (optimal string alignment) of the two strings.
	 */
	private static int getDistance(String source, String target) {
		int n = source.length();
		int m = target.length();
		int[][] d = new int[n + 1][m + 1];
		for (int i = 0; i <= n; i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= m; j++) {
			d[0][j] = j;
		}
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				int cost = source.charAt(i - 1) == target.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && source.charAt(i - 1) == target.charAt(j - 2)
						&& source.charAt(i - 2) == target.charAt(j - 1)) {
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
				}
			}
		}
		return d[n][m];
	}
}
