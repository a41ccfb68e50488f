package at.cdes.controller.helper;

import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns search texts typed by users into patterns for SQL like.
 */
public class SearchHelper {

	/**
	 * Splits the search text into terms as ReviewCycleStatusSearchInterpreter.getSearchSubstrings
	 * does (blank separated, lower case, quotes group words into one term) and wraps each term in
	 * '%', so it matches anywhere in a value. Example: <code>Plan "A 1"</code> gives
	 * <code>[%plan%, %a 1%]</code>. A blank text gives an empty list.
	 */
	public static List<String> extractAndConvertSearchTokens(String searchText) {
		List<String> tokens = new ArrayList<String>();
		for (String term : new ReviewCycleStatusSearchInterpreter().getSearchSubstrings(searchText)) {
			tokens.add("%" + term + "%");
		}
		return tokens;
	}
}
