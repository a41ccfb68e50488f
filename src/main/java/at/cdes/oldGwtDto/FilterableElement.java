/*
 * Lets an element supply one string of its content for filtering.
 */
package at.cdes.oldGwtDto;

public interface FilterableElement {

	public String getFilterableContent();
}
