/*
 * Persists, reads and removes planning notification attachments through the Hibernate session, and
 * implements Serializable as well as the DAO interface. Lookups use get, so an unknown id returns
 * null, and save reloads the new row by its generated Integer id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.db.dao.PlanningNotificationAttachmentDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;
import java.util.List;

public class PlanningNotificationAttachmentDAOHibernate extends
		HibernateDaoSupport implements Serializable,
		PlanningNotificationAttachmentDAO {
	private static final long serialVersionUID = 1L;

	@Override
	public PlanningNotificationAttachment get(Integer id) {
		return (PlanningNotificationAttachment) getSession().get(
				PlanningNotificationAttachment.class, id);
	}

	@Override
	public PlanningNotificationAttachment save(
			PlanningNotificationAttachment att) {
		return get((Integer) getSession().save(att));
	}

	@Override
	public PlanningNotificationAttachment merge(
			PlanningNotificationAttachment att) {
		// Returns the instance that merge attaches to the session, not the argument, unlike the
		// update methods of the other DAOs in this package.
		return (PlanningNotificationAttachment) getSession().merge(att);
	}

	@Override
	public PlanningNotificationAttachment update(
			PlanningNotificationAttachment att) {
		return null;
	}

	@Override
	public void delete(PlanningNotificationAttachment att) {
		getSession().delete(att);
	}

	@Override
	public List<PlanningNotificationAttachment> getAll(Integer id) {
		return null;
	}

	@Override
	public PlanningNotificationAttachment getByKey(Long attachmentKey) {
		return null;
	}

}
