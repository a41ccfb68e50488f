/*
 * Builds one shared MariaDB database and one Hibernate session factory before the tests. It then
 * checks the mapping in two ways: a login of the seeded administrator through
 * PersonOperationsImpl, and a reflective sweep that calls the read-style methods of the DAO
 * classes found beside ActionDAOHibernate. The data source and each session reach the code through
 * ThreadLocalManager under fixed keys; they are bound before a session is opened and unbound in
 * finally blocks afterwards. Each sweep call gets its own session and a transaction that is rolled
 * back, and only errors judged to come from mapping or SQL count as failures.
 */
package at.cdes.db.daohibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.controller.actionhandler.PersonOperationsImpl;
import at.cdes.db.SchemaCheckerBean;
import at.cdes.db.SchemaUpdateSnippet;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.SchemaEngine;
import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.HibernateException;
import org.hibernate.LazyInitializationException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.TransientObjectException;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

/**
 * Imports the initial schema (0.144) into an empty MariaDB database, runs the update chain to the
 * newest version, builds the session factory from conf/dbmapping/hibernate.cfg.xml and runs every
 * query method of every DAO once. A query that names an unmapped property or class, or whose SQL
 * the database rejects, fails the test.
 */
public class DAOHibernateQueriesTest {

	private static final String DB = "cdes_persist_dao_test";
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/";
	/** The key hibernate.cfg.xml names in hibernate.connection.datasource_thread_local_key. */
	private static final String DATA_SOURCE_KEY = "at.cdes.db.dataSource";
	/**
	 * Thread-local key under which each test binds its open session; the DAOs are pointed at it
	 * with setHibernateThreadLocalKey.
	 */
	private static final String SESSION_KEY = DAOHibernateQueriesTest.class.getName() + ".session";
	/**
	 * Method-name prefixes treated as writes, so isQuery leaves such methods out of the sweep.
	 */
	private static final String[] WRITE_PREFIXES = { "save", "merge", "delete", "update", "create", "persist", "set" };

	/**
	 * Built once in createDatabase, shared by all tests and closed in dropDatabase.
	 */
	private static SessionFactory sessionFactory;
	private static MysqlDataSource dataSource;

	private static void execute(String sql) throws SQLException {
		Connection c = DriverManager.getConnection(URL + "?useSSL=false", "root", "");
		try {
			Statement stmt = c.createStatement();
			stmt.execute(sql);
			stmt.close();
		} finally {
			c.close();
		}
	}

	/** The snippets from 0.144 on, each version leading to the next existing snippet. */
	private static Map<String, Class<? extends SchemaUpdateSnippet>> updateChain() {
		Map<String, Class<? extends SchemaUpdateSnippet>> chain = new HashMap<String, Class<? extends SchemaUpdateSnippet>>();
		String from = "0.144";
		// Probes every version number up to 0.999 and links each snippet it finds to the last
		// version before it. With snippets for 145 and 147 but none for 146, for example, 0.144
		// maps to the 145 snippet and 0.145 to the 147 one.
		for (int v = 145; v <= 999; v++) {
			try {
				Class<? extends SchemaUpdateSnippet> snippet = Class.forName("at.cdes.db.schema.SchemaUpdate_0_" + v).asSubclass(SchemaUpdateSnippet.class);
				chain.put(from, snippet);
				from = "0." + v;
			} catch (ClassNotFoundException e) {
				// versions without a snippet are bridged
			}
		}
		return chain;
	}

	@BeforeClass
	public static void createDatabase() throws Exception {
		execute("DROP DATABASE IF EXISTS " + DB);
		// utf8mb4 as the database character set, so stored text is not limited to three-byte
		// characters.
		execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");

		Connection connection = DriverManager.getConnection(URL + DB + "?useSSL=false", "root", "");
		connection.setAutoCommit(false);
		ISchemaEngine schemaEngine = SchemaEngine.newInstance();
		schemaEngine.setConnection(connection);
		SchemaCheckerBean schemaChecker = new SchemaCheckerBean();
		schemaChecker.setSchemaEngine(schemaEngine);
		schemaChecker.setUpdateSnippets(updateChain());
		// An empty database starts from the initial schema and runs the whole chain, after which
		// the newest history row must read 0.277.
		schemaChecker.checkSchema();
		ResultSet rs = connection.createStatement().executeQuery("SELECT version FROM dbschema_history ORDER BY serialnr DESC");
		rs.next();
		assertEquals("0.277", rs.getString(1));
		connection.close();

		dataSource = new MysqlDataSource();
		dataSource.setURL(URL + DB + "?useSSL=false");
		dataSource.setUser("root");
		dataSource.setPassword("");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		org.w3c.dom.Document cfg = factory.newDocumentBuilder().parse(
				Thread.currentThread().getContextClassLoader().getResourceAsStream("conf/dbmapping/hibernate.cfg.xml"));
		// The data source must be bound while the factory is built, because the configuration
		// takes its data source from this thread-local key.
		ThreadLocalManager.bindResource(DATA_SOURCE_KEY, dataSource);
		try {
			sessionFactory = new Configuration().configure(cfg).buildSessionFactory();
		} finally {
			ThreadLocalManager.unbindResource(DATA_SOURCE_KEY);
		}
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		// Null when createDatabase failed before building it; the database is dropped either way.
		if (sessionFactory != null) {
			sessionFactory.close();
		}
		execute("DROP DATABASE IF EXISTS " + DB);
	}

	/** A persistent-looking instance (id 1) of a mapped class that is or implements type. */
	private static Object entityOf(Class<?> type) throws Exception {
		// Takes the first concrete mapped class, in the order the metadata map yields them, that
		// is or implements type.
		for (Object o : sessionFactory.getAllClassMetadata().values()) {
			ClassMetadata md = (ClassMetadata) o;
			Class<?> mapped = md.getMappedClass(org.hibernate.EntityMode.POJO);
			if (type.isAssignableFrom(mapped) && !Modifier.isAbstract(mapped.getModifiers())) {
				Object entity = mapped.newInstance();
				// Only the identifier is set, to 1, so the object looks persistent without any row
				// behind it.
				md.setIdentifier(entity, Integer.valueOf(1), org.hibernate.EntityMode.POJO);
				return entity;
			}
		}
		// No concrete mapped class fits, so argument ends up passing null.
		return null;
	}

	/**
	 * Picks a simple non-null value for each parameter type, such as 1, false, "x", the current
	 * time, or one-element arrays and collections; types it does not know get null.
	 */
	private static Object argument(Class<?> type) throws Exception {
		if (type == Integer.class || type == int.class) return Integer.valueOf(1);
		if (type == Long.class || type == long.class) return Long.valueOf(1);
		if (type == Boolean.class || type == boolean.class) return Boolean.FALSE;
		if (type == Double.class || type == double.class) return Double.valueOf(1);
		if (type == Float.class || type == float.class) return Float.valueOf(1);
		if (type == Short.class || type == short.class) return Short.valueOf((short) 1);
		if (type == String.class) return "x";
		if (type == Date.class) return new Date();
		if (type == Calendar.class) return Calendar.getInstance();
		if (type == Integer[].class) return new Integer[] { 1 };
		if (type == int[].class) return new int[] { 1 };
		if (type == String[].class) return new String[] { "x" };
		if (List.class.isAssignableFrom(type) || type == Collection.class) return new ArrayList<Object>(Arrays.asList(1));
		if (Set.class.isAssignableFrom(type)) return new HashSet<Object>(Arrays.asList(1));
		if (Map.class.isAssignableFrom(type)) return new HashMap<Object, Object>();
		// The first declared constant of the enum.
		if (type.isEnum()) return type.getEnumConstants()[0];
		// Types from the bo.data package are treated as entities and built by entityOf.
		if (type.getName().startsWith("at.cdes.bo.data.")) return entityOf(type);
		return null;
	}

	/** A failure of the mapping or of the SQL, as opposed to an empty database. */
	private static boolean isMappingOrSqlError(Throwable t) {
		// Checked first across the whole cause chain: these errors come from missing rows or
		// detached objects in an empty database. They are Hibernate exceptions themselves, so the
		// second loop would otherwise count them.
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof ObjectNotFoundException || c instanceof LazyInitializationException
					|| c instanceof NonUniqueResultException || c instanceof TransientObjectException) {
				return false;
			}
		}
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c instanceof HibernateException || c instanceof SQLException) {
				return true;
			}
		}
		// Anything else, such as a NullPointerException from a null argument, is not counted.
		return false;
	}

	private static List<Class<?>> daoClasses() throws Exception {
		List<Class<?>> daos = new ArrayList<Class<?>>();
		// Lists the directory that holds the compiled ActionDAOHibernate class, so the DAO classes
		// must lie on disk as files, not inside a jar.
		File dir = new File(ActionDAOHibernate.class.getResource("ActionDAOHibernate.class").toURI()).getParentFile();
		String[] names = dir.list();
		// Sorted so the DAOs run in the same order every time.
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith("DAOHibernate.class")) {
				// Strips the six characters of .class to get the class name.
				Class<?> c = Class.forName("at.cdes.db.daohibernate." + name.substring(0, name.length() - 6));
				// Only concrete HibernateDaoSupport subclasses can be created and given a session
				// key.
				if (HibernateDaoSupport.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
					daos.add(c);
				}
			}
		}
		return daos;
	}

	private static boolean isQuery(Method m) {
		// Bridge methods are skipped so that a generic override is not called twice.
		if (!Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers()) || m.isBridge()) return false;
		for (String prefix : WRITE_PREFIXES) {
			if (m.getName().startsWith(prefix)) return false;
		}
		// A void method is treated as a write even without a write prefix.
		return m.getReturnType() != void.class;
	}

	/**
	 * The initial schema brings one administrator: login "admin", password "Cdes-Admin-0144",
	 * whose global role holds a rule for every action.
	 */
	@Test
	public void initialAdministratorLogsIn() throws Exception {
		// Same binding order as the sweep: data source first, then session, both released in
		// reverse order in finally.
		ThreadLocalManager.bindResource(DATA_SOURCE_KEY, dataSource);
		Session session = sessionFactory.openSession();
		ThreadLocalManager.bindResource(SESSION_KEY, session);
		try {
			PersonDAOHibernate personDAO = new PersonDAOHibernate();
			personDAO.setHibernateThreadLocalKey(SESSION_KEY);
			PersonOperationsImpl personOperations = new PersonOperationsImpl();
			personOperations.setPersonDAO(personDAO);

			// Logs in with the seeded credentials; the returned person's role must grant the
			// actions checked below.
			Person admin = personOperations.getPersonLogin("admin", "Cdes-Admin-0144");
			assertTrue(admin.getRole().hasAction("administrateNetworkProjects"));
			assertTrue(admin.getRole().hasAction("superAdminRight"));
			assertTrue(admin.getRole().hasAction("personsOverview"));
			// The administrator belongs to exactly one organisation, named Administration.
			assertEquals(1, admin.getOrganisationPersons().size());
			OrganisationPerson op = admin.getOrganisationPersons().values().iterator().next();
			assertEquals("Administration", op.getOrganisation().getName());
			assertTrue(admin.getPersonVariables(false) != null);
			// A wrong password must yield null, not an exception.
			assertEquals(null, personOperations.checkUserLogin("admin", "wrong"));
		} finally {
			ThreadLocalManager.unbindResource(SESSION_KEY);
			session.close();
			ThreadLocalManager.unbindResource(DATA_SOURCE_KEY);
		}
	}

	@Test
	public void everyDAOQueryRunsAgainstTheUpdatedSchema() throws Exception {
		List<String> failures = new ArrayList<String>();
		int calls = 0;
		List<Class<?>> daos = daoClasses();
		// A floor on the number of DAO classes, so a broken directory scan cannot pass with
		// nothing to check.
		assertTrue(daos.size() > 50);
		for (Class<?> daoClass : daos) {
			// A fresh DAO for each class, pointed at the session key that each call binds below.
			HibernateDaoSupport dao = (HibernateDaoSupport) daoClass.newInstance();
			dao.setHibernateThreadLocalKey(SESSION_KEY);
			for (Method m : daoClass.getDeclaredMethods()) {
				if (!isQuery(m)) continue;
				// once with values, once with null for every object argument (the "is null" branches)
				for (int pass = 0; pass < 2; pass++) {
				Object[] args = new Object[m.getParameterTypes().length];
				for (int i = 0; i < args.length; i++) {
					Class<?> type = m.getParameterTypes()[i];
					// Primitive parameters cannot be null, so they keep their values in the null
					// pass.
					args[i] = (pass == 1 && !type.isPrimitive()) ? null : argument(type);
				}
				ThreadLocalManager.bindResource(DATA_SOURCE_KEY, dataSource);
				Session session = sessionFactory.openSession();
				// Each call gets a fresh session and transaction, so one call's failure or changes
				// do not reach the next.
				Transaction tx = session.beginTransaction();
				ThreadLocalManager.bindResource(SESSION_KEY, session);
				try {
					calls++;
					m.invoke(dao, args);
				} catch (InvocationTargetException e) {
					// Only mapping or SQL failures are recorded; errors from empty tables or from
					// null arguments are ignored.
					if (isMappingOrSqlError(e.getCause())) {
						failures.add(daoClass.getSimpleName() + "." + m.getName() + Arrays.toString(m.getParameterTypes()) + (pass == 1 ? " (null arguments)" : "") + ": " + e.getCause());
					}
				} finally {
					ThreadLocalManager.unbindResource(SESSION_KEY);
					try {
						// Rolled back in every case, and the nested finally still closes the
						// session and unbinds the data source if the rollback throws.
						tx.rollback();
					} finally {
						session.close();
						ThreadLocalManager.unbindResource(DATA_SOURCE_KEY);
					}
				}
				}
			}
		}
		// Every failure is printed, while the assertion message names only the first.
		for (String f : failures) {
			System.err.println(f);
		}
		// At least 300 calls, so the sweep cannot pass by finding too few methods.
		assertTrue(calls > 300);
		assertTrue(failures.size() + " of " + calls + " DAO queries failed, first: " + (failures.isEmpty() ? "" : failures.get(0)), failures.isEmpty());
	}
}
