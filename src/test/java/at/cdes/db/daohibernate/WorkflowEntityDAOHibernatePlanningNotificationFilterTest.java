/*
 * Tests the term filter of WorkflowEntityDAOHibernate for planning notifications and for their
 * orders. For getPlanningNotifications a proxy Criteria returns the test's loaded list from list
 * and itself from every other call, so what is checked is how the DAO filters that list in memory.
 * A notification stays when any term occurs, ignoring case, in its title or in the value of a text
 * meta information. For getPlanningNotificationOrders the real service runs against the test
 * server's database, with notifications, meta tags and orders made through the program's DAOs
 * inside Fixtures.inSession.
 */
package at.cdes.db.daohibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import at.cdes.bo.data.meta.MetaTag;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.db.dao.MetaTagDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PNFilterDTO;
import at.cdes.test.Fixtures;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * For the notifications the query itself is replaced by a session that hands out the loaded
 * notifications; what is checked is the filtering of the loaded list. The orders are queried in
 * the running program's database.
 */
public class WorkflowEntityDAOHibernatePlanningNotificationFilterTest {

	private static final String KEY = "test.hibernateSession";

	/**
	 * Set by each test before the DAO call; the proxy Criteria reads this field only when list is
	 * called, so the same Criteria serves every test.
	 */
	private List<PlanningNotification> loaded;
	private WorkflowEntityDAOHibernate dao;

	@Before
	public void setUp() {
		final Criteria criteria = (Criteria) Proxy.newProxyInstance(Criteria.class.getClassLoader(), new Class<?>[] { Criteria.class },
				(proxy, method, args) -> method.getName().equals("list") ? loaded : proxy);
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				(proxy, method, args) -> {
					if (method.getName().equals("createCriteria")) {
						return criteria;
					}
					throw new UnsupportedOperationException(method.getName());
				});
		// KEY differs from the key Fixtures.inSession looks for, so the database test still opens
		// a real session of its own.
		ThreadLocalManager.bindResource(KEY, session);
		dao = new WorkflowEntityDAOHibernate();
		dao.setHibernateThreadLocalKey(KEY);
	}

	@After
	public void tearDown() {
		ThreadLocalManager.unbindResource(KEY);
	}

	/**
	 * Builds an unsaved notification; with a null text it gets an empty meta information map,
	 * leaving only the title to match.
	 */
	private static PlanningNotification notification(String title, String text) {
		PlanningNotification pn = new PlanningNotification();
		pn.setTitle(title);
		Map<Integer, PlanningNotificationMetaInformation> metaInfos = new HashMap<Integer, PlanningNotificationMetaInformation>();
		if (text != null) {
			PlanningNotificationTextMetaInformation textInfo = new PlanningNotificationTextMetaInformation();
			textInfo.setValue(text);
			metaInfos.put(1, textInfo);
		}
		pn.setPlanningNotificationMetaInformations(metaInfos);
		return pn;
	}

	@Test
	public void keepsNotificationsWithATermInTitleOrTextMetaInformation() {
		PlanningNotification byTitle = notification("Brücke Nord", null);
		PlanningNotification byText = notification("Tunnel", "Ausbau der BRÜCKE Süd");
		PlanningNotification byOtherTerm = notification("Lärmschutz West", null);
		PlanningNotification none = notification("Tunnel Ost", "Entwässerung");
		loaded = Arrays.asList(byTitle, byText, byOtherTerm, none);

		// brücke matches Brücke Nord by title and BRÜCKE Süd by text, and WEST matches Lärmschutz
		// West; Tunnel Ost with Entwässerung has neither term, so only it is dropped and the order
		// of the rest is kept.
		PNFilterDTO filter = new PNFilterDTO(null, Arrays.asList("brücke", "WEST"));

		assertEquals(Arrays.asList(byTitle, byText, byOtherTerm), dao.getPlanningNotifications(filter, 5));
	}

	@Test
	public void withoutTermsEveryLoadedNotificationIsKept() {
		loaded = Arrays.asList(notification("Tunnel", null), notification("Brücke", null));

		// With no terms, or no filter at all, the DAO must return the loaded list itself rather
		// than a copy, which assertSame checks.
		assertSame(loaded, dao.getPlanningNotifications(new PNFilterDTO(null, null), 5));
		assertSame(loaded, dao.getPlanningNotifications(null, 5));
	}

	/** An order of a new notification of the network with that title and text meta information. */
	private static Integer order(Network network, String title, String text) throws Exception {
		// One session covers the whole setup so the saved notification, tag and text information
		// can refer to each other; only the order's id is returned because the entities are
		// detached afterwards.
		return Fixtures.inSession(() -> {
			PlanningNotificationDAO notifications = Fixtures.service("planningNotificationDAO");
			PlanningNotificationTemplate template = new PlanningNotificationTemplate();
			template.setName(Fixtures.unique("Vorlage"));
			PlanningNotification pn = new PlanningNotification();
			pn.setTitle(title);
			pn.setNetwork(network);
			pn.setPlanningNotificationTemplate(notifications.saveTemplate(template));
			pn = notifications.save(pn);
			if (text != null) {
				PlanningNotificationTextMetaInformation textInfo = new PlanningNotificationTextMetaInformation();
				MetaTag tag = new MetaTag();
				tag.setName(Fixtures.unique("Tag"));
				// The meta tag is saved before the text information refers to it; its name is
				// unique per call.
				textInfo.setMetaTag(((MetaTagDAO) Fixtures.service("metaTagDAO")).save(tag));
				textInfo.setValue(text);
				textInfo.setPlanningNotification(pn);
				((MetaInformationDAO) Fixtures.service("metaInformationDAO")).save(textInfo);
			}
			PlanningNotificationOrder order = new PlanningNotificationOrder();
			order.setPlanningNotification(pn);
			order.setText("Auflage");
			return ((WorkflowEntityDAO) Fixtures.service("workflowEntityDAO")).savePlanningNotificationOrder(order).getId();
		});
	}

	@Test
	public void ordersAreFoundByOneOfSeveralTermsInTitleOrTextMetaInformation() throws Exception {
		Network network = Fixtures.network();
		Integer byTitle = order(network, "Brücke Nord", null);
		Integer byText = order(network, "Tunnel", "Lärmschutz West");
		// This third order matches neither term and must not be found.
		order(network, "Tunnel Ost", "Entwässerung");

		// The query runs in its own session; the filter carries the network id, so orders of other
		// tests' networks are left out.
		List<PlanningNotificationOrder> found = Fixtures.inSession(() -> ((WorkflowEntityDAO) Fixtures.service("workflowEntityDAO"))
				.getPlanningNotificationOrders(new OrderFilterDTO(network.getId(), Arrays.asList("brücke", "WEST"))));

		// Compared as id sets because the order of the results is not part of the check.
		HashSet<Integer> ids = new HashSet<Integer>();
		for (PlanningNotificationOrder order : found)
			ids.add(order.getId());
		assertEquals(new HashSet<Integer>(Arrays.asList(byTitle, byText)), ids);
	}
}
