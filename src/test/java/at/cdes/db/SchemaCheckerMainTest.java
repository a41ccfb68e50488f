package at.cdes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.util.Configuration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * From the command line, SchemaChecker.main sets up and upgrades the database of the instance
 * named by at.cdes.instance. It runs on a database of its own (test resource
 * at/cdes/db/schemachecker-cli.conf), never on the one of the running test program.
 */
public class SchemaCheckerMainTest {

	static final String CONF = "at/cdes/db/schemachecker-cli.conf";
	private static final String DB = "cdes_junit_schemachecker_cli";
	private static final String ROOT = "jdbc:mysql://127.0.0.1:3306/";

	private String oldInstance;
	private String oldResource;

	@Before
	public void emptyDatabase() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection(ROOT, "root", ""); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + DB);
			s.execute("CREATE DATABASE " + DB);
		}
		oldInstance = System.setProperty("at.cdes.instance", Configuration.JUNIT_INSTANCE_NAME);
		oldResource = System.setProperty(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, CONF);
	}

	@After
	public void restoreProperties() {
		restore("at.cdes.instance", oldInstance);
		restore(Configuration.JUNIT_CONF_RESOURCE_PROPERTY_NAME, oldResource);
	}

	static void restore(String name, String value) {
		if (value == null)
			System.clearProperty(name);
		else
			System.setProperty(name, value);
	}

	private static String version() throws Exception {
		try (Connection c = DriverManager.getConnection(ROOT + DB, "root", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT version FROM dbschema_history ORDER BY serialnr DESC LIMIT 1")) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	public void setsUpAndUpgradesTheInstanceDatabase() throws Exception {
		SchemaChecker.main(new String[0]);

		assertEquals("0.277", version());
		try (Connection c = DriverManager.getConnection(ROOT + DB, "root", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT login FROM person WHERE id = 1")) {
			assertTrue(rs.next());
			assertEquals("admin", rs.getString(1));
		}

		// a second run finds the schema current and keeps the data
		SchemaChecker.main(new String[0]);
		assertEquals("0.277", version());
	}
}
