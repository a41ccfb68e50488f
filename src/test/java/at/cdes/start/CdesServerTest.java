/*
 * Starts the whole program through TestServer and checks two things: the newest entry of
 * dbschema_history holds the expected schema version, and commonOperations is a JDK proxy whose
 * getCountries call returns data from the seed.
 */
package at.cdes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.service.CommonOperations;
import at.cdes.test.TestServer;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Test;

public class CdesServerTest {

	@Test
	public void startsTheWholeProgramAndServesCallsThroughTheProxies() throws Exception {
		DataSource dataSource = TestServer.component("dataSource");
		try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT version FROM dbschema_history ORDER BY serialnr DESC")) {
			assertTrue(rs.next());
			assertEquals("0.277", rs.getString(1));
		}

		CommonOperations commonOperations = TestServer.component("commonOperations");
		// A JDK proxy class shows that the service is wrapped, which is where its session is
		// opened.
		assertTrue(Proxy.isProxyClass(commonOperations.getClass()));
		// The proxy opens the Hibernate session that the DAO needs; the seed data holds the countries.
		assertFalse(commonOperations.getCountries().isEmpty());
	}
}
