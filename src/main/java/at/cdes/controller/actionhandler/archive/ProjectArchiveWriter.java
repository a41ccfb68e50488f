/*
 * Exports one project to an XML archive file and imports such a file back into a database, both
 * through the jdbc2xml classes. Export copies the rows allowed by a restriction filter keyed on
 * the project and its network into a scratch database named by tempExtractDb. It then serializes
 * that scratch database to the file while hashing the written bytes with SHA-1, drops the scratch
 * tables, and returns the Base64 digest. Import parses the file, validates it against the jdbc2xml
 * schema and inserts the rows. Every connection setting comes from the setters and must be set
 * before either method runs.
 */
package at.cdes.controller.actionhandler.archive;

import at.cdes.bo.data.project.Project;
import at.cdes.service.exception.ActionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.TimeZone;

import javax.xml.validation.Schema;
import javax.xml.validation.ValidatorHandler;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;
import org.clazzes.jdbc2xml.sax.InsertContentHandler;
import org.clazzes.jdbc2xml.sax.JDBC2XMLSchemaHelper;
import org.clazzes.jdbc2xml.sax.JDBCToSAXWriter;
import org.clazzes.jdbc2xml.schema.Dialect;
import org.clazzes.jdbc2xml.schema.DialectFactory;
import org.clazzes.jdbc2xml.schema.IDialectFactory;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.SchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.jdbc2xml.tools.DBDataExtractor;
import org.clazzes.jdbc2xml.tools.ProcessRestrictionFilter;
import org.clazzes.util.xml.XMLSerializerHelper;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Holds only configuration, and each call opens and closes its own connection; concurrent
 * writeArchiveXml calls all use the one scratch database named by tempExtractDb.
 */
public class ProjectArchiveWriter {

	private final static Logger log = Logger.getLogger(ProjectArchiveWriter.class);

	private String dbUrl;
	/**
	 * Scratch database the extractor copies into; it is created if absent, read as the catalog
	 * while serializing, and has its tables dropped afterwards.
	 */
	private String tempExtractDb;

	/**
	 * Loaded only by writeArchiveXml; readArchiveXml does not load it.
	 */
	private String dbDriver;
	private String dbUser;
	private String dbPwd;

	/**
	 * SAX events pass through the schema validator before they reach the insert handler, so a
	 * schema error stops the parse after earlier elements have already been handed to the insert
	 * handler.
	 */
	public void readArchiveXml(File xmlFile) {
		Connection connection = null;
		FileInputStream fis = null;
		try {
			connection = DriverManager.getConnection(dbUrl, dbUser, dbPwd);

			fis = new FileInputStream(xmlFile);

			InsertContentHandler insertHandler = new InsertContentHandler(connection, TimeZone.getDefault());
			insertHandler.setProcessRestrictionFilter(null);
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// do not resolve external entities from the archive
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Validate imported XML Data
			Schema schema = JDBC2XMLSchemaHelper.createSchema();
			ValidatorHandler validatorHandler = schema.newValidatorHandler();
			validatorHandler.setContentHandler(insertHandler);
			reader.setContentHandler(validatorHandler);
			
			InputSource input = new InputSource(fis);
			reader.parse(input);
		}
		catch (SQLException e) {
			// The method declares no checked exceptions, so every checked failure is rethrown as
			// the unchecked ActionException with its cause attached.
			throw new ActionException("Caught SQLException when restoring project.", e);
		}
		catch (FileNotFoundException e) {
			throw new ActionException("Caught FileNotFoundException when restoring project.", e);
		}
		catch (SAXException e) {
			throw new ActionException("Caught SAXException when restoring project.", e);
		}
		catch (IOException e) {
			throw new ActionException("Caught IOException when restoring project.", e);
		}
		finally {
			// Close failures are only logged, so they cannot replace an exception thrown from the
			// try block.
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException e) {
					log.warn("Could not close archive file [" + xmlFile.getAbsolutePath() + "].", e);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				}
				catch (SQLException e) {
					log.warn("Could not close db connection after restoring project.", e);
				}
			}
		}
	}

	/**
	 * SQLExceptions from connecting, creating the scratch database, committing or serializing
	 * propagate as declared; IOExceptions and table-drop failures arrive as ActionException.
	 */
	public String writeArchiveXml(Project project, File xmlFile) throws SQLException {
		log.info("setting up db connection ...");
		Connection connection = null;
		try {
			try {
				// Registers the driver with DriverManager before the connection below is
				// requested.
				Class.forName(dbDriver);
			}
			catch (ClassNotFoundException e) {
				log.fatal("Could not load driver " + dbDriver);
				throw new ActionException("Could not load driver ", e);
			}

			// Limits export to the project row with this project's id and the network row with its
			// network's id; "ca" is added with a null value.
			ProcessRestrictionFilter processRestrictionFilter = new ProcessRestrictionFilter();
			processRestrictionFilter.setBatchSize(Integer.MIN_VALUE);
			processRestrictionFilter.addPrimaryRestriction("project", String.valueOf(project.getId()));
			processRestrictionFilter.addPrimaryRestriction("network", String.valueOf(project.getNetwork().getId()));
			processRestrictionFilter.addPrimaryRestriction("ca", null);

			connection = DriverManager.getConnection(dbUrl, dbUser, dbPwd);

			IDialectFactory df = DialectFactory.newInstance();
			// The dialect comes from the connection metadata and is used to quote the scratch
			// database name.
			Dialect dialect = df.newDialect(connection.getMetaData());
			// The extractor needs an existing database: a fresh installation gets it on first use,
			// as its own database on first connect.
			connection.createStatement().execute("CREATE DATABASE IF NOT EXISTS " + dialect.quote(tempExtractDb));

			DBDataExtractor extractor = new DBDataExtractor();
			ISchemaEngine se = SchemaEngine.newInstance();
			se.setConnection(connection);
			se.setDialect(dialect);
			extractor.setSchemaEngine(se);
			extractor.setProcessRestrictionFilter(processRestrictionFilter);

			extractor.setExportDbName(tempExtractDb);

			log.info("start extraction of project id=[" + project.getId() + "] to temporary database [" + tempExtractDb
					+ "] ...");
			extractor.extract();
			se.commit();
			log.info("finished extraction.");

			// Inside this call the connection's catalog is switched to the scratch database and
			// stays switched until the connection is closed.
			String sha1_b64 = writeProjectXmlFile(connection, processRestrictionFilter, xmlFile);
			
			// Reached only after the file is written; only the tables are dropped, so the scratch
			// database itself remains for the next export.
			dropTemporaryTables(se);

			return sha1_b64;
		}
		catch (IOException e) {
			throw new ActionException("Caught IOException writing project.xml.", e);
		}
		finally {
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Points the schema engine at the scratch database, drops the tables it lists there and
	 * commits; a failure is wrapped in ActionException.
	 */
	private void dropTemporaryTables(ISchemaEngine se) {
		log.info("start dropping temporary tables from [" + tempExtractDb + "] ...");
		se.setSchema(tempExtractDb);
		try {
			List<TableInfo> tables = se.fetchTableInfos(null);
			se.dropTables(tables, true);
			se.commit();
			log.info("All tables from [" + tempExtractDb + "] dropped.");
		}
		catch (SQLException e) {
			throw new ActionException("Caught SQLException dropping tables from [" + tempExtractDb + "].", e);
		}
	}

	/**
	 * The returned digest covers exactly the bytes written through the DigestOutputStream, which
	 * are the bytes that reach the file.
	 */
	private String writeProjectXmlFile(Connection connection, ProcessRestrictionFilter processRestrictionFilter,
			File xmlFile) throws SQLException, IOException {
		log.info("start writing XML-File [" + xmlFile.getAbsolutePath() + "] ...");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(xmlFile);

			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

			// Every byte the serializer writes is fed to SHA-1 on its way to the file stream.
			DigestOutputStream os = new DigestOutputStream(fos, sha1);

			ContentHandler handler = XMLSerializerHelper.newSerializer(os);

			// Makes the writer read from the scratch database rather than the live one.
			connection.setCatalog(tempExtractDb);
			JDBCToSAXWriter writer = new JDBCToSAXWriter(connection, TimeZone.getDefault(), handler);
			writer.setProcessRestrictionFilter(processRestrictionFilter);
			
			writer.processData();
			fos.flush();

			// SHA-1 yields 20 bytes, which Base64 turns into 28 ASCII characters ending in one
			// '=', so decoding them as US-ASCII is exact.
			String sha1_b64 = new String(Base64.encode(os.getMessageDigest().digest()), "US-ASCII");
			log.info("XML-File [" + xmlFile.getAbsolutePath() + "] saved.");
			return sha1_b64;
		}
		catch (FileNotFoundException e) {
			log.error("FileNotFoundException: ", e);
			throw new ActionException("Caught FileNotFoundException writing project.xml.", e);
		}
		catch (NoSuchAlgorithmException e) {
			log.error("NoSuchAlgorithmException: ", e);
			throw new ActionException("Caught NoSuchAlgorithmException: ", e);
		}
		catch (SAXException e) {
			log.error("SAXException: ", e);
			throw new ActionException("Caught SAXException writing project.xml.", e);
		}
		catch (UnsupportedEncodingException e) {
			log.error("UnsupportedEncodingException: ", e);
			throw new ActionException("Caught UnsupportedEncodingException: ", e);
		}
		finally {
			// An IOException from closing propagates and the caller wraps it in ActionException.
			if (fos != null)
				fos.close();
		}
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public void setTempExtractDb(String tempExtractDb) {
		this.tempExtractDb = tempExtractDb;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public void setDbPwd(String dbPwd) {
		this.dbPwd = dbPwd;
	}
}
