/*
 * Handles the rules element. Each rule child in the login namespace goes to one shared
 * URLRuleTagHandler, and the element's own text and end tag are ignored.
 */
package at.cdes.controller.actionhandler.login;

import org.clazzes.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class URLRulesTagHandler implements SAXTagHandler {

	private final URLRuleTagHandler ruleTagHandler;

	public URLRulesTagHandler(URLRuleMatcher matcher) {
		ruleTagHandler = new URLRuleTagHandler(matcher);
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
			throw new SAXException("Invalid namespace URI [" + uri + "] in rules.");
		}
		else if (!"rule".equals(localName)) {
			throw new SAXException("Invalid element [" + localName + "] in rules.");
		}
		// Must run before the handler is returned, because startTag creates the rule and the text
		// buffer that processCharacters and closeTag rely on.
		ruleTagHandler.startTag(atts);
		return ruleTagHandler;
	}
}
