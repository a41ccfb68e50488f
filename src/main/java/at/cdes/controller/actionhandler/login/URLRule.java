/*
 * Holds one login redirect rule: a priority, a target URL and an OGNL expression that setRule
 * parses once and matches evaluates against an organisation person.
 */
package at.cdes.controller.actionhandler.login;

import at.cdes.bo.data.person.OrganisationPerson;

import ognl.Ognl;
import ognl.OgnlException;

public class URLRule {
	private final int priority;
	private String rule;
	/**
	 * Parsed tree of rule, replaced on each setRule call.
	 */
	private Object compiledRule;

	private final String url;

	public URLRule(int priority, String url) {
		this.priority = priority;
		this.url = url;
	}

	public boolean matches(OrganisationPerson op) throws OgnlException {
		Object r = Ognl.getValue(compiledRule, op);
		if (r instanceof Boolean)
			return (Boolean) r;
		// A non-Boolean result, such as a String, is reported as OgnlException rather than treated
		// as false.
		throw new OgnlException("The result of the OGNL expression was not a Boolean.");

	}

	public int getPriority() {
		return priority;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) throws OgnlException {
		this.rule = rule;
		this.compiledRule = Ognl.parseExpression(this.rule);
	}

	public String getUrl() {
		return url;
	}
}
