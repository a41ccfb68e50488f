package at.cdes.svg;

/**
 * Writes markup element by element. A start tag stays open for attributes until content, another
 * element or closeTag() follows.
 */
public interface IMarkupWriter {

	/**
	 * Adds an attribute to the open start tag. The value is escaped.
	 * 
	 * @throws IllegalStateException if no start tag is open
	 */
	public void attribute(String name, String value);

	/**
	 * Starts an element that is closed later by end() or end(String).
	 */
	public void begin(String name);

	/**
	 * Starts an element without content; it is written as "&lt;name .../&gt;".
	 */
	public void beginEmpty(String name);

	/**
	 * Completes the open start tag, if any.
	 */
	public void closeTag();

	/**
	 * Ends the element started last.
	 */
	public void end();

	/**
	 * Ends the element with the given name started last, and first the elements started after it.
	 */
	public void end(String name);

	/**
	 * Writes text, escaping the characters that are special in markup.
	 */
	public void print(String text);

	/**
	 * Writes text as it is.
	 */
	public void printRaw(String text);

	/**
	 * Ends all open elements and closes the underlying writer.
	 */
	public void close();
}
