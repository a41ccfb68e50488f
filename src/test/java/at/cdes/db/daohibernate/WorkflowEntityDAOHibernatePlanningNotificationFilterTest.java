package at.cdes.db.daohibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.oldGwtDto.PNFilterDTO;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The query itself is replaced by a session that hands out the loaded notifications; what is
 * checked is the filtering of the loaded list.
 */
public class WorkflowEntityDAOHibernatePlanningNotificationFilterTest {

	private static final String KEY = "test.hibernateSession";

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
		ThreadLocalManager.bindResource(KEY, session);
		dao = new WorkflowEntityDAOHibernate();
		dao.setHibernateThreadLocalKey(KEY);
	}

	@After
	public void tearDown() {
		ThreadLocalManager.unbindResource(KEY);
	}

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

		PNFilterDTO filter = new PNFilterDTO(null, Arrays.asList("brücke", "WEST"));

		assertEquals(Arrays.asList(byTitle, byText, byOtherTerm), dao.getPlanningNotifications(filter, 5));
	}

	@Test
	public void withoutTermsEveryLoadedNotificationIsKept() {
		loaded = Arrays.asList(notification("Tunnel", null), notification("Brücke", null));

		assertSame(loaded, dao.getPlanningNotifications(new PNFilterDTO(null, null), 5));
		assertSame(loaded, dao.getPlanningNotifications(null, 5));
	}
}
