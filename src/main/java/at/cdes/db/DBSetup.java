/*
 * Brings the database layer up when a data source service appears under the configured name, and
 * tears it down when that service goes away. On binding, it opens a connection into the schema
 * checker's engine and runs the schema check. It then hands the data source to both interceptors
 * and builds a Hibernate SessionFactory from the classpath configuration, adjusting the dialect,
 * fetch depth and cache for the connected database. It shares that factory with the session
 * interceptor and optimizer, closes the schema connection, and finally runs the action-rule
 * update. All setters must be called before the first callback, because dataSourceName is
 * dereferenced unguarded.
 */
package at.cdes.db;

import at.cdes.db.masterdata.IActionRuleUpdater;
import at.cdes.hibernate.HibernateSessionInterceptor;
import at.cdes.hibernate.HibernateSessionOptimizer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.util.aop.DAOException;
import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.aop.jdbc.JdbcTransactionInterceptor;
import org.clazzes.util.osgi.ServiceMapListener;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.w3c.dom.Document;

public class DBSetup implements ServiceMapListener {
    private static final Logger log = Logger.getLogger(DBSetup.class);
    private IActionRuleUpdater actionRuleUpdater;
    /**
     * When null, the hibernate.max_fetch_depth setting from the XML configuration is left
     * untouched.
     */
    private Integer maxFetchDepth;
    private String dataSourceName;
    private JdbcTransactionInterceptor jdbcInterceptor;
    private HibernateSessionInterceptor hibernateInterceptor;
    private SchemaCheckerBean schemaChecker;
    private HibernateSessionOptimizer hibernateSessionOptimizer;
    /**
     * The data source is bound under this thread-local key only while the SessionFactory is being
     * built.
     */
    private String dataSourceThreadLocalKey;
    /**
     * When null, the second-level cache setting from the XML configuration is left untouched.
     */
    private Boolean useSecondLevelCache;

    public void setActionRuleUpdater(IActionRuleUpdater actionRuleUpdater) {
        this.actionRuleUpdater = actionRuleUpdater;
    }

    public void setMaxFetchDepth(Integer maxFetchDepth) {
        this.maxFetchDepth = maxFetchDepth;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public void setJdbcInterceptor(JdbcTransactionInterceptor jdbcInterceptor) {
        this.jdbcInterceptor = jdbcInterceptor;
    }

    public void setHibernateInterceptor(HibernateSessionInterceptor hibernateInterceptor) {
        this.hibernateInterceptor = hibernateInterceptor;
    }

    public void setSchemaChecker(SchemaCheckerBean schemaChecker) {
        this.schemaChecker = schemaChecker;
    }

    public void setHibernateSessionOptimizer(HibernateSessionOptimizer hibernateSessionOptimizer) {
        this.hibernateSessionOptimizer = hibernateSessionOptimizer;
    }

    public void setDataSourceThreadLocalKey(String dataSourceThreadLocalKey) {
        this.dataSourceThreadLocalKey = dataSourceThreadLocalKey;
    }

    public void setUseSecondLevelCache(Boolean useSecondLevelCache) {
        this.useSecondLevelCache = useSecondLevelCache;
    }

    /**
     * Reads the resource through the context class loader, which serviceBound points at this
     * class's loader first. A missing resource yields a null stream, and parse then throws.
     */
    private static Document parseConfiguration(String resourcePath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath));
    }

    @Override
    public void serviceBound(String key, Object service) {
        // Services bound under any other key are ignored.
        if (!dataSourceName.equals(key)) {
            return;
        }
        DataSource dataSource = (DataSource) service;

        if (log.isInfoEnabled()) {
            log.info("Data source [" + dataSourceName + "] became available.");
        }

        final ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {

            // Resources and Hibernate classes are resolved through this class's loader during
            // setup. The caller's loader is restored in the outer finally block.
            Thread.currentThread().setContextClassLoader(DBSetup.class.getClassLoader());

            try {
                // This connection stays in the schema engine past the check, is reused for the
                // metadata lookup below, and is closed only in the outer finally block.
                Connection connection = dataSource.getConnection();
                ISchemaEngine schemaEngine = schemaChecker.getSchemaEngine();
                schemaEngine.setConnection(connection);
            } catch (Throwable e) {
                log.error("Error fetching connection and putting it into the schemaEngine of the schemaChecker", e);
                throw new DAOException(e);
            }

            try {
                schemaChecker.checkSchema();
            } catch (Throwable e) {
                log.error("Error during schema check", e);
                throw new DAOException(e);
            }

            hibernateInterceptor.setDataSource(dataSource);
            jdbcInterceptor.setDataSource(dataSource);
            // The binding is removed in the inner finally block whether or not the factory is
            // built.
            ThreadLocalManager.bindResource(dataSourceThreadLocalKey, dataSource);
            
            final SessionFactory sessionFactory;
            try {
                Configuration configuration = new Configuration();
                
                Configuration config = configuration.configure(parseConfiguration("conf/dbmapping/hibernate.cfg.xml"));
                
                ISchemaEngine schemaEngine = schemaChecker.getSchemaEngine();
                Connection connection = schemaEngine.getConnection();
                DatabaseMetaData metaData = connection.getMetaData();
                
                String productName = metaData.getDatabaseProductName();
                
                // For example, a product name containing "MariaDB" overrides any configured
                // dialect with MySQL5Dialect.
                if (productName != null && productName.contains("MariaDB"))
                {
                  config.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
                }
                
                if (maxFetchDepth != null) {
                    config.setProperty("hibernate.max_fetch_depth", maxFetchDepth.toString());
                }

                if (useSecondLevelCache != null)
                      config.setProperty("hibernate.cache.use_second_level_cache", useSecondLevelCache.toString());
                
                sessionFactory = config.buildSessionFactory();
            } catch (Throwable e) {
                // Logged at info level but still rethrown, so the factory is never assigned.
                log.info("Constructing sessionFactory failed", e);
                throw new DAOException(e);
            } finally {
                ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
            }

            hibernateInterceptor.setSessionFactory(sessionFactory);
            hibernateSessionOptimizer.setSessionFactory(sessionFactory);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
            // Runs even when setup failed. If the connection was never set, the null connection
            // fails here and the DAOException thrown from this finally block replaces any
            // exception already propagating.
            try {
                ISchemaEngine schemaEngine = schemaChecker.getSchemaEngine();
                schemaEngine.getConnection().close();
                schemaEngine.setConnection(null);
            } catch (Throwable e) {
                log.error("Error fetching connection and putting it into the schemaEngine of the schemaChecker", e);
                throw new DAOException(e);
            }
        }

        // Updater failures are only logged, so the setup still counts as successful.
        try {
            actionRuleUpdater.startUpdate();
        } catch (Exception e) {
            log.error("Caught exception while updating masterData", e);
        }

        if (log.isInfoEnabled()) {
            log.info("Data base setup for data source [" + dataSourceName + "] successful, cdes is now fully operational.");
        }
    }

    @Override
    public void serviceUnbound(String key, Object service) {
        if (!dataSourceName.equals(key)) {
            return;
        }
        DataSource dataSource = (DataSource) service;

        if (log.isInfoEnabled()) {
            log.info("Data source [" + dataSourceName + "] is disappearing...");
        }

        SessionFactory sessionFactory = hibernateInterceptor.getSessionFactory();

        try {
            sessionFactory.close();
        } catch (Throwable e) {
            log.warn("sessionFactory.close failed.", e);
        }

        // Only the interceptors are cleared; the session optimizer keeps its reference to the
        // closed factory.
        hibernateInterceptor.setDataSource(null);
        jdbcInterceptor.setDataSource(null);

        if (log.isInfoEnabled()) {
            log.info("Data source [" + dataSourceName + "] has disappeared, cdes was successfully shut down.");
        }
    }
}
