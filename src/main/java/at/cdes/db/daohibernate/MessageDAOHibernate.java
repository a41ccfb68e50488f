/*
 * Persists and queries info messages and feedback messages through the inherited Hibernate
 * session; each save returns the entity re-read by its generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.message.FeedbackMessage;
import at.cdes.bo.data.message.InfoMessage;
import at.cdes.db.dao.MessageDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MessageDAOHibernate extends HibernateDaoSupport implements MessageDAO {

	/**
	 * load returns a proxy even for an unknown id, whereas getFeedback uses get and returns null.
	 */
	public InfoMessage getInfoMessage(Integer id) {
		return (InfoMessage)getSession().load(InfoMessage.class, id);
	}

	public InfoMessage save(InfoMessage cons) {
		Integer id = (Integer)getSession().save(cons);
		
		return getInfoMessage(id);
	}

	public void delete(InfoMessage cons) {
		getSession().delete(cons);
	}

	public InfoMessage update(InfoMessage cons) {
		getSession().merge(cons);
		return cons;
	}

    public List<InfoMessage> getAllInfoMessages() {
        return this.loadAllHibernate(InfoMessage.class);
    }

    /**
     * Keeps the messages whose period covers the whole interval: startDate no later than from and
     * endDate no earlier than to. Passing the same instant for both finds the messages active at
     * that instant.
     */
    public List<InfoMessage> getAllInfoMessagesByDate(Date from, Date to) {
        Criteria crit = this.getSession().createCriteria(InfoMessage.class);
        crit.add(Restrictions.le("startDate", from));
        crit.add(Restrictions.ge("endDate", to));
        return crit.list();
    }

    public FeedbackMessage getFeedback(Integer id) {
        return (FeedbackMessage) getSession().get(FeedbackMessage.class, id);
    }

    /**
     * uniqueResult yields null when the organisation person has no feedback and throws when there
     * is more than one.
     */
    public FeedbackMessage getFeedbackByOrganisationPerson(Integer id) {
        Criteria crit = getSession().createCriteria(FeedbackMessage.class).createCriteria("organisationPerson").add(Restrictions.idEq(id));
        return (FeedbackMessage) crit.uniqueResult();
    }

    public FeedbackMessage saveFeedback(FeedbackMessage message) {
        Integer id = (Integer)getSession().save(message);

        return this.getFeedback(id);
    }

    public FeedbackMessage updateFeedback(FeedbackMessage message) {
        getSession().merge(message);
        return message;
    }

}
