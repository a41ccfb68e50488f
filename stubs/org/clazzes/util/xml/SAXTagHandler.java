// Replaces org.clazzes.util.xml.SAXTagHandler of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles one element for {@link SimpleContentHandler}.
 */
public interface SAXTagHandler {

	/**
	 * @return The handler of the child element that starts.
	 */
	SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException;

	/**
	 * Text directly inside this handler's element.
	 */
	void processCharacters(char[] ch, int start, int length) throws SAXException;

	/**
	 * This handler's element ends.
	 */
	void closeTag(String uri, String localName, String name) throws SAXException;
}
