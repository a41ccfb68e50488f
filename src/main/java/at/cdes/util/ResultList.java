package at.cdes.util;

import java.util.List;
import java.util.Locale;

import org.clazzes.util.comparators.InvalidExpressionSyntaxException;

/**
 * Interface to access result lists.
 * 
 * @param <T>
 *            The element type
 * 
 */
public interface ResultList<T> {

    /**
     * Get the total number of elements in the list.
     * 
     * @return The total number of elements in the list.
     */
    public int size();

    /**
     * Sort the result list.
     * 
     * @param locale
     *            The locale to use for sorting.
     * @param rule
     *            The rule to use for sorting.
     * @param ascending
     *            Set true for ascending sort.
     * @throws InvalidExpressionSyntaxException
     */
    public void sort(Locale locale, String rule, boolean ascending) throws InvalidExpressionSyntaxException;

    /**
     * @param first
     *            the index of the first result object
     * @param max
     *            maximum number of results to return
     * @return The sub list of result objects.
     */
    public List<T> getSubList(int first, int max);

    /**
     * @param idx
     *            The index of the item to get.
     * @return The object taken from index position <code>idx</code> from the result list
     */
    public T getItem(int idx);
}
