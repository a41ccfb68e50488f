package at.cdes.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.service.CommonOperations;
import at.cdes.util.Configuration;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Test;

public class CdesServerTest {

	@Test
	public void startsTheWholeProgramAndServesCallsThroughTheProxies() throws Exception {
		CdesServer server = CdesServer.start(new Configuration(Configuration.JUNIT_INSTANCE_NAME).getConfig());
		try {
			DataSource dataSource = (DataSource) server.getContainer().getComponentInstance("dataSource");
			try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement();
					ResultSet rs = statement.executeQuery("SELECT version FROM dbschema_history ORDER BY serialnr DESC")) {
				assertTrue(rs.next());
				assertEquals("0.277", rs.getString(1));
			}

			CommonOperations commonOperations = (CommonOperations) server.getContainer().getComponentInstance("commonOperations");
			assertTrue(Proxy.isProxyClass(commonOperations.getClass()));
			// The proxy opens the Hibernate session that the DAO needs; the seed data holds the countries.
			assertFalse(commonOperations.getCountries().isEmpty());
		} finally {
			server.stop();
		}
	}
}
