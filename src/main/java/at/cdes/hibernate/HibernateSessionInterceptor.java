package at.cdes.hibernate;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives a service call a Hibernate session. The outermost intercepted call on a thread opens a
 * connection, a session and a transaction and binds them as HibernateSessionOptimizer does; they
 * are committed when the call returns and rolled back when it throws. Calls made while a session is
 * bound, by an outer call or by SessionOptimizer.openSession, just proceed on it. DBSetup sets the
 * data source and the session factory once the data source is available.
 */
public class HibernateSessionInterceptor implements MethodInterceptor {
	private static final Logger log = LoggerFactory.getLogger(HibernateSessionInterceptor.class);

	private final HibernateSessionOptimizer sessions = new HibernateSessionOptimizer();
	private String hibernateThreadLocalKey;
	private SessionFactory sessionFactory;

	public HibernateSessionInterceptor() {
		// The optimizer's own fallback, flush mode ALWAYS, until a flush mode is set.
		this.sessions.setFlushMode(null);
	}

	public void setDataSource(DataSource dataSource) {
		this.sessions.setDataSource(dataSource);
	}

	public SessionFactory getSessionFactory() {
		return this.sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		this.sessions.setSessionFactory(sessionFactory);
	}

	public void setHibernateThreadLocalKey(String hibernateThreadLocalKey) {
		this.hibernateThreadLocalKey = hibernateThreadLocalKey;
		this.sessions.setHibernateThreadLocalKey(hibernateThreadLocalKey);
	}

	public void setJdbcThreadLocalKey(String jdbcThreadLocalKey) {
		this.sessions.setJdbcThreadLocalKey(jdbcThreadLocalKey);
	}

	public void setHibernateTransactionThreadLocalKey(String hibernateTransactionThreadLocalKey) {
		this.sessions.setHibernateTransactionThreadLocalKey(hibernateTransactionThreadLocalKey);
	}

	public void setDataSourceThreadLocalKey(String dataSourceThreadLocalKey) {
		this.sessions.setDataSourceThreadLocalKey(dataSourceThreadLocalKey);
	}

	/**
	 * "COMMIT", "AUTO" or "ALWAYS", as for HibernateSessionOptimizer.
	 */
	public void setFlushMode(String flushMode) {
		this.sessions.setFlushMode(flushMode);
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (ThreadLocalManager.getBoundResource(this.hibernateThreadLocalKey) != null)
			return invocation.proceed();

		this.sessions.openSession();
		Object ret;
		try {
			ret = invocation.proceed();
		} catch (Throwable e) {
			if (log.isDebugEnabled())
				log.debug("Rolling back session after [" + invocation.getMethod() + "] threw.", e);
			this.sessions.rollbackSession();
			throw e;
		}
		try {
			this.sessions.commitSession();
		} catch (RuntimeException e) {
			// a failed flush or commit must not leave the session bound to the thread
			this.sessions.rollbackSession();
			throw e;
		}
		return ret;
	}
}
