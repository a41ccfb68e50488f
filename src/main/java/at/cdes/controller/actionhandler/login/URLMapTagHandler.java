/*
 * Handles the urlMap root element of the login URL map by ignoring its own text and end tag. It
 * accepts only rules children in the login namespace and hands each of them to one shared
 * URLRulesTagHandler bound to the same matcher. Any other child aborts parsing with a
 * SAXException.
 */
package at.cdes.controller.actionhandler.login;

import org.clazzes.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class URLMapTagHandler implements SAXTagHandler {
	/**
	 * Created once per urlMap element, so several rules elements reuse the same handler.
	 */
	private final URLRulesTagHandler rulesTagHandler;

	public URLMapTagHandler(URLRuleMatcher matcher) {
		rulesTagHandler = new URLRulesTagHandler(matcher);
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// NOP
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// NOP
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		if (!Constants.NS.equals(uri)) {
			throw new SAXException("Invalid namespace URI [" + uri + "] in urlMap.");
		}
		else if (!"rules".equals(localName)) {
			throw new SAXException("Invalid element [" + localName + "] in urlMap.");
		}
		return rulesTagHandler;
	}

}
