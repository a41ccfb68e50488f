/*
 * Checks and upgrades the database schema at startup, and publishes a service that dumps the whole
 * database to XML or reloads it from such a dump. checkSchema reads the current version from the
 * newest dbschema_history row, or drops every table first when that is configured. If no version
 * is found, it imports an initial schema document from the classpath. It then walks the
 * updateSnippets chain one version at a time, running each snippet, recording a history row and
 * committing. The schemaVersion field and the connection held by schemaEngine are shared by every
 * entry point, and the public entry points are synchronized so they do not interleave on them.
 * getDatabaseDump and loadDatabaseDump first switch the engine to the connection bound to the
 * calling thread.
 */
package at.cdes.db;

import at.cdes.bo.file.FileFinder;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.preview.streams.MimeInputStreamDataSource;
import at.cdes.service.DatabaseDumpService;
import at.cdes.service.exception.ActionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.transform.TransformerConfigurationException;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.sax.InsertContentHandler;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.SchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.jdbc2xml.tools.Commands;
import org.clazzes.jdbc2xml.tools.ProcessRestrictionFilter;
import org.clazzes.util.aop.ThreadLocalManager;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The SchemaChecker... checks the consistency of the configured database on each application start
 *
 */

public class SchemaCheckerBean implements DatabaseDumpService {
	
	private static final Logger logger = Logger.getLogger(SchemaCheckerBean.class);
	
	/**
	 * Every query, update, commit and rollback in this class goes through this engine's
	 * connection; setDatabaseConnection replaces the engine and useBoundConnection swaps its
	 * connection.
	 */
	protected ISchemaEngine schemaEngine;
	private FileFinder fileFinder;

	/**
	 * When true, checkSchema returns before reading or changing anything.
	 */
	protected boolean disableSchemaCheck; // disables DB-check on startup
	/**
	 * When true, checkSchema drops every table, so the initial schema is always imported again.
	 */
	private boolean dropTablesOnStartup;
	/**
	 * Key under which ThreadLocalManager holds the current transaction's connection; only
	 * useBoundConnection reads it.
	 */
	private String jdbcThreadLocalKey;
	

	public void setSchemaEngine(ISchemaEngine schemaEngine) {
		this.schemaEngine = schemaEngine;
	}

	public ISchemaEngine getSchemaEngine() {
		return schemaEngine;
	}


	
	/**
	 * updating scripts
	 */
	protected Map<String, Class<? extends SchemaUpdateSnippet>> updateSnippets;
	
	/**
	 * A class stored under key K runs when the schema is at version K, and moves it to that
	 * snippet's getTargetVersion(), which is the next key looked up.
	 */
	public void setUpdateSnippets(Map<String, Class<? extends SchemaUpdateSnippet>> updateSnippets) {
		this.updateSnippets = updateSnippets;
	}
	
	
	/**
	 * Null means no usable schema was found. fetchSchemaVersion sets it, dropDatabaseTables clears
	 * it and updateDatabaseSchema advances it after each commit.
	 */
	protected String schemaVersion = null;

	
	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	/**
	 * With force false, a failed query such as a missing table is logged and leaves the version
	 * null, which is treated as an empty database; an empty table also leaves it null. With force
	 * true, an empty table or a query error is logged and rethrown.
	 */
	private void fetchSchemaVersion(boolean force) throws SQLException {
		// Cleared first so that a failed read never leaves the previous version in place.
		this.schemaVersion = null;
		
		Statement stmt = schemaEngine.getConnection().createStatement();
		try {
			// Descending order makes the first row the one with the highest serial number, which
			// is the latest update.
			ResultSet rs = stmt.executeQuery("SELECT version FROM dbschema_history ORDER BY serialnr DESC");
			if(rs.next()) this.schemaVersion = rs.getString(1);
			else if(force) throw new SQLException("Table dbschema_history is empty.");
		} catch (SQLException e) {
			// The empty-table exception thrown just above also lands here when force is set, so it
			// is logged and rethrown like a query error.
			if(force) {
				logger.error("Cannot determine schema version", e);
				throw e;
			} else {
				if (logger != null) logger.info("Problem detecting old DB schema. Suggesting empty DB.");
				this.schemaVersion = null;
			}
		} finally {
			// Closing the statement also closes its ResultSet.
			stmt.close();
		}
	}


	

	/**
	 * Here we check and update database.
	 */
	public synchronized void checkSchema() throws SQLException, CertificateException, InstantiationException, IllegalAccessException, ClassNotFoundException, SAXException, IOException {
		if(disableSchemaCheck) {
			logger.info("Automatic schema check is disabled.");
			return;
		}
		
		if (logger != null)
			logger.info("SchemaChecker.checkDBSchema() called");
		
		// Dropping sets schemaVersion to null, so the initial import below always follows.
		if(dropTablesOnStartup) {
			dropDatabaseTables();
		} else {
			fetchSchemaVersion(false);
		}
		
		if(schemaVersion == null) {
			// The system property overrides the classpath location of the initial schema document.
			String resourcePath = System.getProperty("at.cdes.schema.resource-path", "at/cdes/db/cdes-schema.xml");
			InputStream inputStream = SchemaCheckerBean.class.getClassLoader().getResourceAsStream(resourcePath);
			
			try {
				// The import reads the version back with force set, so a document that leaves
				// dbschema_history empty fails here.
				importInitialSchema(inputStream, resourcePath);
			} finally {
				if (inputStream != null) inputStream.close();
			}
	    }

		// Also runs right after an import, which brings a freshly imported schema up to the last
		// version in the snippet chain.
		updateDatabaseSchema();
	}



	
	/**
	 * Writes every table to the stream in the default time zone, passing a newly constructed
	 * filter with no options set here.
	 */
	private void dumpSchemaInner(OutputStream os) throws FileNotFoundException, TransformerConfigurationException, SQLException, SAXException {
		ProcessRestrictionFilter filter = new ProcessRestrictionFilter();
		
		Commands.jdbc2xml(getDatabaseConnection(), os, TimeZone.getDefault(), filter);
	}
	
	/**
	 * Dump database to file, if configured.
	 */
	public synchronized void dumpSchema() {
		// Dumping happens only when this system property is set; otherwise the method returns at
		// once.
		String dumpPath = System.getProperty("at.cdes.schema.dump-path");
		
		if(dumpPath == null) return;
		
		try {
			// A failure here is only logged, because the FileOutputStream below creates or
			// truncates the file anyway.
			new File(dumpPath).createNewFile();
		} catch (IOException e) {
			logger.warn("Exception caught while creating file ["+dumpPath+"]: " + e.getMessage());
		}
		
		logger.info("Dumping database to [" + dumpPath + "]...");
		try {
			OutputStream os = new FileOutputStream(dumpPath);
			try {
				dumpSchemaInner(os);
			} finally {
				os.close();
			}
			logger.info("Successfully dumped database to [" + dumpPath + "].");
		} catch(Throwable e) {
			logger.error("Exception caught during database export to [" + dumpPath + "].", e);
		}
	}
	
	/**
	 * The published service runs in a JDBC transaction whose pooled connection is bound to the
	 * thread; the connection of the startup check is closed by then.
	 */
	private void useBoundConnection() throws SQLException {
		// If nothing is bound under the key, the engine keeps its current connection.
		Connection connection = (Connection) ThreadLocalManager.getBoundResource(jdbcThreadLocalKey);
		if (connection != null) schemaEngine.setConnection(connection);
	}

	/**
	 * Generate a new database dump into a temporary file
	 * and return it as IMimeInputStream
	 */
	@Override
	public synchronized IMimeInputStream getDatabaseDump() {
		try {
			// The temporary file is removed at JVM exit; callers see the timestamped name built
			// below, not this file's name.
			File tempFile = File.createTempFile("SchemCheckerBean_dump", ".xml");
			tempFile.deleteOnExit();
			
			logger.info("Dumping database to [" + tempFile + "]...");
			useBoundConnection();
			OutputStream os = new FileOutputStream(tempFile);
			try {
				dumpSchemaInner(os);
			} finally {
				os.close();
			}
			logger.info("Successfully dumped database to [" + tempFile + "].");
			
			// The timestamp runs from year down to milliseconds, so dumps taken at different
			// milliseconds get different names.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
			String fn = "cdes_schema_" + df.format(new Date(System.currentTimeMillis())) + ".xml";
			FileMimeInputStream mimeStream = new FileMimeInputStream(tempFile, fn, fn, "text/xml");
			
			return mimeStream;
		} catch(Throwable e) {
			// Every failure reaches the remote caller wrapped in ActionException.
			throw new ActionException("caught exeption during remotely initiated dump", e);
		}	
	}
	
	private void dropDatabaseTables() throws SQLException {
		logger.info("Dropping all tables in database...");
		List<TableInfo> tables = schemaEngine.fetchTableInfos(null);
		schemaEngine.dropTables(tables, true);
		logger.info("Sucessfully Dropped all tables in database.");
		// A null version makes checkSchema import the initial schema next.
		schemaVersion = null;
	}


	/**
	 * Parses the XML with SAX into an InsertContentHandler bound to the engine, then reads the
	 * resulting version with force set, so an import without a history row throws.
	 */
	private void importInitialSchema(InputStream inputStream, String resourcePath) throws SQLException, SAXException, IOException {
		logger.info("Importing initial database from resource [" + resourcePath + "]...");
		
		InsertContentHandler handler = new InsertContentHandler(schemaEngine);
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from imported documents
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External general and parameter entities are both switched off before parsing.
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(inputStream));
		
		// Determine version of imported database
		fetchSchemaVersion(true);
		logger.info("Successfully imported initial database with version [" + schemaVersion + "].");
	}
	
	

	/**
	 * Here the real schema will be updated
	 */
	private void updateDatabaseSchema() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, CertificateException, SAXException, IOException {
		// Both statements are created once, reused for every loop step and closed in the outer
		// finally block.
		PreparedStatement insertSchemaLog = schemaEngine.getConnection().prepareStatement("INSERT INTO dbschema_history (serialnr,version,description,recorddate) VALUES (?,?,?,?)");
		Statement getMaxId = schemaEngine.getConnection().createStatement();
		logger.info("trying to update schema (Version "+ schemaVersion + ")");

		try {
			// Each pass advances one version, and the loop stops at the first version with no key.
			// For example, if a class stored under "0.276" targets "0.277", it runs, records
			// "0.277", and the next lookup uses "0.277".
			while(updateSnippets.containsKey(schemaVersion)) {
				boolean success = false;
				try {
					// The snippet class needs an accessible no-argument constructor.
					SchemaUpdateSnippet snippet = updateSnippets.get(schemaVersion).newInstance();

					// Snippets implementing FileFinderAware receive the file finder before
					// performUpdate runs.
					if (snippet instanceof FileFinderAware) {
						FileFinderAware ffaw = (FileFinderAware) snippet;
						ffaw.setFileFinder(fileFinder);
					}

					String newVersion = snippet.getTargetVersion();
					logger.info("Going to update DB schema from " + schemaVersion + " to " + newVersion);

					snippet.performUpdate(this.schemaEngine);
					
					getMaxId.execute("select MAX(serialnr) from dbschema_history");
					ResultSet maxIdResult = getMaxId.getResultSet();

					// On an empty history, MAX returns one row holding NULL, getInt gives 0 and
					// the id is 1; with a maximum of 7 the id is 8.
					int id = (maxIdResult.next()) ? maxIdResult.getInt(1)+1 : 1;

					// Notiere das Update im dbschema_history
					maxIdResult.close();
					insertSchemaLog.setInt(1, id);
					insertSchemaLog.setString(2, newVersion);
					insertSchemaLog.setString(3, snippet.getUpdateComment());
					insertSchemaLog.setDate(4, new Date(System.currentTimeMillis()));
					insertSchemaLog.execute();

					// The commit comes only after the history row is written, and schemaVersion
					// advances only after the commit succeeds.
					schemaEngine.commit();
					
					logger.info("Successfully updated schema from " + schemaVersion + " to " + newVersion);
					schemaVersion = newVersion;
					success = true;
				} finally {
					// Any exception from the snippet, the history insert or the commit rolls back
					// and then propagates, which stops the loop with schemaVersion at the last
					// committed version.
					if(!success) schemaEngine.rollback();
				}
			}
		} finally {
			getMaxId.close();
			insertSchemaLog.close();
		}

		if (logger != null)
			logger.info("schema is up to date (Version "+ schemaVersion + ")");
		
	}

	/**
	 * Drop and rebuild database from a mime stream, 
	 * usually obtained by previous call to getDatabaseDump.
	 */
	@Override
	public synchronized void loadDatabaseDump(IMimeInputStream dump) {
		// Binds the thread's connection, drops all tables, then imports the dump. No snippets run
		// afterwards, so schemaVersion ends at the dump's own version.
		try {
			MimeInputStreamDataSource 
				dataSource = new MimeInputStreamDataSource(dump, 4096);
			
			useBoundConnection();
			dropDatabaseTables();
			InputStream inputStream = dataSource.getInputStream();
			try {
				importInitialSchema(inputStream, dump.getPrettyName());
			} finally {
				inputStream.close();
			}
		} catch(Throwable e) {
			throw new ActionException("caught expeption during remotely initiated database load", e);
		}

	}
	
	/**
	 * Getter and Setter
	 */

	public boolean isDisableSchemaCheck() {
		return disableSchemaCheck;
	}

	public void setDisableSchemaCheck(boolean disableSchemaCheck) {
		this.disableSchemaCheck = disableSchemaCheck;
	}

	public Connection getDatabaseConnection() {
		return schemaEngine.getConnection();
	}

	/**
	 * This method creates a new Schema engine with the given connection as input to this bean.
	 */
	public void setDatabaseConnection(Connection dbConn) throws SQLException {
		// Replaces any engine injected through setSchemaEngine.
		this.schemaEngine = SchemaEngine.newInstance();
		schemaEngine.setConnection(dbConn);
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setDropTablesOnStartup(boolean deleteTablesOnStartup) {
		this.dropTablesOnStartup = deleteTablesOnStartup;
	}

	public void setJdbcThreadLocalKey(String jdbcThreadLocalKey) {
		this.jdbcThreadLocalKey = jdbcThreadLocalKey;
	}
}
