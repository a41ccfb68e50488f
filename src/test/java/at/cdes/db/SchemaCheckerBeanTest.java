/*
 * Drives SchemaCheckerBean against two scratch MariaDB databases that each test creates empty and
 * drops afterwards. checker wires a connection and a four-step snippet chain into a fresh bean,
 * and checkSchema on database A is expected to import the test dump named by a system property and
 * run the chain up to 0.269. The tests then inspect rows and table metadata through the bean's
 * schema engine, compare A with B after a dump of A is loaded into B, and run two update snippets
 * on hand-built tables. snapshot turns a database into text so that two databases can be compared
 * with one assertEquals.
 */
package at.cdes.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.db.schema.SchemaUpdate_0_151;
import at.cdes.db.schema.SchemaUpdate_0_152;
import at.cdes.db.schema.SchemaUpdate_0_153;
import at.cdes.db.schema.SchemaUpdate_0_178;
import at.cdes.db.schema.SchemaUpdate_0_220;
import at.cdes.db.schema.SchemaUpdate_0_269_Remove;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.streams.MimeInputStreamDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.SchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Imports a small jdbc2xml dump into an empty MariaDB database through SchemaCheckerBean, runs real
 * update snippets on it, and reads a dump of it back into a second empty database.
 */
public class SchemaCheckerBeanTest {

	/**
	 * Server root with no database name: execute uses it for CREATE and DROP, and the per-test
	 * connections append a database name to it.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/";
	/**
	 * Two databases, so a dump written from A can be loaded into a separate, empty B.
	 */
	private static final String DB_A = "cdes_jdbc2xml_test_a";
	private static final String DB_B = "cdes_jdbc2xml_test_b";

	/**
	 * Saved by setTimeZone and put back by resetTimeZone, because TimeZone.setDefault changes the
	 * zone for the whole JVM.
	 */
	private static TimeZone defaultTimeZone;

	/**
	 * Opened for each test by createDatabases and closed by dropDatabases before the databases are
	 * dropped.
	 */
	private Connection connectionA;
	private Connection connectionB;

	@BeforeClass
	public static void setTimeZone() {
		defaultTimeZone = TimeZone.getDefault();
		// A fixed zone makes the stored wall-clock times and the +01:00 offset in the dump
		// predictable, since in January Vienna is one hour ahead of UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
		// Points the checker at the small test dump as its schema resource, which checkSchema is
		// expected to import into an empty database.
		System.setProperty("at.cdes.schema.resource-path", "at/cdes/db/jdbc2xml-test-dump.xml");
	}

	@AfterClass
	public static void resetTimeZone() {
		TimeZone.setDefault(defaultTimeZone);
		// Removed so that later test classes in the same JVM do not pick up the test dump path.
		System.clearProperty("at.cdes.schema.resource-path");
	}

	/**
	 * Runs one statement on a short-lived root connection to the server, for work that lies
	 * outside any single test database.
	 */
	private static void execute(String sql) throws SQLException {
		Connection c = DriverManager.getConnection(URL, "root", "");
		try {
			Statement stmt = c.createStatement();
			stmt.execute(sql);
			stmt.close();
		} finally {
			c.close();
		}
	}

	@Before
	public void createDatabases() throws SQLException {
		for (String db : new String[] { DB_A, DB_B }) {
			// Dropping first keeps leftovers of an aborted earlier run away from the checker,
			// which must start from an empty database.
			execute("DROP DATABASE IF EXISTS " + db);
			execute("CREATE DATABASE " + db);
		}
		connectionA = DriverManager.getConnection(URL + DB_A, "root", "");
		connectionB = DriverManager.getConnection(URL + DB_B, "root", "");
	}

	@After
	public void dropDatabases() throws SQLException {
		// The connections are closed before the DROP statements, which run on connections of their
		// own.
		connectionA.close();
		connectionB.close();
		execute("DROP DATABASE IF EXISTS " + DB_A);
		execute("DROP DATABASE IF EXISTS " + DB_B);
	}

	/**
	 * Builds a bean on the given connection with a snippet map keyed by the version each snippet
	 * starts from. A schema at 0.150 therefore walks through 0.151, 0.152 and 0.153 to the 0.269
	 * snippet.
	 */
	private static SchemaCheckerBean checker(Connection connection) throws SQLException {
		SchemaCheckerBean bean = new SchemaCheckerBean();
		bean.setDatabaseConnection(connection);
		Map<String, Class<? extends SchemaUpdateSnippet>> snippets = new HashMap<String, Class<? extends SchemaUpdateSnippet>>();
		snippets.put("0.150", SchemaUpdate_0_151.class);
		snippets.put("0.151", SchemaUpdate_0_152.class);
		snippets.put("0.152", SchemaUpdate_0_153.class);
		// The 0.153 entry jumps straight to the 0.269 snippet, which is why the newest history row
		// is expected to read 0.269.
		snippets.put("0.153", SchemaUpdate_0_269_Remove.class);
		bean.setUpdateSnippets(snippets);
		return bean;
	}

	/**
	 * Returns the first column of the first row, and fails the test with the SQL as its message
	 * when the query yields no row; the statement is closed either way.
	 */
	private static String queryString(Connection c, String sql) throws SQLException {
		Statement stmt = c.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(sql);
			assertTrue(sql, rs.next());
			return rs.getString(1);
		} finally {
			stmt.close();
		}
	}

	@Test
	public void importsDumpAndRunsUpdates() throws Exception {
		SchemaCheckerBean bean = checker(connectionA);
		// Runs the import and the whole update chain; every check below reads the result.
		bean.checkSchema();
		ISchemaEngine se = bean.getSchemaEngine();

		// The newest history entry by serial number; six rows in total are expected once the four
		// updates have run.
		assertEquals("0.269", queryString(connectionA, "SELECT version FROM dbschema_history ORDER BY serialnr DESC"));
		assertEquals("6", queryString(connectionA, "SELECT COUNT(*) FROM dbschema_history"));

		// rows: NULL stays distinct from empty text, markup and CR survive, blobs are decoded
		Statement stmt = connectionA.createStatement();
		// Ordered by id, so the first row holds the filled-in values and the second the empty and
		// NULL ones; created is cast to text to read the stored wall-clock value as it is.
		ResultSet rs = stmt.executeQuery("SELECT name, code, description, logo, CAST(created AS CHAR), user_unit FROM project ORDER BY id");
		assertTrue(rs.next());
		assertEquals("Brücke <Süd> & Co", rs.getString(1));
		assertEquals("line1\r\nline2", rs.getString(3));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xff }, rs.getBytes(4));
		// 10:30 UTC is stored as wall-clock time of the default zone
		assertEquals("2024-01-15 11:30:00", rs.getString(5));
		// The text form shows the column's scale of three fractional digits.
		assertEquals("1.250", rs.getString(6));
		assertTrue(rs.next());
		// An empty name and an empty description must stay empty strings, while code and logo stay
		// NULL.
		assertEquals("", rs.getString(1));
		assertNull(rs.getString(2));
		assertEquals("", rs.getString(3));
		assertNull(rs.getBytes(4));
		stmt.close();

		// 0.151: columns added and dropped
		TableInfo realm = se.fetchTableInfo("realm", null);
		assertNotNull(realm.getColumnInfo("valid_from_date"));
		assertEquals(Types.DATE, realm.getColumnInfo("valid_to_date").getType());
		assertNull(realm.getColumnInfo("valid_from_version"));
		// The parent foreign key is expected to carry the ON DELETE SET NULL rule.
		assertEquals(DatabaseMetaData.importedKeySetNull, realm.getForeignKeyInfo("realm_parent_fk").getDeleteRule());
		// 0.152: column modified, table created with its foreign keys
		assertTrue(se.fetchTableInfo("signature", null).getColumnInfo("project_participant_id").isNullable());
		TableInfo psc = se.fetchTableInfo("project_status_change", null);
		// getColumns yields the key's columns as one string, here the single column id.
		assertEquals("id", psc.getPrimaryKey().getColumns());
		assertEquals("signature", psc.getForeignKeyInfo("project_status_change_ibfk_2").getForeignTable());
		// Exactly three foreign keys, so the created table carries no extra or duplicate
		// constraint.
		assertEquals(3, psc.getForeignKeys().size());
		// 0.153: plain SQL through the engine's connection
		assertEquals("at.cdes.bo.sec.digest.ProjectStatusChangeDigesterV1",
				queryString(connectionA, "SELECT name FROM digest_calculator WHERE id = 9"));
		// 0.269: foreign keys dropped and added again with ON DELETE CASCADE
		TableInfo map = se.fetchTableInfo("position_result_attachment_map", null);
		// Both keys must come back with the cascade rule, so deleting a referenced row also
		// deletes the map row.
		assertEquals(DatabaseMetaData.importedKeyCascade, map.getForeignKeyInfo("att_fk").getDeleteRule());
		assertEquals(DatabaseMetaData.importedKeyCascade, map.getForeignKeyInfo("res_fk").getDeleteRule());
		IndexInfo code = se.fetchTableInfo("project", null).getIndexInfo("code");
		assertTrue(code.isUnique());

		// fetchTableInfo answers null, not an exception, for an unknown table.
		assertNull(se.fetchTableInfo("no_such_table", null));
	}

	@Test
	public void dumpLoadsIntoEmptyDatabaseWithSameContent() throws Exception {
		SchemaCheckerBean beanA = checker(connectionA);
		beanA.checkSchema();

		// This stream is the one loaded into B; readDump fetches a separate dump of A for the text
		// check.
		IMimeInputStream dump = beanA.getDatabaseDump();
		String xml = readDump(beanA);
		// timestamps carry the writer's zone
		assertTrue(xml, xml.contains("2024-01-15T11:30:00.000+01:00"));

		SchemaCheckerBean beanB = checker(connectionB);
		// B holds no tables yet, and checkSchema is never called on it, so loadDatabaseDump must
		// build the schema from the dump alone.
		beanB.loadDatabaseDump(dump);

		// Equal snapshots mean the same tables, columns and keys, and the same bytes in every row.
		assertEquals(snapshot(connectionA), snapshot(connectionB));
		assertEquals("0.269", queryString(connectionB, "SELECT version FROM dbschema_history ORDER BY serialnr DESC"));
	}

	@Test
	public void update_0_220KeepsTheDueDatesOfTheOrdersOnTheirWorkflowsPositions() throws Exception {
		// Builds a minimal schema by hand instead of importing the dump, so the 0.220 snippet runs
		// on its own.
		Statement stmt = connectionA.createStatement();
		for (String table : new String[] { "workflow_activity", "organisation_person", "meta_information", "meta_tag" }) {
			stmt.execute("CREATE TABLE " + table + " (id INT PRIMARY KEY)");
		}
		stmt.execute("CREATE TABLE workflow_activity_position_result (workflow_activity_id INT PRIMARY KEY)");
		stmt.execute("CREATE TABLE workflow_node (id INT PRIMARY KEY, workflow_id INT)");
		stmt.execute("CREATE TABLE workflow_node_position (id INT PRIMARY KEY, workflow_node_id INT)");
		stmt.execute("CREATE TABLE workflow_entity (id INT PRIMARY KEY, workflow_id INT)");
		stmt.execute("CREATE TABLE planning_notification_order (workflow_entity_id INT PRIMARY KEY, due_date DATETIME, "
				+ "optional_due_date DATETIME, due_date_remark VARCHAR(127))");
		// Workflow 5 has node 1 with positions 10 and 11; workflow 6 has node 2 with position 20.
		stmt.execute("INSERT INTO workflow_node VALUES (1, 5), (2, 6)");
		stmt.execute("INSERT INTO workflow_node_position VALUES (10, 1), (11, 1), (20, 2)");
		// Entity 7 belongs to workflow 5 and entity 8 to workflow 6; order 7 has dates and a
		// remark, while order 8 has only NULLs.
		stmt.execute("INSERT INTO workflow_entity VALUES (7, 5), (8, 6)");
		stmt.execute("INSERT INTO planning_notification_order VALUES (7, '2015-03-01 12:00:00', '2015-02-01 08:00:00', 'inOperation'), "
				+ "(8, NULL, NULL, NULL)");
		// A bare engine on connection A, since the snippet is run directly rather than through a
		// checker bean.
		ISchemaEngine se = SchemaEngine.newInstance();
		se.setConnection(connectionA);
		new SchemaUpdate_0_220().performUpdate(se);
		// The snippet's work is committed before the positions are read back.
		se.commit();

		ResultSet rs = stmt.executeQuery("SELECT id, CAST(due_date AS CHAR), CAST(optional_due_date AS CHAR), due_date_remark FROM workflow_node_position ORDER BY id");
		StringBuilder rows = new StringBuilder();
		while (rs.next()) {
			rows.append(rs.getInt(1)).append(" ").append(rs.getString(2)).append(" ").append(rs.getString(3)).append(" ").append(rs.getString(4)).append("\n");
		}
		stmt.close();
		// Traced: positions 10 and 11 sit on node 1 of workflow 5, so they take order 7's values;
		// position 20 sits on workflow 6 and takes order 8's NULLs.
		assertEquals("10 2015-03-01 12:00:00 2015-02-01 08:00:00 inOperation\n11 2015-03-01 12:00:00 2015-02-01 08:00:00 inOperation\n"
				+ "20 null null null\n", rows.toString());
	}

	@Test
	public void update_0_178KeepsTheOldPathWhenTheFileCannotBeMoved() throws Exception {
		// A fresh directory under target, so the test works on no files from other runs.
		File repository = Files.createTempDirectory(new File("target").toPath(), "documentRef").toFile();
		File attachment = new File(repository, "plan.pdf");
		assertTrue(attachment.createNewFile());
		// a plain file where the folder for references without project and object would go
		assertTrue(new File(repository, "0").createNewFile());
		Statement stmt = connectionA.createStatement();
		for (String table : new String[] { "project", "object" }) {
			stmt.execute("CREATE TABLE " + table + " (id INT PRIMARY KEY)");
		}
		stmt.execute("CREATE TABLE sub_project (id INT PRIMARY KEY, project_id INT)");
		stmt.execute("CREATE TABLE document_list (id INT PRIMARY KEY, sub_project_id INT)");
		stmt.execute("CREATE TABLE object_planner (id INT PRIMARY KEY, object_id INT)");
		stmt.execute("CREATE TABLE document (id INT PRIMARY KEY, document_list_id INT, object_planner_id INT)");
		stmt.execute("CREATE TABLE document_reference (id INT PRIMARY KEY, document_id INT, attachment_filename VARCHAR(255), attachment_filetype VARCHAR(10))");
		// Document 1 has neither a document list nor an object planner, so its reference belongs
		// to no project and no object.
		stmt.execute("INSERT INTO document VALUES (1, NULL, NULL)");
		stmt.execute("INSERT INTO document_reference VALUES (3, 1, 'plan.pdf', 'pdf')");
		FileFinder fileFinder = new FileFinder();
		// Maps the repository name documentRefsRepository to the temporary directory, which is
		// where the snippet is expected to look for the attachment.
		fileFinder.setFileRepositoryToPath(Collections.singletonMap("documentRefsRepository", repository));
		ISchemaEngine se = SchemaEngine.newInstance();
		se.setConnection(connectionA);
		SchemaUpdate_0_178 update = new SchemaUpdate_0_178();
		// The snippet gets its file lookup injected before performUpdate.
		update.setFileFinder(fileFinder);
		update.performUpdate(se);
		se.commit();

		stmt.close();
		// The move cannot succeed because 0 is a plain file, so the attachment must stay where it
		// was and its stored name must stay unchanged.
		assertTrue(attachment.exists());
		assertEquals("plan.pdf", queryString(connectionA, "SELECT attachment_filename FROM document_reference WHERE id = 3"));
	}

	/**
	 * Reads a fresh dump of the bean's database fully into memory and decodes it as UTF-8 text.
	 */
	private static String readDump(SchemaCheckerBean bean) throws Exception {
		IMimeInputStream dump = bean.getDatabaseDump();
		// Dump names are expected to start with cdes_schema_.
		assertTrue(dump.getPrettyName().startsWith("cdes_schema_"));
		InputStream is = new MimeInputStreamDataSource(dump, 4096).getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}

	/**
	 * Definitions and rows of all tables as text.
	 */
	private static String snapshot(Connection c) throws SQLException {
		// A fresh engine on the given connection reads the metadata, so the snapshot depends on no
		// checker bean.
		ISchemaEngine se = SchemaEngine.newInstance();
		se.setConnection(c);
		List<String> tables = new ArrayList<String>();
		for (TableInfo ti : se.fetchTableInfos(null)) {
			tables.add(ti.getName());
		}
		// Tables are sorted, and the keys below are too, because the metadata order need not match
		// between two databases.
		Collections.sort(tables);
		StringBuilder sb = new StringBuilder();
		for (String t : tables) {
			TableInfo ti = se.fetchTableInfo(t, null);
			sb.append("TABLE ").append(t).append("\n");
			for (ColumnInfo ci : ti.getColumns()) {
				// The default goes in brackets so that an empty default and a missing one, printed
				// as null, look different.
				sb.append(" ").append(ci.getName()).append(" ").append(ci.getType()).append(" ").append(ci.getSize()).append(" ")
						.append(ci.getDecimalDigits()).append(" ").append(ci.isNullable()).append(" [").append(ci.getDefaultValue())
						.append("] ").append(ci.isAutoIncrement()).append("\n");
			}
			// A table without a primary key prints PK null instead of failing.
			sb.append(" PK ").append(ti.getPrimaryKey() == null ? null : ti.getPrimaryKey().getColumns()).append("\n");
			List<String> keys = new ArrayList<String>();
			for (IndexInfo ii : ti.getIndices()) {
				keys.add(" INDEX " + ii.getName() + " " + ii.getColumns() + " " + ii.isUnique());
			}
			// Indices and foreign keys share one list and are sorted together; the delete rule is
			// included so that a lost cascade shows up as a difference.
			for (ForeignKeyInfo fk : ti.getForeignKeys()) {
				keys.add(" FK " + fk.getName() + " " + fk.getColumns() + " " + fk.getForeignTable() + " " + fk.getForeignColumns() + " "
						+ fk.getDeleteRule());
			}
			Collections.sort(keys);
			for (String k : keys) {
				sb.append(k).append("\n");
			}
			StringBuilder order = new StringBuilder();
			// Orders by every column position, for example ORDER BY 1,2,3 for three columns, so
			// rows come out in the same order from both databases.
			for (int i = 1; i <= ti.getColumns().size(); ++i) {
				order.append(i == 1 ? " ORDER BY " : ",").append(i);
			}
			Statement stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT * FROM " + t + order);
			while (rs.next()) {
				sb.append(" ROW");
				for (int i = 1; i <= ti.getColumns().size(); ++i) {
					// Raw bytes in hex treat every column type the same way and keep NULL apart
					// from an empty value.
					byte[] b = rs.getBytes(i);
					sb.append(" ").append(b == null ? "NULL" : HexFormat.of().formatHex(b));
				}
				sb.append("\n");
			}
			stmt.close();
		}
		return sb.toString();
	}
}
