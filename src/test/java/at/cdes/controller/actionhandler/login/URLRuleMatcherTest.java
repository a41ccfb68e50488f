/*
 * Reads URL rule files from strings and checks which URL the matcher returns for an organisation
 * person. It returns the highest-priority rule whose body is true, or the application URL bound
 * under a thread-local key when no rule matches. The @After method unbinds that key so the binding
 * does not outlive a test.
 */
package at.cdes.controller.actionhandler.login;

import static org.junit.Assert.assertEquals;

import at.cdes.bo.data.person.OrganisationPerson;

import java.io.StringReader;

import org.clazzes.util.aop.ThreadLocalManager;
import org.junit.After;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class URLRuleMatcherTest {

	/**
	 * A key used only by this class, so its binding cannot meet one made elsewhere on the same
	 * thread.
	 */
	private static final String KEY = "URLRuleMatcherTest::applicationUrl";

	@After
	public void unbind() {
		ThreadLocalManager.unbindResource(KEY);
	}

	/**
	 * Wraps the given rule elements in urlMap and rules elements of the login namespace, and sets
	 * the thread-local key before reading.
	 */
	private static URLRuleMatcher matcher(String rules) throws Exception {
		URLRuleMatcher matcher = new URLRuleMatcher();
		matcher.setApplicationUrlThreadLocalKey(KEY);
		matcher.readXmlFile(new InputSource(new StringReader(
				"<urlMap xmlns=\"" + Constants.NS + "\">\n <rules>\n" + rules + " </rules>\n</urlMap>\n")));
		return matcher;
	}

	@Test
	public void highestPriorityMatchingRuleWinsAndDefaultIsTheBoundApplicationUrl() throws Exception {
		URLRuleMatcher matcher = matcher(
				"  <rule priority=\"1\" url=\"http://low/\">true</rule>\n"
				+ "  <rule priority=\"9\" url=\"http://never/\">false</rule>\n"
				+ "  <rule priority=\"5\" url=\"http://high/\">true</rule>\n");
		ThreadLocalManager.bindResource(KEY, "http://app/");

		assertEquals(3, matcher.getRules().size());
		// The priority 9 rule is false, so among the true rules priority 5 wins over priority 1.
		assertEquals("http://high/", matcher.getURL(new OrganisationPerson()));

		// A single false rule without a priority leaves no match; the default comes from the
		// binding made above under the same key.
		URLRuleMatcher none = matcher("  <rule url=\"http://never/\">false</rule>\n");
		assertEquals("http://app/", none.getURL(new OrganisationPerson()));
	}

	@Test(expected = SAXException.class)
	public void rejectsElementsOutsideTheLoginNamespace() throws Exception {
		// A rules element in a foreign namespace inside urlMap makes reading fail with
		// SAXException.
		new URLRuleMatcher().readXmlFile(new InputSource(new StringReader(
				"<urlMap xmlns=\"" + Constants.NS + "\"><rules xmlns=\"urn:other\"/></urlMap>")));
	}
}
