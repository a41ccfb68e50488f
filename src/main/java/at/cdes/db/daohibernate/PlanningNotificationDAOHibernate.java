/*
 * Reads and writes planning notifications and their templates through the Hibernate session. get
 * and saveTemplate use load, returning proxies that fail on first use if the row is missing, while
 * getTemplate and getGlobalTemplate run criteria queries and return null when nothing matches.
 * Saving persists the entity and reloads it by the generated id, and updates merge and return the
 * object passed in.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PlanningNotificationDAOHibernate extends HibernateDaoSupport
		implements PlanningNotificationDAO {

	@Override
	public List<PlanningNotificationOrder> getAllOrders() {
		return loadAllHibernate(PlanningNotificationOrder.class);
	}

	@Override
	public PlanningNotification get(Integer planningNotificationId) {
		return (PlanningNotification) getSession().load(
				PlanningNotification.class, planningNotificationId);
	}

	@Override
	public PlanningNotification update(
			PlanningNotification planningNotification) {
		getSession().merge(planningNotification);
		return planningNotification;
	}

	@Override
	public PlanningNotification save(PlanningNotification planningNotification) {
		return get((Integer) getSession().save(planningNotification));
	}

	@Override
	public void delete(PlanningNotification planningNotification) {
		getSession().delete(planningNotification);
	}

	@Override
	public List<PlanningNotification> getAll() {
		Criteria crit = getSession().createCriteria(
				PlanningNotification.class);
		return crit.list();
	}

	@Override
	public List<PlanningNotification> getByNetworkAndProject(
			Integer networkId, Integer projectId) {
		Criteria crit = getSession().createCriteria(
				PlanningNotification.class);
		// The network restriction is always applied; createCriteria forms an inner join, so only
		// notifications linked to the given network id remain.
		crit.createCriteria("network").add(Restrictions.idEq(networkId));
		// With a project id, only notifications whose associatedProjects contain that project are
		// kept; with null, every notification of the network is returned.
		if (projectId != null)
			crit.createCriteria("associatedProjects").add(
					Restrictions.idEq(projectId));
		return crit.list();
	}

	@Override
	public PlanningNotificationTemplate getGlobalTemplate() {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationTemplate.class);
		crit.add(Restrictions.eq("globalTemplate", Boolean.TRUE));
		List list = crit.list();
		// Several templates may have globalTemplate set to true; the first row of this unordered
		// query is returned.
		if (!list.isEmpty())
			return (PlanningNotificationTemplate) list.get(0);
		else
			return null;
	}

	@Override
	public List<PlanningNotificationTemplate> getAllPlanningNotificationTemplates() {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationTemplate.class);
		crit.list();

		return crit.list();
	}

	@Override
	public PlanningNotificationTemplate getTemplate(Integer id) {
		Criteria crit = getSession().createCriteria(
				PlanningNotificationTemplate.class);
		crit.add(Restrictions.idEq(id));

		List list = crit.list();

		// Unlike get, which uses load, an unknown template id gives null here.
		if (!list.isEmpty())
			return (PlanningNotificationTemplate) list.get(0);
		else
			return null;
	}

	@Override
	public PlanningNotificationTemplate saveTemplate(
			PlanningNotificationTemplate template) {
		// save yields the new key, and load uses it to return the instance the session holds for
		// that row.
		return (PlanningNotificationTemplate) getSession().load(
				PlanningNotificationTemplate.class,
				getSession().save(template));
	}

	@Override
	public PlanningNotificationTemplate updateTemplate(
			PlanningNotificationTemplate template) {
		getSession().merge(template);
		return template;
	}
}
