package at.cdes.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Holds the configuration data of one instance. The configuration files are read lazily on first
 * access; you can access the configstrings by the get-methods.
 */
public class Configuration {

	private String instanceName;

	/**
	 * Stays null until checkProps runs. A non-null value marks the load as done, even when the
	 * file reads failed.
	 */
	private Properties config = null;

	private static final Logger logger = Logger.getLogger(Configuration.class);
	private OperatingSystem operating_system;

	/**
	 * We don't want to hardcode global configuration files for JUnit (which will be executed on every
	 * computer), so the name of the global configuration resource can be given by this system property.
	 */
	public static final String JUNIT_CONF_RESOURCE_PROPERTY_NAME = "at.cdes.junit.conf-resource";
	public static final String JUNIT_DEFAULT_CONF_RESOURCE = "at/cdes/test/junit/cdes.conf";

	/**
	 * This is the name of the instance directory which must be used when running JUnit tests.
	 */
	public static final String JUNIT_INSTANCE_NAME = "at.cdes.junit";

	/**
	 * Creates the configuration for the given instance; parameters are loaded on first access.
	 * 
	 * @param instanceName
	 *            The name of the instance
	 */
	public Configuration(String instanceName) {
		// No file access happens here, so building an instance for an unreachable or unknown name
		// cannot fail.
		this.instanceName = instanceName;
		this.operating_system = ConfigurationHelper.getOperationSystemStatic();
	}

	public static void main(String[] args) throws FileNotFoundException, IOException {
		String instanceName = ConfigurationHelper.getInstanceNameStatic();
		Configuration config = new Configuration(instanceName);
		config.printConfiguration(System.out);
	}

	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * Return config Properties.
	 */
	public synchronized Properties getConfig() {
		// The live Properties object is returned, so changes made by a caller are seen by every
		// getter of this instance.
		checkProps();
		return config;
	}

	/**
	 * Prints the Configuration
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void printConfiguration(PrintStream out) throws FileNotFoundException, IOException {
		checkProps();
		TreeMap propsByName = new TreeMap();
		// propertyNames also lists keys that come from Properties defaults. The TreeMap prints
		// them sorted by name, which keeps the output order stable.
		for (Enumeration e = config.propertyNames(); e.hasMoreElements();) {
			String paramName = e.nextElement().toString();
			propsByName.put(paramName, config.getProperty(paramName));
		}
		for (Iterator iter = propsByName.keySet().iterator(); iter.hasNext();) {
			String paramName = (String) iter.next();
			out.println(paramName + "=" + propsByName.get(paramName));
		}
		out.println("System.getProperty(os.name) says: " + System.getProperty("os.name"));
		out.println("The Operating System seems to be: " + (inWindows() ? "WINDOWS" : "UNIX"));
	}

	/**
	 * Builds a Derby JDBC URL from the parameters.
	 * 
	 * @param host
	 *            Hostname, null for embedded variant
	 * @param port
	 *            Port number, null for embedded variant
	 * @param db
	 *            Databasename
	 * @param props
	 *            Additional JDBC URL properties (without leading ';')
	 * @return JDBC URL
	 */
	private static String buildDerbyURL(String host, String port, String db, String props) {
		StringBuffer url = new StringBuffer("jdbc:derby:");
		if (host != null) {
			url.append("//").append(host);
			if (port != null) {
				url.append(':').append(port);
			}
			url.append('/');
		} else {
			File abs = new File(db);
			db = abs.getAbsolutePath();
		}
		url.append(db);
		if (props != null) {
			url.append(';').append(props);
		}
		return url.toString();
	}

	private static String buildMySQLURL(String host, String port, String db, String props) {
		StringBuffer url = new StringBuffer("jdbc:mysql://");
		url.append(host);
		if (port != null) {
			url.append(':').append(port);
		}
		url.append("/").append(db);
		if ((props != null) && (props.length() > 0)) {
			url.append(props);
		}
		return url.toString();
	}

	private static String buildMSSqlURL(String host, String port, String db, String props) {
		StringBuffer url = new StringBuffer("jdbc:sqlserver://");
		url.append(host);
		if (port != null) {
			url.append(':').append(port);
		}
		url.append(";databaseName=").append(db);
		if ((props != null) && (props.length() > 0)) {
			// A missing leading ';' is added. Both "a=b" and ";a=b" give
			// "...;databaseName=CDES;a=b".
			if (!props.startsWith(";")) {
				url.append(";");
			}
			url.append(props);
		}
		return url.toString();
	}

	/**
	 * Method checkProps. Reads the configuration files once and fills in default values for missing
	 * or invalid parameters.
	 */
	public synchronized void checkProps() {
		// only do this once
		if (config != null) {
			return;
		}

		// This must be assigned before anything below runs. checkParamValue, inWindows and the OOo
		// getters all call checkProps again, and only the non-null field stops that from
		// recursing.
		config = new Properties();
		// reading global and instance cdes.conf
		try {
			// The global file is loaded first and the instance file second, so instance keys
			// override global ones. If a read fails partway, the keys already loaded are kept.
			this.readFiles();

		} catch (FileNotFoundException e) {
			// missing files leave the defaults below
		} catch (IOException e) {
			// unreadable files leave the defaults below
		}

		// Default values
		// [used where the conf file (cdes.conf) gives no valid value]
		checkParamValue("cdesignd_host", "127.0.0.1");
		// A value that is missing, not an integer or outside the range falls back to the default.
		// For example, a port of 70000 becomes 3455.
		checkParamValue("cdesignd_port", 3455, 1, 65535);
		checkParamValue("cdesignd_min_client_pool_size", 8, 1, 25);
		// Nothing here ensures that the min pool size is not larger than the max pool size. Each
		// is checked only against its own range.
		checkParamValue("cdesignd_max_client_pool_size", 16, 1, 200);

		checkParamValue("seeder_nthreads", 0, 0, 8);
		checkParamValue("seeder_max_tries", 5, 1, 100);
		checkParamValue("seeder_max_queue_size", 10000, 100, 1000000);
		checkParamValue("seeder_tile_resolutions", "72.0,1,102.0,2,144.0,2,51.0,3,36.0,4,204.0,5,288.0,6");

		checkParamValue("temp_dir", inWindows() ? System.getenv("TEMP") : "/tmp");

		// This must follow temp_dir, because export_base_dir falls back to the temp_dir value
		// after that value has been resolved.
		checkParamValue("export_base_dir", config.getProperty("temp_dir"));

		// The presence of the key alone picks the database: MySQL first, then SQL Server, then
		// Derby. A key given with an empty value still activates its branch, and the default below
		// then fills it in.
		if (config.getProperty("mysql_db") != null) {
			// MySQL activated
			checkParamValue("mysql_db", "CDES");
			checkParamValue("mysql_driver", "com.mysql.jdbc.Driver");
			checkParamValue("mysql_host", "127.0.0.1");
			checkParamValue("mysql_password", "cdes");
			checkParamValue("mysql_port", 3306, 1, 65535);
			checkParamValue("mysql_user", "cdes");

			// The db_* keys are always replaced from the chosen vendor's keys, so db_* values set
			// in the files have no effect once a vendor branch runs.
			overwriteParamValue("db_db", config.getProperty("mysql_db"));
			overwriteParamValue("db_driver", config.getProperty("mysql_driver"));
			overwriteParamValue("db_host", config.getProperty("mysql_host"));
			overwriteParamValue("db_password", config.getProperty("mysql_password"));
			overwriteParamValue("db_port", config.getProperty("mysql_port"));
			overwriteParamValue("db_user", config.getProperty("mysql_user"));
			overwriteParamValue(
					"db_url",
					buildMySQLURL(config.getProperty("mysql_host"), config.getProperty("mysql_port"), config.getProperty("mysql_db"), config.getProperty("mysql_properties")));
			overwriteParamValue("hibernate_dialect", "org.hibernate.dialect.MySQLInnoDBDialect");
		} else if (config.getProperty("mssql_db") != null) {
			// Microsoft SQL Server activated
			checkParamValue("mssql_db", "CDES");
			checkParamValue("mssql_driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
			checkParamValue("mssql_host", "127.0.0.1");
			checkParamValue("mssql_user", "cdes");
			// no default value for password

			overwriteParamValue("db_db", config.getProperty("mssql_db"));
			overwriteParamValue("db_driver", config.getProperty("mssql_driver"));
			overwriteParamValue("db_host", config.getProperty("mssql_host"));
			overwriteParamValue("db_password", config.getProperty("mssql_password", ""));
			// SQL Server has no default port. Without mssql_port, db_port keeps whatever the files
			// set, and the URL is built without a port.
			String port = config.getProperty("mssql_port");
			if (port != null) {
				overwriteParamValue("db_port", port);
			}
			overwriteParamValue("db_user", config.getProperty("mssql_user"));
			overwriteParamValue("db_url", buildMSSqlURL(config.getProperty("mssql_host"), port, config.getProperty("mssql_db"), config.getProperty("mssql_properties")));
			overwriteParamValue("hibernate_dialect", "org.hibernate.dialect.SQLServerDialect");
		} else if (config.getProperty("derby_db") != null) {
			// These four values are read before the defaults below are applied. A derby_password
			// default therefore reaches the config, but not db_password or the URL.
			String host = config.getProperty("derby_host");
			String port = config.getProperty("derby_port");
			String user = config.getProperty("derby_user");
			String password = config.getProperty("derby_password");
			// Derby activated. We'll use the embedded driver only if "derby_host"
			// not specified.
			if (host == null) {
				checkParamValue("derby_driver", "org.apache.derby.jdbc.EmbeddedDriver");
			} else {
				checkParamValue("derby_driver", "org.apache.derby.jdbc.ClientDriver");
				checkParamValue("derby_db", "cdes");
				checkParamValue("derby_password", "cdes");

			}

			overwriteParamValue("db_db", config.getProperty("derby_db"));
			overwriteParamValue("db_driver", config.getProperty("derby_driver"));
			overwriteParamValue("db_host", (host != null) ? host : "");
			overwriteParamValue("db_password", (password != null) ? password : "");
			overwriteParamValue("db_port", (port != null) ? port : "");
			overwriteParamValue("db_user", (user != null) ? user : "");
			String db = config.getProperty("derby_db");
			String props = config.getProperty("derby_properties");
			overwriteParamValue("db_url", buildDerbyURL(host, port, db, props));
			overwriteParamValue("hibernate_dialect", "org.hibernate.dialect.DerbyDialect");
		}
		// If no vendor key is present, none of the branches above run, and db_url and db_db stay
		// as the files set them, which may be unset.
		checkParamValue("db_validation_query", "");
		logger.info("Using database [" + config.getProperty("db_url") + "].");

		// The file value survives only for the JUnit instance when at.cdes.appserver is not set.
		// In every other case the value is forced to "false".
		String prop = config.getProperty("drop_tables_on_startup");
		if (prop == null) {
			overwriteParamValue("drop_tables_on_startup", "false");
		} else if (!instanceName.equals(JUNIT_INSTANCE_NAME) || System.getProperty("at.cdes.appserver") != null) {
			// anywhere except when running in JUnit
			overwriteParamValue("drop_tables_on_startup", "false");
		}

		checkParamValue("login_regex", "");
		checkParamValue("db_disable_schemacheck", "no");
		checkParamValue("db_initial_connections", 4, 0, 100);
		checkParamValue("db_max_active_connections", 8, -1, 100);
		checkParamValue("db_max_idle_connections", 8, -1, 100);
		checkParamValue("db_min_idle_connections", 1, 0, 100);
		checkParamValue("db_max_wait", 3000, -1, 60000);
		checkParamValue("hibernate_max_fetch_depth", 2, 0, 4);
		checkParamValue("hibernate_use_second_level_cache", "false");
		checkParamValue("hibernate_use_query_cache", "true");

		// Path to ehcache.xml: instance dir ~ global dir ~ fallback dir
		// location instance/global given?
		String ehcache_url = "conf/spring/ehcache.xml";
		if ("true".equals(config.getProperty("hibernate_use_second_level_cache"))) {
			File ehcache_xml = new File(ConfigurationHelper.getInstanceConfigFileName(operating_system, this.instanceName, "ehcache.xml"));
			if (!ehcache_xml.exists()) {
				ehcache_xml = new File(ConfigurationHelper.getGlobalConfigFileName(operating_system, "ehcache.xml"));
				if (!ehcache_xml.exists()) {
					ehcache_xml = null;
				}
			}
			if (ehcache_xml != null) {
				ehcache_url = ehcache_xml.toURI().toString();
			}
			logger.info("Hibernate ehcache configured from URL [" + ehcache_url + "].");
			if ("false".equals(config.getProperty("hibernate_use_query_cache"))) {
				logger.info("Hibernate query cache is deactivated.");
			}
		} else {
			logger.info("Hibernate ehcache is deactivated.");
		}
		// This is set unconditionally, so a value for this key in the files is always replaced.
		config.setProperty("hibernate_second_level_cache_config_location", ehcache_url);

		checkParamValue("remote_interface_port", 3456, 1, 65535);
		checkParamValue("max_remote_clients", 128, 1, 2048);
		checkParamValue("min_client_pool_size", 4, 1, 25);
		checkParamValue("max_client_pool_size", 8, 1, 100);
		checkParamValue("client_idle_timeout", 60000, 5000, 3600000);
		checkParamValue("server_keystore_path", "");
		checkParamValue("server_keystore_password", "");
		checkParamValue("server_key_password", "");
		checkParamValue("client_keystore_path", "");
		checkParamValue("client_keystore_password", "");
		checkParamValue("client_key_password", "");

		checkParamValue("remoting_input_buffer_size", 1424, 0, 65535);
		checkParamValue("remoting_output_buffer_size", 1424, 0, 65535);

		checkParamValue("mailutils_pollIntervalMillis", 60000, 1, 3600000);
		checkParamValue("mailutils_sleepPerMailMillis", 1000, 1, 10000);
		checkParamValue("mailutils_smtphost", "localhost");
		checkParamValue("mailutils_senderAdr", "platform@sender.example");
		checkParamValue("mailutils_senderName", "c.des Plattform");
		checkParamValue("disable_sending", "no");
		checkParamValue("cert_operator_dn", "O=Operator, C=AT");
		checkParamValue("cert_rootca_years", 5, 1, 99);
		checkParamValue("cert_rootca_password", "cdes");
		checkParamValue("cert_usercert_years", 3, 1, 99);
		checkParamValue("application_url", "http://localhost:8080/cdes/app");
		checkParamValue("application_name", "c.des concurrent design");
		checkParamValue("application_welcome_string", "c.des concurrent design");
		checkParamValue("ext_manual_url", "");
		checkParamValue("tab_viewmode", 0, 0, 2);
		checkParamValue("cdesignd_pdf_border", 56.69291338582677, 0.0, 288);

		checkParamValue("OOO_LISTEN_HOST", "127.0.0.1");
		checkParamValue("OOO_LISTEN_PORT", 8100, 1, 65535);
		checkParamValue("OOO_LISTEN_URL", "socket,host=" + getOOoListenHost() + ",port=" + getOOoListenPort() + ";urp;");
		checkParamValue("OOO_CONNECT_HOST", "127.0.0.1");
		checkParamValue("OOO_CONNECT_PORT", 8100, 1, 65535);
		checkParamValue("OOO_CONNECT_URL", "socket,host=" + getOOoConnectHost() + ",port=" + getOOoConnectPort() + ";urp;");

		checkParamValue("global_readonly", "no");
		// This uses db_db as resolved by the database branch. For example, "CDES" gives
		// "tmp_cdes_extract". An unset db_db gives "tmp_null_extract".
		checkParamValue("temporary_extract_db_name", ("tmp_" + getStringValue("db_db") + "_extract").toLowerCase());

		// Always overwritten, so the instance name passed to the constructor wins over any
		// instance_name key in the files.
		config.setProperty("instance_name", instanceName);

		checkParamValue("repository_reviewcycle_backup", "");
		checkParamValue("repository_attachment_backup", "");
		checkParamValue("repository_label_backup", "");
		checkParamValue("repository_original_document_backup", "");
		checkParamValue("repository_document_ref_backup", "");

		checkParamValue("enable_png_tiled_preview", "yes");
		checkParamValue("enable_released_pdc_editing", "yes");
		checkParamValue("enable_locale_selection", "no");
		checkParamValue("enable_customer_logo", "yes");
		checkParamValue("max_email_attachment_filesize", 7400000, 0, Integer.MAX_VALUE);
		checkParamValue("outdated_files_remover_execution_hour", 0, 0, 23);
		checkParamValue("archive_job_expiration_days", 0, 0, 100);
		checkParamValue("original_document_expiration_days", 0, 0, 100);
		checkParamValue("use_document_subtypes", 1, 0, Integer.MAX_VALUE);
		checkParamValue("show_as_built_links", "no");
		checkParamValue("pdf_zip_compression_factor_estimate", 0.964, 0.0, 1.0);
		checkParamValue("plt_zip_compression_factor_estimate", 0.272, 0.0, 1.0);
		checkParamValue("max_archive_download_size", 0, 0, Integer.MAX_VALUE);
		checkParamValue("reverse_preduration", "no");
		
	}

	/**
	 * Method checkParamValue. Sets the fallback value if the parameter is missing or empty.
	 */
	public void checkParamValue(String name, String failbackValue) {
		// From outside, this call forces the initial load first, so a later checkProps cannot
		// discard the value set here. During the load, the call returns at once.
		checkProps();
		String cur_value = config.getProperty(name);
		if ((cur_value == null) || (cur_value.length() == 0)) {
			config.setProperty(name, failbackValue);
		}
	}

	/**
	 * Method overwriteParamValue. always overwrite the parameter values
	 */
	public void overwriteParamValue(String name, String failbackValue) {
		// Unlike checkParamValue, this does not call checkProps, so it needs config to be loaded
		// already.
		config.setProperty(name, failbackValue);
	}

	/**
	 * Method getStringValue. Returns the value of the given parameter.
	 */
	private String getStringValue(String name) {
		checkProps();
		return config.getProperty(name);
	}

	/**
	 * Method checkParamValue. Sets the fallback value if the parameter is missing, not an integer or
	 * outside [min, max].
	 */
	private void checkParamValue(String name, Integer failbackValue, int min, int max) {
		try {
			String cur_value = config.getProperty(name);
			// An empty value counts as missing. Integer.valueOf does not trim, so a value with
			// trailing spaces, a decimal such as "3.5", or a number beyond int range all fall back
			// to the default.
			if ((cur_value != null) && (cur_value.length() > 0)) {
				Integer nv = Integer.valueOf(cur_value);
				if ((nv.intValue() >= min) && (nv.intValue() <= max)) {
					return;
				}
			}
		} catch (NumberFormatException e) {
		}
		config.setProperty(name, String.valueOf(failbackValue));
	}

	/**
	 * Method checkParamValue. Sets the fallback value if the parameter is missing, not a number or
	 * outside [min, max].
	 */
	private void checkParamValue(String name, Double failbackValue, double min, double max) {
		try {
			String cur_value = config.getProperty(name);
			if ((cur_value != null) && (cur_value.length() > 0)) {
				// Double.valueOf trims whitespace and accepts exponents such as "1e-1". "NaN"
				// parses, but it fails both comparisons and so gets the fallback.
				Double nv = Double.valueOf(cur_value);
				if ((nv >= min) && (nv <= max)) {
					return;
				}
			}
		} catch (NumberFormatException e) {
		}
		config.setProperty(name, String.valueOf(failbackValue));
	}

	private Integer getIntegerValue(String name) {
		// This does not call checkProps. It throws NumberFormatException when the key is absent or
		// not an integer, so it is only used for keys that were range-checked during loading.
		return Integer.valueOf(config.getProperty(name));
	}

	/**
	 * Method readFiles. Loads the global and the instance specific configuration file.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void readFiles() throws FileNotFoundException, IOException {

		// read global configuration
		String globalFileName = ConfigurationHelper.getGlobalConfigFileName(operating_system, "cdes.conf");
		// For the JUnit instance, the global part comes from the classpath resource named by the
		// system property instead of a file. The instance file is still read afterwards.
		if (instanceName.equals(JUNIT_INSTANCE_NAME)) {
			// JUnit is special: no global configuration file, because this would
			// be hardcoded
			String resource = System.getProperty(JUNIT_CONF_RESOURCE_PROPERTY_NAME, JUNIT_DEFAULT_CONF_RESOURCE);
			logger.info("Configuration.readFiles(" + instanceName + "): Reading global config resource [" + resource + "].");
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
				config.load(in);
			}
		} else {
			File globalFile = new File(globalFileName);
			if (globalFile.canRead()) {
				logger.info("Configuration.readFiles(" + instanceName + "): Reading global config file " + globalFileName);
				try (FileInputStream in = new FileInputStream(globalFile)) {
					config.load(in);
				}
			} else {
				// A missing global file is logged as an error but does not stop loading. The
				// instance file and the defaults still apply.
				logger.error("Configuration.readFiles(" + instanceName + "): Cannot read global config file " + globalFileName);
			}
		}

		// read instance specific configuration
		String instanceFileName = ConfigurationHelper.getInstanceConfigFileName(operating_system, instanceName, "cdes.conf");
		File instanceFile = new File(instanceFileName);
		if (instanceFile.canRead()) {
			logger.info("Configuration.readFiles(" + instanceName + "): Reading instance config file " + instanceFileName);
			try (FileInputStream in = new FileInputStream(instanceFile)) {
				config.load(in);
			}
		} else {
			logger.warn("Configuration.readFiles(" + instanceName + "): Cannot read instance config file " + instanceFileName);
		}
	}

	/**
	 * Method returns operating system
	 * 
	 * @return operating value
	 */

	public OperatingSystem getOperatingSystem() {
		return operating_system;
	}

	/**
	 * Method inWindows.
	 * 
	 * @return true if operating_system property is WINDOWS
	 */
	public boolean inWindows() {
		// The operating system is fixed in the constructor, but this call still triggers the
		// configuration load on first use.
		checkProps();
		return getOperatingSystem() == OperatingSystem.WINDOWS;
	}

	/**
	 * Returns the string representing the Tomcat installation directory.
	 */
	public String getTomcatDir() {
		checkProps();
		return getStringValue("tomcat_dir");
	}

	/**
	 * Method getTempDir.
	 * 
	 * @return the directory which points to the temporary directory
	 */
	public String getTempDir() {
		checkProps();
		return getStringValue("temp_dir");
	}

	/**
	 * Method getRepositoryAttachment.
	 * 
	 * @return the directory which points to the repository directory
	 */
	public String getRepositoryAttachment() {
		checkProps();
		return getStringValue("repository_attachment");
	}

	/**
	 * Method getRepositoryReviewcycle.
	 * 
	 * @return the directory which points to the repository_reviewcycle directory
	 */
	public String getRepositoryReviewcycle() {
		checkProps();
		return getStringValue("repository_reviewcycle");
	}

	/**
	 * Method getRepositoryUpload.
	 * 
	 * @return the directory which points to the repository directory
	 */
	public String getRepositoryUpload() {
		checkProps();
		return getStringValue("repository_upload");
	}

	/**
	 * Method getRepositoryLabel.
	 * 
	 * @return the directory which points to the repository directory
	 */
	public String getRepositoryLabel() {
		checkProps();
		return getStringValue("repository_label");
	}

	/**
	 * Method getRepositoryDocumentRef
	 * 
	 * @return the directory which points to the repository directory
	 */
	public String getRepositoryDocumentRef() {
		checkProps();
		return getStringValue("repository_document_ref");
	}

	/**
	 * Method getRepositoryOriginalDocument
	 * 
	 * @return the directory which points to the repository directory
	 */
	public String getRepositoryOriginalDocument() {
		checkProps();
		return getStringValue("repository_original_document");
	}

	/**
	 * Method getMailutilsPollIntervalMillis.
	 * 
	 * @return the mail poll interval
	 */
	public Integer getMailutilsPollIntervalMillis() {
		checkProps();
		return getIntegerValue("mailutils_pollIntervalMillis");
	}

	/**
	 * Method getMailutilsSleepPerMailMillis.
	 * 
	 * @return the mail sleep factor
	 */
	public Integer getMailutilsSleepPerMailMillis() {
		checkProps();
		return getIntegerValue("mailutils_sleepPerMailMillis");
	}

	/**
	 * Method getMailutilsSmtphost.
	 * 
	 * @return the string for the smtphost
	 */
	public String getMailutilsSmtphost() {
		checkProps();
		return getStringValue("mailutils_smtphost");
	}

	/**
	 * Method getCertOperatorDN
	 * 
	 * @return DN of the certificate operator
	 */
	public String getCertOperatorDN() {
		checkProps();
		return getStringValue("cert_operator_dn");
	}

	/**
	 * Method getCertRootCAYears
	 * 
	 * @return lifetime in years for Root CAs
	 */
	public Integer getCertRootCAYears() {
		checkProps();
		return getIntegerValue("cert_rootca_years");
	}

	/**
	 * Method getCertUserCertYears
	 * 
	 * @return lifetime in years for user certs
	 */
	public Integer getCertUserCertYears() {
		checkProps();
		return getIntegerValue("cert_usercert_years");
	}

	/**
	 * Returns the configured application URL.
	 */
	public String getApplicationURL() {
		checkProps();
		return getStringValue("application_url");
	}

	/**
	 * Method getApplicationWelcomeString.
	 * 
	 * @return the string for the application welcome screen (if not logged in)
	 */
	public String getApplicationWelcomeString() {
		checkProps();
		return getStringValue("application_welcome_string");
	}

	/**
	 * Method getOOoConnectHost(); Return Configured OOo Connect Host
	 */
	public String getOOoConnectHost() {
		checkProps();
		return getStringValue("OOO_CONNECT_HOST");
	}

	/**
	 * Method getOOoListenHost(); Return Configured OOo Listen Host
	 */
	public String getOOoListenHost() {
		checkProps();
		return getStringValue("OOO_LISTEN_HOST");
	}

	/**
	 * Method getOOoConnectPort
	 * 
	 * @return the port for the OpenOffice connect
	 */
	public Integer getOOoConnectPort() {
		checkProps();
		return getIntegerValue("OOO_CONNECT_PORT");
	}

	/**
	 * Method getOOoListenPort
	 * 
	 * @return the port for the OpenOffice listen
	 */
	public Integer getOOoListenPort() {
		checkProps();
		return getIntegerValue("OOO_LISTEN_PORT");
	}

	/**
	 * Method getOOoConnectURL
	 * 
	 * @return the OOoConnectUrl
	 */
	public String getOOoConnectURL() {
		checkProps();
		return getStringValue("OOO_CONNECT_URL");
	}

	/**
	 * Method getOOoListenURL
	 * 
	 * @return the OOoListenUrl
	 */
	public String getOOoListenURL() {
		checkProps();
		return getStringValue("OOO_LISTEN_URL");
	}

	/**
	 * Method getMailUtilsSenderAdr.
	 * 
	 * @return the string for the mail sender address
	 */
	public String getMailUtilsSenderAdr() {
		checkProps();
		return getStringValue("mailutils_senderAdr");
	}

	/**
	 * Method getMailUtilsSenderName.
	 * 
	 * @return the string for the mail sender name
	 */
	public String getMailUtilsSenderName() {
		checkProps();
		return getStringValue("mailutils_senderName");
	}

	/**
	 * Method getDatabaseName.
	 * 
	 * @return the string for the database name
	 */
	public String getDatabaseName() {
		checkProps();
		return config.getProperty("db_db");
	}

	/**
	 * Method getDatabaseDriver.
	 * 
	 * @return the string for the database driver
	 */
	public String getDatabaseDriver() {
		checkProps();
		return config.getProperty("db_driver");
	}

	/**
	 * Method getDatabaseHost.
	 * 
	 * @return the string for the database host
	 */
	public String getDatabaseHost() {
		checkProps();
		return config.getProperty("db_host");
	}

	/**
	 * Method getDatabasePassword.
	 * 
	 * @return the string for the database password
	 */
	public String getDatabasePassword() {
		checkProps();
		return config.getProperty("db_password");
	}

	/**
	 * Method getDatabaseUser.
	 * 
	 * @return the string for the database user
	 */
	public String getDatabaseUser() {
		checkProps();
		return config.getProperty("db_user");
	}

	/**
	 * Method getDatabasePort.
	 * 
	 * @return the string for the database port
	 */
	public String getDatabasePort() {
		checkProps();
		return config.getProperty("db_port");
	}

	/**
	 * Method getDatabaseURL.
	 * 
	 * @return the string for the database url
	 */
	public String getDatabaseURL() {
		checkProps();
		return config.getProperty("db_url");
	}

	/**
	 * Method getTempExtractDbName
	 * 
	 * @return the string for the temporary extract db
	 */
	public String getTempExtractDbName() {
		checkProps();
		return config.getProperty("temporary_extract_db_name");
	}

	public boolean isTiledPngPopupEnabled() {
		// Only the exact, case-sensitive value "yes" enables the flag. For example, "Yes" or
		// "true" count as disabled.
		return "yes".equals(getStringValue("enable_png_tiled_preview"));
	}

	/**
	 * Returns true, if the plan deliver catalogue is in edit mode (normal PDC edit mode) when the PDC has already been released at least once. If
	 * this flag is false, the PDC will be in read mode as long as the PDC is "released".
	 */
	public boolean isReleasedPlanDeliverCatalogueEditModeEnabled() {
		return "yes".equals(getStringValue("enable_released_pdc_editing"));
	}

	public boolean isLocaleSelectionEnabled() {
		return "yes".equals(getStringValue("enable_locale_selection"));
	}

	public boolean isEnableCustomerLogo() {
		return "yes".equals(getStringValue("enable_customer_logo"));
	}

	public boolean isAsBuiltEditorEnabled() {
		return "yes".equals(getStringValue("show_as_built_links"));
	}

	public boolean isEmailAttachmentFilesizePermitted(int attachmentFilesize) {
		// This loads the configuration first if needed. The limit is inclusive: a size equal to
		// the maximum is permitted.
		checkProps();
		int maxFilesize = Integer.parseInt(config.getProperty("max_email_attachment_filesize"));
		return attachmentFilesize <= maxFilesize;
	}

	public String getMaxEmailAttachmentFilesize() {
		checkProps();
		int maxFilesize = Integer.parseInt(config.getProperty("max_email_attachment_filesize"));
		// The value is given in MiB with two decimals. For example, the default 7400000 / 1048576
		// is about 7.057 and gives "7.06". The decimal separator follows the default locale.
		float maxFilesizeInMb = (float) maxFilesize / 1024 / 1024;
		NumberFormat formatter = new DecimalFormat("#0.00");
		return formatter.format(maxFilesizeInMb);
	}

	/**
	 * Task OutdatedFiles remover should be executed at this hour of each day, should be in 24 hour format
	 */
	public int getOutdatedFilesRemoverExecutionHour() {
		// Like the other direct parsers below, this loads the configuration if needed and relies
		// on the range check done at load time.
		checkProps();
		return Integer.parseInt(config.getProperty("outdated_files_remover_execution_hour"));
	}

	/**
	 * Expiration days for files related with Archive jobs
	 */
	public int getArchiveJobExpirationDays() {
		checkProps();
		return Integer.parseInt(config.getProperty("archive_job_expiration_days"));
	}

	/**
	 * Expiration days for original documents
	 */
	public int getOriginalDocumentExpirationDays() {
		checkProps();
		return Integer.parseInt(config.getProperty("original_document_expiration_days"));
	}

	/**
	 * use Document Subtypes functionality or not
	 */
	public int useDocumentSubtypes() {
		checkProps();
		return Integer.parseInt(config.getProperty("use_document_subtypes"));
	}

	/**
	 * Maximum archive download size.
	 */
	public int getMaximumArchiveDownloadSize() {
		checkProps();
		return Integer.parseInt(config.getProperty("max_archive_download_size"));
	}

	public boolean reversePreduration() {
		return "yes".equals(getStringValue("reverse_preduration"));
	}

	public String getGWTRedirectUrl() {
		// This key gets no default during loading, so the result is null unless a configuration
		// file sets it.
		String url= getStringValue("gwt_redirect_url");
		return url;
	}
}
