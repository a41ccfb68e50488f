/*
 * Checks how DocumentDAOHibernate.getUnReleasedPlanDeliverCataloguePart turns the search model's
 * texts into criteria restrictions, without a database. A proxy Criteria records the toString of
 * each restriction passed to add and answers list with an empty list. A proxy Session hands out
 * that Criteria from createCriteria and rejects every other call. The session is bound in
 * ThreadLocalManager under KEY before each test, the DAO finds it through that key, and it is
 * unbound afterwards so no binding leaks into the next test.
 */
package at.cdes.db.daohibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.cdes.api.dto.PlanDeliverSearchModel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Records the restrictions the catalogue query adds instead of running it.
 */
public class DocumentDAOHibernateSearchTokensTest {

	private static final String KEY = "test.hibernateSession";

	/**
	 * Filled in call order by the proxy Criteria, so index 0 and 1 are the first and second add
	 * calls; JUnit makes a new instance, and so a new list, for each test.
	 */
	private final List<String> restrictions = new ArrayList<String>();
	private DocumentDAOHibernate dao;

	@Before
	public void setUp() {
		final Criteria criteria = (Criteria) Proxy.newProxyInstance(Criteria.class.getClassLoader(), new Class<?>[] { Criteria.class },
				(proxy, method, args) -> {
					if (method.getName().equals("add")) {
						restrictions.add(args[0].toString());
					}
					// Every other call returns the proxy itself, so calls that return the Criteria
					// keep chaining; list ends the query with no rows.
					return method.getName().equals("list") ? Collections.emptyList() : proxy;
				});
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(proxy, method, args) -> {
					if (method.getName().equals("createCriteria")) {
						return criteria;
					}
					// Any other session use fails at once, so the test shows that createCriteria
					// is the only session call the DAO makes here.
					throw new UnsupportedOperationException(method.getName());
				});
		ThreadLocalManager.bindResource(KEY, session);
		dao = new DocumentDAOHibernate();
		dao.setHibernateThreadLocalKey(KEY);
	}

	@After
	public void tearDown() {
		ThreadLocalManager.unbindResource(KEY);
	}

	@Test
	public void searchTextsBecomeLikePatternsPerTerm() {
		PlanDeliverSearchModel model = new PlanDeliverSearchModel();
		model.setDocumentNumber("  AB-12   \"C 3\" ");
		model.setDocumentName("Lageplan");

		dao.getUnReleasedPlanDeliverCataloguePart(1, 2, model);

		// The number text is split at whitespace except inside quotes, then lower-cased: the text
		// '  AB-12   "C 3" ' gives the terms ab-12 and c 3, each wrapped in % and joined with or.
		assertEquals("(name like %ab-12% or name like %c 3%)", restrictions.get(0));
		assertEquals("(content like %lageplan%)", restrictions.get(1));
	}

	@Test
	public void blankSearchTextAddsNoRestriction() {
		PlanDeliverSearchModel model = new PlanDeliverSearchModel();
		model.setDocumentNumber("   ");

		dao.getUnReleasedPlanDeliverCataloguePart(1, 2, model);

		// A text of only spaces yields no terms, so no like restriction may appear among whatever
		// other restrictions the DAO adds.
		for (String restriction : restrictions) {
			assertFalse(restriction, restriction.contains(" like "));
		}
	}
}
