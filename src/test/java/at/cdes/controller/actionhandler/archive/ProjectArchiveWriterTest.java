/*
 * Runs ProjectArchiveWriter against a MariaDB server on the local host using three scratch
 * databases. The source holds two networks with projects, a certificate chain and documents. The
 * extraction database is used by the writer and must be empty again afterwards. The destination
 * already holds network 2. The test archives project 10 of network 1 into an XML file, restores it
 * into the destination and checks the ids each table received. Setup and teardown drop all three
 * databases, so each run starts from freshly created tables.
 */
package at.cdes.controller.actionhandler.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.project.Project;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Archives one project of a MariaDB database through the temporary extraction database and restores
 * the archive into another database.
 */
public class ProjectArchiveWriterTest {

	/**
	 * The URL ends without a database name; callers append one, and an empty name connects to the
	 * server alone for creating and dropping databases.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/";
	private static final String SRC = "cdes_jdbc2xml_archive_src";
	private static final String TMP = "cdes_jdbc2xml_archive_tmp";
	private static final String DST = "cdes_jdbc2xml_archive_dst";

	/**
	 * Source and destination get the same schema. Project, ca, certificate, signature and document
	 * carry foreign keys, and document also points to itself through parent_id. Person has no
	 * references at all.
	 */
	private static final String[] DDL = {
			"CREATE TABLE network (id INT NOT NULL PRIMARY KEY)",
			"CREATE TABLE project (id INT NOT NULL PRIMARY KEY, network_id INT NOT NULL,"
					+ " CONSTRAINT project_network_fk FOREIGN KEY (network_id) REFERENCES network (id))",
			"CREATE TABLE ca (id INT NOT NULL PRIMARY KEY, network_id INT NULL,"
					+ " CONSTRAINT ca_network_fk FOREIGN KEY (network_id) REFERENCES network (id))",
			"CREATE TABLE certificate (id INT NOT NULL PRIMARY KEY, ca_cert_id INT NOT NULL,"
					+ " CONSTRAINT certificate_ca_fk FOREIGN KEY (ca_cert_id) REFERENCES ca (id))",
			"CREATE TABLE signature (id INT NOT NULL PRIMARY KEY, certificate_id INT NOT NULL,"
					+ " CONSTRAINT signature_certificate_fk FOREIGN KEY (certificate_id) REFERENCES certificate (id))",
			"CREATE TABLE document (id INT NOT NULL PRIMARY KEY, project_id INT NOT NULL, signature_id INT NULL, parent_id INT NULL,"
					+ " CONSTRAINT document_project_fk FOREIGN KEY (project_id) REFERENCES project (id),"
					+ " CONSTRAINT document_signature_fk FOREIGN KEY (signature_id) REFERENCES signature (id),"
					+ " CONSTRAINT document_parent_fk FOREIGN KEY (parent_id) REFERENCES document (id))",
			"CREATE TABLE person (id INT NOT NULL PRIMARY KEY, name VARCHAR(20) NULL)" };

	/**
	 * Opens a root connection with an empty password for each call and runs the statements in
	 * order on one statement object; the connection is closed even when a statement fails.
	 */
	private static void execute(String db, String... sql) throws SQLException {
		Connection c = DriverManager.getConnection(URL + db, "root", "");
		try {
			Statement stmt = c.createStatement();
			for (String s : sql) {
				stmt.execute(s);
			}
			stmt.close();
		} finally {
			c.close();
		}
	}

	/**
	 * Returns a table's ids sorted and joined by commas, for example "100,103", or an empty string
	 * for an empty table.
	 */
	private static String ids(String db, String table) throws SQLException {
		Connection c = DriverManager.getConnection(URL + db, "root", "");
		try {
			Statement stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT id FROM " + table + " ORDER BY id");
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getInt(1));
			}
			stmt.close();
			return sb.toString();
		} finally {
			c.close();
		}
	}

	@Before
	public void createDatabases() throws SQLException {
		for (String db : new String[] { SRC, TMP, DST }) {
			execute("", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
		}
		execute(SRC, DDL);
		execute(DST, DDL);
		// Projects 10 and 11 belong to network 1 and 20 to network 2. ca 2 belongs to network 2,
		// certificate 1 is issued by ca 2, signature 1 uses certificate 1, and document 100 of
		// project 10 is signed with it. Document 103 is a child of 100, and 104, though in project
		// 10, is a child of 101 in project 11.
		execute(SRC, "INSERT INTO network VALUES (1),(2)", "INSERT INTO project VALUES (10,1),(11,1),(20,2)",
				"INSERT INTO ca VALUES (1,1),(2,2)", "INSERT INTO certificate VALUES (1,2)", "INSERT INTO signature VALUES (1,1)",
				"INSERT INTO document VALUES (100,10,1,NULL),(101,11,NULL,NULL),(102,20,NULL,NULL),(103,10,NULL,100),(104,10,NULL,101)",
				"INSERT INTO person VALUES (1,'a'),(2,'b')");
		// the archive is restored into an installation that has the other network already
		execute(DST, "INSERT INTO network VALUES (2)");
	}

	@After
	public void dropDatabases() throws SQLException {
		for (String db : new String[] { SRC, TMP, DST }) {
			execute("", "DROP DATABASE IF EXISTS " + db);
		}
	}

	/**
	 * Points a writer at one database while sharing the extraction database TMP, so writing and
	 * restoring can use different targets.
	 */
	private static ProjectArchiveWriter writer(String db) {
		ProjectArchiveWriter writer = new ProjectArchiveWriter();
		writer.setDbDriver("com.mysql.jdbc.Driver");
		writer.setDbUrl(URL + db);
		writer.setDbUser("root");
		writer.setDbPwd("");
		writer.setTempExtractDb(TMP);
		return writer;
	}

	@Test
	public void archivesRowsOfOneProjectAndRestoresThem() throws Exception {
		Network network = new Network();
		network.setId(1);
		Project project = new Project();
		project.setId(10);
		project.setNetwork(network);

		File xml = File.createTempFile("project-archive", ".xml");
		xml.deleteOnExit();
		// Only the digest's length is checked; 28 characters is the Base64 length of the 20 bytes
		// of a SHA-1 digest.
		String sha1 = writer(SRC).writeArchiveXml(project, xml);
		assertEquals(28, sha1.length());
		// the temporary tables are gone again
		assertEquals("", tablesOf(TMP));

		// The destination already has network 2, and afterwards it holds networks 1 and 2.
		writer(DST).readArchiveXml(xml);

		// primary tables: only the restricted row; ca is primary without restriction, so all its rows
		assertEquals("1,2", ids(DST, "network"));
		// Projects 11 and 20 are left out, since only project 10 was asked for.
		assertEquals("10", ids(DST, "project"));
		assertEquals("1,2", ids(DST, "ca"));
		// other tables: rows whose references all lead to exported rows, transitively
		assertEquals("1", ids(DST, "certificate"));
		// Signature 1 comes along because certificate 1 does, which in turn references the
		// exported ca 2.
		assertEquals("1", ids(DST, "signature"));
		// Document 100 is in project 10 and its signature chain reaches an exported ca, and 103 is
		// in project 10 with parent 100. Document 104 is dropped despite being in project 10,
		// because its parent 101 belongs to project 11.
		assertEquals("100,103", ids(DST, "document"));
		// Person has no references, so both of its rows are exported.
		assertEquals("1,2", ids(DST, "person"));
		// The source still holds its documents after the archive has been written.
		assertFalse(ids(SRC, "document").isEmpty());
	}

	/**
	 * Returns the names of the tables of one database joined by spaces, or an empty string when
	 * there are none.
	 */
	private static String tablesOf(String db) throws SQLException {
		Connection c = DriverManager.getConnection(URL + db, "root", "");
		try {
			ResultSet rs = c.getMetaData().getTables(db, null, "%", new String[] { "TABLE" });
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString("TABLE_NAME")).append(" ");
			}
			return sb.toString().trim();
		} finally {
			c.close();
		}
	}
}
