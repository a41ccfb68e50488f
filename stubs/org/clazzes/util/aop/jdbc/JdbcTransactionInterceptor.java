// Replaces org.clazzes.util.aop.jdbc.JdbcTransactionInterceptor of the org.clazzes.util library
// (not available); written from its callers in this tree.
package org.clazzes.util.aop.jdbc;

import java.sql.Connection;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.clazzes.util.aop.ThreadLocalManager;

/**
 * Runs a call in a JDBC transaction: takes a connection from the data source, binds it to the
 * thread under threadLocalKey, commits after a normal return, rolls back after an exception, then
 * unbinds and closes it. A call made while a connection is already bound under the key joins that
 * transaction.
 */
public class JdbcTransactionInterceptor implements MethodInterceptor {

	private static final Logger log = Logger.getLogger(JdbcTransactionInterceptor.class);

	private DataSource dataSource;
	private String threadLocalKey;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setThreadLocalKey(String threadLocalKey) {
		this.threadLocalKey = threadLocalKey;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (ThreadLocalManager.getBoundResource(this.threadLocalKey) != null) {
			return invocation.proceed();
		}
		Connection connection = this.dataSource.getConnection();
		try {
			connection.setAutoCommit(false);
			ThreadLocalManager.bindResource(this.threadLocalKey, connection);
			Object result;
			try {
				result = invocation.proceed();
			} catch (Throwable e) {
				try {
					connection.rollback();
				} catch (Throwable re) {
					log.warn("Rollback failed", re);
				}
				throw e;
			}
			connection.commit();
			return result;
		} finally {
			ThreadLocalManager.unbindResource(this.threadLocalKey);
			connection.close();
		}
	}
}
