package at.cdes.svg;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * IMarkupWriter writing XML (here SVG and XHTML fragments) to a PrintWriter.
 */
public class XMLWriter implements IMarkupWriter {

	private final PrintWriter writer;

	/**
	 * Names of the elements begun and not yet ended, the latest first.
	 */
	private final Deque<String> openElements = new ArrayDeque<String>();

	/**
	 * A start tag has been written without its closing '&gt;'.
	 */
	private boolean openTag = false;

	/**
	 * The open start tag belongs to an element begun with beginEmpty.
	 */
	private boolean emptyElement = false;

	public XMLWriter(PrintWriter writer) {
		this.writer = writer;
	}

	public void attribute(String name, String value) {
		if (!openTag) {
			throw new IllegalStateException("No start tag is open for attribute [" + name + "].");
		}
		writer.print(' ');
		writer.print(name);
		writer.print("=\"");
		if (value != null) {
			writer.print(escape(value, true));
		}
		writer.print('"');
	}

	public void begin(String name) {
		closeTag();
		writer.print('<');
		writer.print(name);
		openElements.push(name);
		openTag = true;
		emptyElement = false;
	}

	public void beginEmpty(String name) {
		closeTag();
		writer.print('<');
		writer.print(name);
		openTag = true;
		emptyElement = true;
	}

	public void closeTag() {
		if (!openTag) {
			return;
		}
		if (emptyElement) {
			writer.print('/');
		}
		writer.print('>');
		openTag = false;
		emptyElement = false;
	}

	public void end() {
		closeTag();
		if (openElements.isEmpty()) {
			return;
		}
		writeEndTag(openElements.pop());
	}

	public void end(String name) {
		if (!openElements.contains(name)) {
			throw new IllegalStateException("Element [" + name + "] has not been begun.");
		}
		closeTag();
		String current;
		do {
			current = openElements.pop();
			writeEndTag(current);
		} while (!current.equals(name));
	}

	public void print(String text) {
		closeTag();
		if (text != null) {
			writer.print(escape(text, false));
		}
	}

	public void printRaw(String text) {
		closeTag();
		if (text != null) {
			writer.print(text);
		}
	}

	public void close() {
		closeTag();
		while (!openElements.isEmpty()) {
			writeEndTag(openElements.pop());
		}
		writer.close();
	}

	private void writeEndTag(String name) {
		writer.print("</");
		writer.print(name);
		writer.print('>');
	}

	/**
	 * Replaces &amp;, &lt; and &gt;, and in attribute values also the double quote, by entities.
	 */
	private static String escape(String text, boolean attributeValue) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attributeValue ? "&quot;" : "\"");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
