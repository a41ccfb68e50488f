// Replaces org.clazzes.util.xml.SimpleContentHandler of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler that hands each element to a {@link SAXTagHandler}: the root element's
 * handler comes from {@link #getRootHandler}, every other element's from the handler of its parent.
 */
public abstract class SimpleContentHandler extends DefaultHandler {

	private final Deque<SAXTagHandler> handlers = new ArrayDeque<SAXTagHandler>();

	protected abstract SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts)
			throws SAXException;

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (this.handlers.isEmpty()) {
			this.handlers.push(getRootHandler(uri, localName, name, atts));
		} else {
			this.handlers.push(this.handlers.peek().startChildElement(uri, localName, name, atts));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!this.handlers.isEmpty()) {
			this.handlers.peek().processCharacters(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		this.handlers.pop().closeTag(uri, localName, name);
	}
}
