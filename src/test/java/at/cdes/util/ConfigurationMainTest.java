/*
 * Runs Configuration.main with System.out redirected into a buffer and with two system properties
 * pointing it at the JUnit instance and at a chosen configuration resource, then checks the
 * captured text. The properties and the stream are global to the JVM, so the finally block puts
 * all three back even when main throws, which keeps other tests in the same run unaffected.
 */
package at.cdes.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Configuration.main prints every setting of the instance sorted by name, defaults filled in.
 */
public class ConfigurationMainTest {

	@Test
	public void printsTheInstanceSettingsSortedWithDefaults() throws Exception {
		// System.setProperty returns the previous value, or null if there was none; restore uses
		// it to undo the change.
		String oldInstance = System.setProperty("at.cdes.instance", Configuration.JUNIT_INSTANCE_NAME);
		String oldResource = System.setProperty(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, "at/cdes/db/schemachecker-cli.conf");
		PrintStream oldOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(out, true, "UTF-8"));
			Configuration.main(new String[0]);
		} finally {
			System.setOut(oldOut);
			restore("at.cdes.instance", oldInstance);
			restore(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, oldResource);
		}
		String printed = new String(out.toByteArray(), StandardCharsets.UTF_8);

		// The leading newline makes each check match only a whole line from its start, so a longer
		// name that merely ends in mysql_db would not pass.
		assertTrue(printed, printed.contains("\nmysql_db=cdes_junit_schemachecker_cli\n"));
		assertTrue(printed, printed.contains("\ndb_url=jdbc:mysql://127.0.0.1:3306/cdes_junit_schemachecker_cli"));
		assertTrue(printed, printed.contains("\nmailutils_smtphost=localhost\n"));
		assertTrue(printed, printed.contains("The Operating System seems to be: UNIX"));
		List<String> names = new ArrayList<>();
		// Only lines holding an = count as settings, and lines starting with System.getProperty
		// are left out of the order check.
		for (String line : printed.split("\n"))
			if (line.contains("=") && !line.startsWith("System.getProperty"))
				names.add(line.substring(0, line.indexOf('=')));
		List<String> sorted = new ArrayList<>(names);
		java.util.Collections.sort(sorted);
		// Requiring more than 20 names keeps the order check from passing on nearly empty output.
		assertTrue(names.size() > 20);
		assertTrue(names.equals(sorted));
	}

	/**
	 * A null old value means the property was unset, so it is cleared, because setProperty throws
	 * on a null value.
	 */
	private static void restore(String name, String value) {
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}
}
