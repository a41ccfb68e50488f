/*
 * Data access for notifications, all of them looked up as ReviewCycleNodeInstanceNotification
 * rows. Saving reads the row back through get. Updating a review-cycle notification keeps its
 * reference map of project participations across a merge by copying the values aside first. Any
 * other notification is simply merged.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.notification.Notification;
import at.cdes.bo.data.notification.ReviewCycleNodeInstanceNotification;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.NotificationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationDAOHibernate extends HibernateDaoSupport implements
		NotificationDAO, Serializable {
	private static final long serialVersionUID = 1L;
	
	public NotificationDAOHibernate() {
		super();
	}

	public Notification get(Integer id) {
		// Only the ReviewCycleNodeInstanceNotification mapping is searched, so an id that belongs
		// to some other notification type gives null.
		return (Notification)this.getSession().get(ReviewCycleNodeInstanceNotification.class, id);
	}

	public List getAll(Integer id) {
		// The id is bound to the single positional parameter, so the list holds every notification
		// of that review cycle node instance.
		return findHibernate("from ReviewCycleNodeInstanceNotification where reviewCycleNodeInstance.id = ?", id);
	}

	public Notification save(Notification notification) {
		return get((Integer)this.getSession().save(notification));
	}

	public Notification update(Notification notification) {
		if (notification instanceof ReviewCycleNodeInstanceNotification) { 
			// The reference values are copied before the merge. After the merge they are put back
			// by id into the managed copy's map, and update reattaches it.
			ArrayList references = new ArrayList(((ReviewCycleNodeInstanceNotification)notification).getReference().values());
			notification = (Notification)this.getSession().merge(notification);

			for(Iterator iRef = references.iterator(); iRef.hasNext();) {
				ProjectParticipation ref = (ProjectParticipation)iRef.next();
				((ReviewCycleNodeInstanceNotification)notification).getReference().put(ref.getId(), ref);
			}
			
			this.getSession().update(notification);
			return notification;
		} else
			return (Notification)getSession().merge(notification);
	}

	public void delete(Notification notification) {
		getSession().delete(notification);
	}

}
