package at.cdes.controller.helper;

import at.cdes.util.ResultList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;

/**
 * A result list held completely in memory. Sorting rules are property expressions on the element
 * class.
 * 
 * @param <T>
 *            The element type
 */
public class ResultListImpl<T> implements ResultList<T> {

	private final Class<T> elementClass;
	private final List<T> elements;

	/**
	 * The list is used as it is; sort reorders it in place.
	 */
	public ResultListImpl(Class<T> elementClass, List<T> elements) {
		this.elementClass = elementClass;
		this.elements = elements;
	}

	public int size() {
		return elements.size();
	}

	public void sort(Locale locale, String rule, boolean ascending) throws InvalidExpressionSyntaxException {
		Collections.sort(elements, new POJOComparatorFactory(locale).getComparator(elementClass, rule, ascending));
	}

	/**
	 * Returns at most max elements starting at first; fewer at the end of the list.
	 */
	public List<T> getSubList(int first, int max) {
		int last = Math.min(first + max, elements.size());
		return new ArrayList<T>(elements.subList(first, last));
	}

	public T getItem(int idx) {
		return elements.get(idx);
	}
}
