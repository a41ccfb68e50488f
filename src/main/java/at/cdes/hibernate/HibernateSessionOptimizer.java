/*
 * Opens a JDBC connection, a Hibernate session and, when long transactions are enabled, a
 * Hibernate transaction for the calling thread, and binds them with the data source into
 * ThreadLocalManager under the configured keys. commitSession and rollbackSession unbind and end
 * these resources in a fixed order: transaction, then session, then connection, then the data
 * source key. openSession must run on a thread before commitSession or rollbackSession does. The
 * clear and evict methods act on whatever session the inherited getSession returns, and do nothing
 * when it returns null.
 */
package at.cdes.hibernate;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.service.SessionOptimizer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import org.clazzes.util.aop.DAOException;
import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSessionOptimizer  extends HibernateDaoSupport implements SessionOptimizer {
	private static final Logger log = LoggerFactory.getLogger(HibernateSessionOptimizer.class);

	private DataSource dataSource;
	private String jdbcThreadLocalKey;
	private String hibernateTransactionThreadLocalKey;
	private String contextClassLoaderThreadLocalKey;
	private String dataSourceThreadLocalKey;
	private SessionFactory sessionFactory;
	/**
	 * A null value counts as enabled: each check tests for null or true, so long transactions are
	 * off only when this is explicitly false.
	 */
	private Boolean enableLongTransactions;
	private FlushMode flushMode;
	
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setJdbcThreadLocalKey(String jdbcThreadLocalString) {
		this.jdbcThreadLocalKey = jdbcThreadLocalString;
	}

	public void setHibernateTransactionThreadLocalKey(String hibernateTransactionThreadLocalKey) {
		this.hibernateTransactionThreadLocalKey = hibernateTransactionThreadLocalKey;
	}


	public void setContextClassLoaderThreadLocalKey(String contextClassLoaderThreadLocalKey) {
		this.contextClassLoaderThreadLocalKey = contextClassLoaderThreadLocalKey;
	}


	public void setDataSourceThreadLocalKey(String dataSourceThreadLocalKey) {
		this.dataSourceThreadLocalKey = dataSourceThreadLocalKey;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	public void setEnableLongTransactions(Boolean enableLongTransactions) {
		this.enableLongTransactions = enableLongTransactions;
	}

	/**
	 * The match is case-sensitive, and any other value, including null or "commit", falls back to
	 * ALWAYS; for example "AUTO" gives FlushMode.AUTO, while "auto" gives ALWAYS.
	 */
	public void setFlushMode(String flushMode) {
		if ("COMMIT".equals(flushMode))
			this.flushMode = FlushMode.COMMIT;
		else if ("AUTO".equals(flushMode))
			this.flushMode = FlushMode.AUTO;
		else if ("ALWAYS".equals(flushMode))
			this.flushMode = FlushMode.ALWAYS;
		else
			this.flushMode = FlushMode.ALWAYS;
	}
	
	@Override
	public void clearSession() {
		Session session = getSession();
		if (session != null)
			session.clear();
	}
	
	@Override
	public void openSession() {
		Connection connection;
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			throw new DAOException("Error retrieving connection from DataSource", e);
		}
		
		if (log.isDebugEnabled())
			log.debug("Opening transaction for datasource [" + dataSource + "].");

		// Autocommit is turned off so the connection's work stays open until commitSession or
		// rollbackSession; if setup fails, the connection is closed before the DAOException so it
		// is not left open.
		try {
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Throwable e) {
			try {
				connection.close();
			} catch (SQLException sqle) {
				if (log.isWarnEnabled())
					log.warn("Exception caught closing JDBC transaction upon connection setup error.", sqle);
			}
			
			throw new DAOException("Error starting jdbc transaction", e);
		}
		
		if (log.isDebugEnabled())
			log.debug("bindResource, will openSession(connection)");

		Session session;
		try {
			session = sessionFactory.openSession();
			session.setFlushMode(flushMode);
		} catch (Throwable e) {
			try {
				connection.close();
			} catch (SQLException sqle) {
				log.warn("Closing connection failed", sqle);
			}
			
			throw new DAOException("Error opening hibernate sesssion", e);
		}

		if (log.isDebugEnabled())
			log.debug("Opened session, will beginTransaction()");

		Transaction transaction = null;
			
		// The data source is bound before the transaction begins, and the failure path unbinds it
		// and closes the session and connection, so a failed begin leaves no binding for this key.
		ThreadLocalManager.bindResource(dataSourceThreadLocalKey, dataSource);
		try {
			if (enableLongTransactions == null || enableLongTransactions) {
				transaction = session.beginTransaction();
			}
			if (log.isDebugEnabled())
				log.debug("beginTransaction() succeeded");
		} catch (Throwable e) {
			try {
				session.close();
			} catch (Throwable he) {
				log.warn("Closing session failed", he);
			} 
			
			try {
				connection.close();
			} catch (Throwable ce) {
				log.warn("Closing connection failed", ce);
			}
			ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
			throw new DAOException("Error starting hibernate transaction", e);
		}
		
		// The connection and session are bound only after every step has succeeded; the
		// transaction is bound under the same condition that commitSession and rollbackSession use
		// to unbind it.
		ThreadLocalManager.bindResource(jdbcThreadLocalKey, connection);
		ThreadLocalManager.bindResource(getHibernateThreadLocalKey(), session);
		if (enableLongTransactions == null || enableLongTransactions) {
			ThreadLocalManager.bindResource(hibernateTransactionThreadLocalKey, transaction);
		}
	}

	@Override
	public void commitSession() {
		// A missing binding is only logged, but an exception from commit or close stops the
		// sequence at once, so any later resources stay bound and the data source key is not
		// unbound.
		if (enableLongTransactions == null || enableLongTransactions) {
			Transaction transaction = (Transaction) ThreadLocalManager.unbindResource(hibernateTransactionThreadLocalKey);
			if (transaction == null)
				log.warn("unbindResource did not find a hibernateTransactionThreadLocalKey");
			else {
				try {
					transaction.commit();
				} catch (Throwable e) {
					throw new DAOException("Error while committing transaction", e);
				} 
			}
			
		}

		Session session = (Session) ThreadLocalManager.unbindResource(getHibernateThreadLocalKey());
		if (session == null)
			log.warn("unbindResource did not find a hibernateThreadLocalKey");
		else {
			try {
				session.close();
			} catch (Throwable e) {
				throw new DAOException("Error while closing session", e);
			}
		}

		Connection connection = (Connection) ThreadLocalManager.unbindResource(jdbcThreadLocalKey);
		if (connection == null)
			log.warn("unbindResource did not find a jdbcThreadLocalKey");
		else {
			try {
				// The JDBC connection is committed separately from the Hibernate transaction,
				// after the session is closed and before the connection itself is closed.
				connection.commit();
			} catch (Throwable e) {
				throw new DAOException("Error while committing connection", e);
			}
			
			try {
				connection.close();
			} catch (Throwable e) {
				throw new DAOException("Error while closing connection", e);
			}
		}

		ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
	}

	@Override
	public void rollbackSession() {
		// A failed Hibernate rollback is held here rather than thrown, so the session is still
		// closed and the connection still rolled back and closed; it is thrown last, after those
		// steps.
		DAOException rollbackError = null;
		if (enableLongTransactions == null || enableLongTransactions) {
			Transaction transaction = (Transaction) ThreadLocalManager.unbindResource(hibernateTransactionThreadLocalKey);
			if (transaction == null) {
				// With long transactions on, the data source key is unbound in this branch, both
				// when no transaction is found and, through finally, after any rollback attempt.
				ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
				log.warn("unbindResource did not find a hibernateTransactionThreadLocalKey");
			} else {
				try {
					transaction.rollback();
				} catch (Throwable e) {
					rollbackError = new DAOException("Error while rollbacking transaction", e);
				} finally {
					ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
				}
				
			}
		}

		Session session = (Session) ThreadLocalManager.unbindResource(getHibernateThreadLocalKey());
		if (session == null)
			log.warn("unbindResource did not find a hibernateThreadLocalKey");
		else {
			try {
				session.close();
			} catch (Throwable e) {
				throw new DAOException("Error while closing session", e);
			}
		}

		Connection connection = (Connection) ThreadLocalManager.unbindResource(jdbcThreadLocalKey);
		if (connection == null)
			log.warn("unbindResource did not find a jdbcThreadLocalKey");
		else {
			try {
				connection.rollback();
			} catch (Throwable e) {
				throw new DAOException("Error while rollbacking connection", e);
			}
			
			try {
				connection.close();
			} catch (Throwable e) {
				throw new DAOException("Error while closing connection", e);
			}
		}
		
		// With long transactions explicitly off, the earlier branch is skipped, so the data source
		// key is unbound here instead; this is reached only if closing the session and the
		// connection did not throw.
		if (enableLongTransactions != null && !enableLongTransactions)
			ThreadLocalManager.unbindResource(dataSourceThreadLocalKey);
		if (rollbackError != null)
			throw rollbackError;
	}

	@Override
	public <T extends CdesDataObject> void evict(Class<T> entityClass, T object) {
		Session session = getSession();
		if (session == null)
			return;
		session.evict(object);
	}

	@Override
	public <T extends CdesDataObject> void evictAll(Class<T> entityClass, Collection<? extends T> objects) {
		Session session = getSession();
		if (session == null)
			return;
		
		for (Object object: objects)
			session.evict(object);
	}

	@Override
	public <T extends CdesDataObject> void evictAllIds(Class<T> entityClass, Collection<Integer> ids) {
		Session session = getSession();
		if (session == null)
			return;
		
		for (Integer id: ids) {
			Object entity = session.get(entityClass, id);
			if (entity != null)
				session.evict(entity);
		}
	}

	@Override
	public <T extends CdesDataObject> void evictId(Class<T> entityClass, Integer id) {
		Session session = getSession();
		if (session == null)
			return;

		Object entity = session.get(entityClass, id);
		if (entity != null)
			session.evict(entity);
	}
}
