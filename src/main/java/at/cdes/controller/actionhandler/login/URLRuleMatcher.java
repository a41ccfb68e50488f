/*
 * Chooses the login redirect URL for a person from rules read from an instance's urlMap.xml.
 * setInstance parses the file through URLMapTagHandler, URLRulesTagHandler and URLRuleTagHandler,
 * and the last of these hands every finished rule back through addRule. getURL evaluates the rules
 * against organisation persons and picks the matching rule of highest priority. When nothing
 * matches, it returns the URL bound in ThreadLocalManager under applicationUrlThreadLocalKey,
 * looked up at call time.
 */
package at.cdes.controller.actionhandler.login;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.service.exception.ActionException;
import at.cdes.util.ConfigurationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ognl.OgnlException;

import org.apache.log4j.Logger;
import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.xml.SAXTagHandler;
import org.clazzes.util.xml.SimpleContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class URLRuleMatcher implements URLMapper {
	private final static Logger log = Logger.getLogger(URLRuleMatcher.class);

	/**
	 * Null until the first addRule, which getURLRule treats as no rules.
	 */
	private List<URLRule> rules;
	private String instance;
	private String applicationUrlThreadLocalKey;

	public void setApplicationUrlThreadLocalKey(String applicationUrlThreadLocalKey) {
		this.applicationUrlThreadLocalKey = applicationUrlThreadLocalKey;
	}

	public String getDefaultURL() {
		return (String) ThreadLocalManager.getBoundResource(applicationUrlThreadLocalKey);
	}

	public String getInstance() {
		return instance;
	}

	/**
	 * The path is built from the operating system, the instance and "urlMap.xml"; a missing file
	 * only logs, and rules read here are appended to any added before.
	 */
	public void setInstance(String instance) throws SAXException, IOException {
		this.instance = instance;
		String filename = ConfigurationHelper.getInstanceConfigFileName(ConfigurationHelper
				.getOperationSystemStatic(), instance, "urlMap.xml");
		File file = new File(filename);
		if (file.exists()) {
			log.info("Reading login URL rules from file [" + filename + "].");
			try (FileInputStream in = new FileInputStream(filename)) {
				readXmlFile(new InputSource(in));
			}
		}
		else {
			log.info("File [" + filename + "] does not exist, using a single default login URL.");
		}
	}

	public void readXmlFile(InputSource source) throws SAXException, IOException {
		// Checks only the root element; URLMapTagHandler validates everything below it.
		ContentHandler handler = new SimpleContentHandler() {

			@Override
			protected SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts)
					throws SAXException {
				if (!uri.equals(Constants.NS)) {
					throw new SAXException("Invalid namespace URI [" + uri + "] in file [" + source + "].");
				}
				else if (!"urlMap".equals(localName)) {
					throw new SAXException("Invalid root tag [" + localName + "] in file [" + source + "].");
				}
				// Passes this matcher down the handler chain so parsed rules land in its list.
				return new URLMapTagHandler(URLRuleMatcher.this);
			}
		};

		XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.parse(source);
	}

	/**
	 * Uses a strict comparison, so among matching rules of equal priority the earliest in list
	 * order wins: rules A(1) and B(1) both matching give A. Returns null when no rule matches, and
	 * an OGNL error aborts with ActionException.
	 */
	public URLRule getURLRule(OrganisationPerson op) {
		URLRule matchedRule = null;
		if (rules != null) {
			for (URLRule rule : rules) {
				try {
					if (rule.matches(op)) {
						if (matchedRule == null || matchedRule.getPriority() < rule.getPriority())
							matchedRule = rule;
					}
				}
				catch (OgnlException e) {
					throw new ActionException("OGNL error evaluating rule [" + rule.getRule() + "].", e);
				}
			}
		}
		return matchedRule;
	}

	@Override
	public String getURL(OrganisationPerson op) {
		URLRule rule = getURLRule(op);
		String defaultURL = (String) ThreadLocalManager.getBoundResource(applicationUrlThreadLocalKey);
		return rule == null ? defaultURL : rule.getUrl();
	}

	/**
	 * Takes the best rule per organisation person and keeps the highest; the same rule instance
	 * reached through two organisation persons is accepted, but two distinct rules tied at the
	 * current best priority throw ActionException.
	 */
	@Override
	public String getURL(Person p) {
		URLRule matchedRule = null;
		for (OrganisationPerson op : p.getOrganisationPersons().values()) {
			URLRule rule = getURLRule(op);
			if (rule != null) {
				if (matchedRule == null || matchedRule.getPriority() < rule.getPriority()) {
					matchedRule = rule;
				}
				else if (matchedRule.getPriority() == rule.getPriority()) {
					if (matchedRule != rule) {
						throw new ActionException("Ambiguous rules [" + matchedRule.getRule() + "] and ["
								+ rule.getRule() + "] for person [id=" + p.getId() + "]");
					}
				}
			}
		}
		String defaultURL = (String) ThreadLocalManager.getBoundResource(applicationUrlThreadLocalKey);
		return matchedRule == null ? defaultURL : matchedRule.getUrl();
	}

	/**
	 * Keeps insertion order and allows duplicates.
	 */
	public void addRule(URLRule rule) {
		if (rules == null)
			rules = new ArrayList<URLRule>();
		rules.add(rule);
	}

	/**
	 * Returns the live list, or null if no rule was ever added.
	 */
	public List<URLRule> getRules() {
		return rules;
	}
}
