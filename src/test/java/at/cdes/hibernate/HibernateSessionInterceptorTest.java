/*
 * Runs HibernateSessionInterceptor against a real database created for this class. It checks that
 * the interceptor commits when the intercepted call returns, rolls back and rethrows when it
 * throws, lets nested calls share the outermost session, and unbinds all four thread-local
 * resources even when the commit fails. One session factory is built for the class with
 * ThreadLocalDataSourceConnectionProvider, which finds its data source through a thread-local key.
 * Each test runs its body through call, and counts rows on separate plain JDBC connections, so
 * only committed rows are seen.
 */
package at.cdes.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.dbcp.BasicDataSource;
import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions that HibernateSessionInterceptor opens around service calls, on MariaDB, with
 * connections handed to Hibernate by ThreadLocalDataSourceConnectionProvider.
 */
public class HibernateSessionInterceptorTest {

	private static final String DB = "preview_hibernate_interceptor_test";
	private static final String SERVER_URL = "jdbc:mysql://127.0.0.1:3306/";

	/**
	 * Shared by all tests, and also used outside the interceptor to inspect and empty the note
	 * table.
	 */
	private static BasicDataSource dataSource;
	private static SessionFactory sessionFactory;

	private HibernateSessionInterceptor interceptor;
	private final HibernateDaoSupport dao = new HibernateDaoSupport() {
	};

	@BeforeClass
	public static void createDatabase() throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		// Connects to the server URL without a database name because the database is dropped and
		// created here.
		try (Connection c = java.sql.DriverManager.getConnection(SERVER_URL, "root", ""); Statement s = c.createStatement()) {
			s.executeUpdate("DROP DATABASE IF EXISTS " + DB);
			s.executeUpdate("CREATE DATABASE " + DB);
			// InnoDB is named because the rollback tests need a transactional table.
			s.executeUpdate("CREATE TABLE " + DB + ".note (id INTEGER NOT NULL PRIMARY KEY) ENGINE=InnoDB");
		}
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName("com.mysql.jdbc.Driver");
		dataSource.setUrl(SERVER_URL + DB + "?useSSL=false");
		dataSource.setUsername("root");
		dataSource.setPassword("");

		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
		cfg.setProperty("hibernate.connection.provider_class", ThreadLocalDataSourceConnectionProvider.class.getName());
		cfg.setProperty(ThreadLocalDataSourceConnectionProvider.DATA_SOURCE_THREAD_LOCAL_KEY_PROPERTY, "test.dataSource");
		// The provider looks the data source up under this key, so it is bound while the factory
		// is built and unbound at once, leaving the thread clean for the checks in
		// nothingStaysBound.
		ThreadLocalManager.bindResource("test.dataSource", dataSource);
		try {
			sessionFactory = cfg.buildSessionFactory();
		} finally {
			ThreadLocalManager.unbindResource("test.dataSource");
		}
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		sessionFactory.close();
		try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("DROP DATABASE " + DB);
		}
		dataSource.close();
	}

	@Before
	public void setUp() throws Exception {
		interceptor = new HibernateSessionInterceptor();
		interceptor.setDataSource(dataSource);
		interceptor.setSessionFactory(sessionFactory);
		// These keys must agree with the DAO's key and with the provider property set in
		// createDatabase, or the DAO and Hibernate would not find what the interceptor binds.
		interceptor.setHibernateThreadLocalKey("test.hibernate");
		interceptor.setJdbcThreadLocalKey("test.jdbc");
		interceptor.setHibernateTransactionThreadLocalKey("test.transaction");
		interceptor.setDataSourceThreadLocalKey("test.dataSource");
		dao.setHibernateThreadLocalKey("test.hibernate");
		try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
			// Rows left by an earlier test would throw off the counts.
			s.executeUpdate("DELETE FROM note");
		}
	}

	@After
	public void nothingStaysBound() {
		assertNull(ThreadLocalManager.getBoundResource("test.hibernate"));
		assertNull(ThreadLocalManager.getBoundResource("test.jdbc"));
		assertNull(ThreadLocalManager.getBoundResource("test.transaction"));
		assertNull(ThreadLocalManager.getBoundResource("test.dataSource"));
	}

	/**
	 * Counts through a fresh pooled connection outside any interceptor session, so uncommitted
	 * inserts are not counted.
	 */
	private static int notes() throws Exception {
		try (Connection c = dataSource.getConnection(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM note")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private void insertNote(int id) {
		// Uses the session the interceptor bound under test.hibernate; outside call there is none
		// to get.
		dao.getSession().createSQLQuery("INSERT INTO note (id) VALUES (?)").setInteger(0, id).executeUpdate();
	}

	/**
	 * The invocation reports Callable.call as its method and the body as its target; proceed runs
	 * the body, so the body's exception reaches the interceptor unchanged.
	 */
	private Object call(final Callable<Object> body) throws Throwable {
		return interceptor.invoke(new MethodInvocation() {
			@Override
			public Method getMethod() {
				try {
					return Callable.class.getMethod("call");
				} catch (NoSuchMethodException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public Object[] getArguments() {
				return new Object[0];
			}

			@Override
			public Object proceed() throws Throwable {
				return body.call();
			}

			@Override
			public Object getThis() {
				return body;
			}

			@Override
			public AccessibleObject getStaticPart() {
				return getMethod();
			}
		});
	}

	@Test
	public void commitsWhenTheCallReturns() throws Throwable {
		Object ret = call(() -> {
			insertNote(1);
			return "done";
		});

		assertEquals("done", ret);
		assertEquals(1, notes());
	}

	@Test
	public void rollsBackAndRethrowsWhenTheCallThrows() throws Throwable {
		IllegalArgumentException thrown = new IllegalArgumentException("refused");
		try {
			call(() -> {
				insertNote(1);
				throw thrown;
			});
			fail("The call's exception must come through.");
		} catch (IllegalArgumentException e) {
			assertSame(thrown, e);
		}

		// Zero shows that the insert made before the throw was rolled back.
		assertEquals(0, notes());
	}

	@Test
	public void innerCallsWorkInTheOutermostCallsSession() throws Throwable {
		try {
			call(() -> {
				Session outer = dao.getSession();
				insertNote(1);
				try {
					call(() -> {
						// The inner interceptor call finds a session already bound and must reuse
						// it rather than open its own.
						assertSame(outer, dao.getSession());
						insertNote(2);
						return null;
					});
				} catch (Throwable e) {
					// call declares Throwable, which the lambda cannot throw; wrapping it gives an
					// inner failure a different type from the IllegalArgumentException the test
					// expects.
					throw new IllegalStateException(e);
				}
				throw new IllegalArgumentException("outer call fails after the inner one returned");
			});
			fail("The outer call's exception must come through.");
		} catch (IllegalArgumentException e) {
			// The inner call committed nothing of its own, so both inserts are rolled back.
		}

		assertEquals(0, notes());
	}

	@Test
	public void aFailingCommitLeavesNothingBound() throws Throwable {
		try {
			call(() -> {
				insertNote(1);
				((Connection) ThreadLocalManager.getBoundResource("test.jdbc")).close();
				return null;
			});
			fail("The failed commit must come through.");
		} catch (RuntimeException e) {
			// nothingStaysBound checks that the thread is clean for its next call
		}
	}
}
