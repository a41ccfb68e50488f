/*
 * Builds one URLRule per rule element. startTag reads the priority attribute, 0 when it is absent,
 * and the url attribute. Character data accumulates in a buffer, and closeTag compiles the text as
 * OGNL and adds the rule to the matcher. One instance serves all rule elements in turn, so the
 * buffer is cleared after each rule.
 */
package at.cdes.controller.actionhandler.login;

import ognl.OgnlException;

import org.apache.log4j.Logger;
import org.clazzes.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class URLRuleTagHandler implements SAXTagHandler {
    private final static Logger log = Logger.getLogger(URLRuleTagHandler.class);
	private StringBuffer sb;
    private URLRule rule;
	private final URLRuleMatcher matcher; 

	public URLRuleTagHandler(URLRuleMatcher matcher) {
    	this.matcher = matcher;
    }
	
	public void startTag(Attributes attr) {
		if (sb == null)
            sb = new StringBuffer();

		String priority_s = attr.getValue("priority");
		// A non-numeric priority makes parseInt throw NumberFormatException, which escapes the SAX
		// handler unwrapped.
		int priority =  priority_s == null ? 0 : Integer.parseInt(priority_s);
		String url = attr.getValue("url");
		
		if (log.isDebugEnabled()) {
            log.debug("Creating rule for URL [" + url + "] with priority [" + priority + "].");
        }
		rule = new URLRule(priority, url);
	}
    
	public void closeTag(String uri, String localName, String name) throws SAXException {
        try {
            if(log.isDebugEnabled()) {
                log.debug("Parsing OGNL rule [" + sb.toString() + "].");
            }
            
            // The whole buffered text is compiled, including any whitespace around the expression.
            rule.setRule(sb.toString());
    		matcher.addRule(rule);
    		rule = null;
    		// Cleared only on success; a bad expression throws and aborts the parse instead.
    		sb.setLength(0);
        }
        catch(OgnlException e) {
            throw new SAXException("Invalid OGNL expression [" + sb.toString() + "] specified.", e);
		}
	}

    public void processCharacters(char ch[], int start, int length) throws SAXException {
        // SAX may split one text node over several calls, so the chunks are appended.
        sb.append(ch, start, length);
	}

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		throw new SAXException("Element rule does not support child elements.");
	}
}
