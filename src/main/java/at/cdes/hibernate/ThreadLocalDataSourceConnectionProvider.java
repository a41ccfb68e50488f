package at.cdes.hibernate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.HibernateException;
import org.hibernate.connection.ConnectionProvider;

/**
 * Hibernate connection provider named in hibernate.cfg.xml (hibernate.connection.provider_class).
 * It takes connections from the DataSource bound to the current thread under the key that the
 * property hibernate.connection.datasource_thread_local_key names, the dataSourceThreadLocalKey
 * of DBSetup, HibernateSessionOptimizer and HibernateSessionInterceptor, which bind it while the
 * session factory is built and while a session is open.
 */
public class ThreadLocalDataSourceConnectionProvider implements ConnectionProvider {

	public static final String DATA_SOURCE_THREAD_LOCAL_KEY_PROPERTY = "hibernate.connection.datasource_thread_local_key";

	private String dataSourceThreadLocalKey;

	@Override
	public void configure(Properties props) throws HibernateException {
		this.dataSourceThreadLocalKey = props.getProperty(DATA_SOURCE_THREAD_LOCAL_KEY_PROPERTY);
		if (this.dataSourceThreadLocalKey == null)
			throw new HibernateException("Property [" + DATA_SOURCE_THREAD_LOCAL_KEY_PROPERTY + "] is not set.");
	}

	@Override
	public Connection getConnection() throws SQLException {
		DataSource dataSource = (DataSource) ThreadLocalManager.getBoundResource(this.dataSourceThreadLocalKey);
		if (dataSource == null)
			throw new SQLException("No data source is bound to the current thread under [" + this.dataSourceThreadLocalKey + "].");
		return dataSource.getConnection();
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		conn.close();
	}

	@Override
	public void close() throws HibernateException {
	}

	@Override
	public boolean supportsAggressiveRelease() {
		return false;
	}
}
