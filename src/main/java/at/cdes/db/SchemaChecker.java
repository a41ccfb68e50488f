package at.cdes.db;

import at.cdes.start.CdesServer;
import at.cdes.util.Configuration;
import at.cdes.util.ConfigurationHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Command-line entry point that runs the schema check against an instance's configured database,
 * plus a helper that opens the JDBC connection.
 */
public class SchemaChecker {
    /**
     * static logger for this class
     */
    private static final Logger logger = Logger.getLogger(SchemaChecker.class);

    /**
     * main routine, runs the schema check against the database configured
     * for the current instance
     * 
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws FileNotFoundException
     * @throws CertificateException
     * @throws SQLException
     * @throws SAXException
     * @throws IOException
     */
    public static void main(String[] args) throws FileNotFoundException, IOException, InstantiationException, IllegalAccessException,
            ClassNotFoundException, SQLException, CertificateException, SAXException, Exception {
        // The instance name selects which configuration supplies driver, URL and credentials.
        String instanceName = ConfigurationHelper.getInstanceNameStatic();
        final Configuration config = new Configuration(instanceName);

        // The same bean as the server's, with its update chain and file finder.
        SchemaCheckerBean schemaCheckerBean = (SchemaCheckerBean) CdesServer.createContainer(config.getConfig(), CdesServer.DB_BLUEPRINT_RESOURCE).getComponentInstance("schemaChecker");

        Connection dbConn = createDBConnection(config);
        if (dbConn == null) {
            throw new SQLException("SchemaChecker.main(): Could not connect to DB " + config.getDatabaseName());
        }
        // This creates a fresh schema engine. A null connection from createDBConnection is stopped
        // above.
        schemaCheckerBean.setDatabaseConnection(dbConn);
        
        // Set explicitly so the check always runs from the command line.
        schemaCheckerBean.setDisableSchemaCheck(false);

        // Only checkDBSchema is known; commands match case-insensitively, and unknown ones are
        // logged and skipped.
        Vector<String> commands = new Vector<String>();
        commands.add("checkDBSchema");

        logger.info("SchemaChecker.main(): Going to execute " + commands.size() + " commands");

        Iterator<String> iter = commands.iterator();
        while (iter.hasNext()) {
            String command = iter.next();
            logger.info("SchemaChecker.main(): Going to execute command " + command + " ...");
            if (command.equalsIgnoreCase("checkDBSchema")) {
                schemaCheckerBean.checkSchema();
            } else {
                logger.warn("SchemaChecker.main(): Command " + command.toUpperCase() + " is unknown!");
            }
        }

        logger.info("SchemaChecker.main(): Done " + commands.size() + " commands");

    }

    /**
     * This routine creates a DB connection according to the given configuration
     * 
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public static Connection createDBConnection(final Configuration config) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, SQLException {
        if (logger.isDebugEnabled() && logger != null) {
            logger.debug("SchemaChecker.createDBConnection() called");
        }

        // get the driver
        if (logger.isDebugEnabled() && logger != null) {
            logger.debug("SchemaChecker.createDBConnection(): searching dbDriver " + config.getDatabaseDriver());
        }
        Class<?> dbDriverClass = null;
        try {
            dbDriverClass = Class.forName(config.getDatabaseDriver());
        } catch (ClassNotFoundException e) {
            if (logger != null) {
                logger.fatal("SchemaChecker.createDBConnection(): Could not find dbDriver class " + config.getDatabaseDriver());
            }
            throw e;
        }

        try {
            // Instantiating checks the driver has an accessible no-arg constructor. Failures are
            // logged as fatal and rethrown.
            dbDriverClass.newInstance();
        } catch (InstantiationException e) {
            if (logger != null) {
                logger.fatal("SchemaChecker.createDBConnection(): Could not instantiate dbDriver class " + config.getDatabaseDriver());
            }
            throw e;
        } catch (IllegalAccessException e) {
            if (logger != null) {
                logger.fatal("SchemaChecker.createDBConnection(): Not allowed to instatiate dbDriver class " + config.getDatabaseDriver());
            }
            throw e;
        }

        // from now on we have a working db driver
        // now establish the connection
        Connection dbConn = null;

        if (logger.isDebugEnabled() && logger != null) {
            logger.debug("SchemaChecker.createDBConnection(): trying to connect using:\n" + config.getDatabaseURL());
        }

        // A connection failure is not rethrown: the method logs suggested create commands and
        // returns null, so callers must check for null.
        try {
            dbConn = java.sql.DriverManager.getConnection(config.getDatabaseURL(), config.getDatabaseUser(), config.getDatabasePassword());
        } catch (SQLException e) {
            if (logger != null) {
                logger.fatal("SchemaChecker.checkDBSchema(): Could not connect to DB " + config.getDatabaseName() + ", if the DB does not exist, please let mysql execute these:\n" + proposeCreateDBCommand(config));
            }
        }

        if (dbConn == null && logger != null) {
            logger.fatal("SchemaChecker.createDBConnection(): Could not connect to DB using url " + config.getDatabaseURL());
        }

        if (logger.isDebugEnabled() && logger != null) {
            logger.debug("SchemaChecker.createDBConnection() done");
        }
        return dbConn;
    }

    /**
     * creates a SQL command string for creating a mysql database
     * 
     * @return String with SQL commands to create the db
     */
    public static String proposeCreateDBCommand(final Configuration config) {
        // The GRANT lines always name CDES.* and user cdes, whatever database name is configured.
        String createCmd = "CREATE DATABASE " + config.getDatabaseName() + ";\n" + "GRANT ALL PRIVILEGES \n" + "  ON CDES.*\n" + "  TO cdes@'localhost';\n" + "GRANT ALL PRIVILEGES \n" + "  ON CDES.*\n" + "  TO cdes@'%';\n" + "FLUSH PRIVILEGES;\n" + "COMMIT;\n";

        return createCmd;
    }
}
