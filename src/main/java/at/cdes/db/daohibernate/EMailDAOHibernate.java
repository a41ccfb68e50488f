/*
 * Stores and queries outgoing e-mails, delayed e-mail snippets and scheduled future e-mails
 * through the inherited Hibernate session. Each insert method saves the entity and returns the
 * result of loading the generated id, so the caller gets a lazy proxy rather than the instance
 * passed in. Mails ready to send are found by status, while snippets and future mails are found by
 * comparing sendTime with a time the caller supplies. getEmails builds a filtered, sorted and
 * limited search. Future e-mails are looked up as TaskFutureEMail, and delete and insert cast
 * their argument to it.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.mail.EMail;
import at.cdes.bo.data.mail.EMailSnippet;
import at.cdes.bo.data.mail.FutureEMail;
import at.cdes.bo.data.mail.MailStatii;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.mail.TaskEMailSnippet;
import at.cdes.bo.data.mail.TaskFutureEMail;
import at.cdes.db.dao.EMailDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class EMailDAOHibernate extends HibernateDaoSupport
		implements EMailDAO {
	/**
	 * Uses load, so a missing id is not detected here; Hibernate returns a proxy that fails only
	 * when it is first initialised.
	 */
	public EMail get(Integer id) {
		return (EMail) getSession().load(EMail.class, id);
	}

	public EMail insert(EMail e) {
		return get((Integer) getSession().save(e));
	}

	/**
	 * Merges the state into the session but returns the argument itself, not the persistent copy
	 * that merge returns.
	 */
	public EMail update(EMail e) {
		getSession().merge(e);
		return e;
	}

	public void delete(EMail e) {
		getSession().delete(e);
	}

	/**
	 * Returns the e-mails whose status equals MAIL_STATUS_TOSEND, in ascending id order.
	 */
	@SuppressWarnings("unchecked")
	public List getNextToSend() {
		// status 2: waiting for sending
		return getSession()
				.createCriteria(EMail.class)
				.add(Restrictions.eq("status", MailStatii.MAIL_STATUS_TOSEND))
				.addOrder(Order.asc("id")).list();
	}

	public EMailSnippet insertSnippet(EMailSnippet s) {
		return getSnippet((Integer) getSession().save(s));
	}

	public EMailSnippet getSnippet(Integer id) {
			return (EMailSnippet) getSession().load(EMailSnippet.class, id);	
	}

	public EMailSnippet updateSnippet(EMailSnippet s) {
		getSession().merge(s);
		return s;
	}

	public void deleteSnippet(EMailSnippet s) {
		getSession().delete(s);
	}

	/**
	 * Due means sendTime strictly before now. Ordering by organisationPersonId keeps all snippets
	 * of one recipient next to each other, so a caller can group them per person.
	 */
	@SuppressWarnings("unchecked")
	public List getSnippetsToSend(Calendar now) {
		return getSession()
				.createCriteria(EMailSnippet.class)
				.add(Restrictions.lt("sendTime", now))
				.addOrder(Order.asc("organisationPersonId")).list();
	}

	@SuppressWarnings("unchecked")
	public Collection<TaskEMailSnippet> getSnippetsOfTask(Integer taskId) {
		return getSession().createCriteria(TaskEMailSnippet.class)
				.createCriteria("task").add(Restrictions.idEq(taskId)).list();
	}

	/**
	 * Each supplied filter adds one restriction, and all of them are combined with AND.
	 */
	@SuppressWarnings("unchecked")
	public List getEmails(String receiverAddress, Integer status, Date from,
			Date to, Integer limit, Date createdFrom, Date createdTo,
			String sortColumn, boolean ascending) {

		Criteria crit = getSession().createCriteria(EMail.class);

		if (receiverAddress != null && receiverAddress.length() > 0) {
			// Spaces split the search into words, and each word becomes a %word% pattern joined by
			// OR, so "smith jones" matches addresses containing either word. Two spaces in a row
			// leave an empty word, and its pattern %% matches any non-null address.
			if (receiverAddress.contains(" ")) {
				String[] addresses = receiverAddress.split(" ");
				// Vor und hinter jedem Wort ein Wildcard setzen
				for (int i = 0; i < addresses.length; i++) {
					addresses[i] = "%" + addresses[i] + "%";
				}
				// Elemente adden
				Disjunction disjunction = Restrictions.disjunction();
				// in der Datenbank sollen alle mit OR verknüpft werden
				for (int i = 0; i < addresses.length; i++) {
					disjunction.add(Restrictions.like("toAdr", addresses[i]));
				}
				crit.add(disjunction);
			} else {
				crit.add(Restrictions.like("toAdr", '%' + receiverAddress + '%'));
			}

		}
		if (status != null) {
			crit.add(Restrictions.like("status", status));
		}

		// One calendar serves all four date filters; each block resets it with setTime before
		// adjusting it, so no value carries over.
		Calendar cal = Calendar.getInstance();
		// from is moved back to midnight of its day and to forward to 23:59:59.999, so both bounds
		// cover whole days. With from and to both on the same day at 14:30, every mail sent that
		// day is selected; the created range below works the same way.
		if (from != null) {
			cal.setTime(from);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			crit.add(Expression.ge("sentAt", cal.getTime()));
		}

		if (to != null) {
			cal.setTime(to);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			crit.add(Expression.le("sentAt", cal.getTime()));
		}

		if (createdFrom != null) {
			cal.setTime(createdFrom);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			crit.add(Expression.ge("created", cal.getTime()));
		}

		if (createdTo != null) {
			cal.setTime(createdTo);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			crit.add(Expression.le("created", cal.getTime()));
		}

		// sort
		if (sortColumn != null && sortColumn.length() > 0) {
			// Sorting by receiver inner-joins OrganisationPerson and its person and orders by
			// givenName, so e-mails without an OrganisationPerson drop out. An unrecognised
			// sortColumn adds no ordering.
			if (sortColumn.equals("receiver")) {
				if (ascending)
					crit.createCriteria("OrganisationPerson").createCriteria(
							"person").addOrder(Order.asc("givenName"));
				else
					crit.createCriteria("OrganisationPerson").createCriteria(
							"person").addOrder(Order.desc("givenName"));
			} else if (sortColumn.equals("recAdr")) {
				if (ascending) {
					crit.addOrder(Order.asc("toAdr"));
				} else {
					crit.addOrder(Order.desc("toAdr"));
				}
			} else if (sortColumn.equals("status")) {
				if (ascending) {
					crit.addOrder(Order.asc("status"));
				} else {
					crit.addOrder(Order.desc("status"));
				}
			} else if (sortColumn.equals("sentAt")) {
				if (ascending) {
					crit.addOrder(Order.asc("sentAt"));
				} else {
					crit.addOrder(Order.desc("sentAt"));
				}
			} else if (sortColumn.equals("created")) {
				if (ascending) {
					crit.addOrder(Order.asc("created"));
				} else {
					crit.addOrder(Order.desc("created"));
				}
			} else if (sortColumn.equals("subject")) {
				if (ascending) {
					crit.addOrder(Order.asc("subject"));
				} else {
					crit.addOrder(Order.desc("subject"));
				}
			}
		}

		// setMaxResults applies after the ordering, so limit 10 with sentAt descending returns the
		// ten most recently sent matches.
		if (limit != null) {
			crit.setMaxResults(limit);
		}
		List l = crit.list();

		return l;
	}

	public void deleteTaskEmailSnippet(TaskEMailSnippet s) {
		getSession().delete(s);
	}

	/**
	 * The cast throws ClassCastException for a FutureEMail that is not a TaskFutureEMail;
	 * insertFutureEMail casts the same way.
	 */
	public void deleteFutureEMail(FutureEMail f) {
		getSession().delete((TaskFutureEMail) f);
	}

	public FutureEMail getFutureEMail(Integer id) {
		return (FutureEMail) getSession().load(TaskFutureEMail.class, id);
	}

	@SuppressWarnings("unchecked")
	public Collection<TaskFutureEMail> getFutureMailsOfTask(Integer taskId) {
		return getSession().createCriteria(TaskFutureEMail.class)
				.createCriteria("task").add(Restrictions.idEq(taskId)).list();
	}

	@SuppressWarnings("unchecked")
	public Collection<TaskFutureEMail> getFutureMailsOfProjectParticipation(
			Integer projectParticipationId) {
		return getSession().createCriteria(TaskFutureEMail.class).add(
				Restrictions.eq("participationId", projectParticipationId))
				.list();
	}

	/**
	 * Unlike getSnippetsToSend, this bound is inclusive: a future mail whose sendTime equals now
	 * is already due.
	 */
	@SuppressWarnings("unchecked")
	public List<FutureEMail> getFutureMailsToSend(Calendar now) {
		return getSession()
				.createCriteria(TaskFutureEMail.class)
				.add(Restrictions.le("sendTime", now)).list();
	}

	public FutureEMail insertFutureEMail(FutureEMail f) {
		return getFutureEMail((Integer) getSession().save((TaskFutureEMail) f));
	}

	/**
	 * After merging, it re-reads the entity through getFutureEMail, so the result is the session's
	 * instance for that id, not the argument.
	 */
	public FutureEMail updateFutureEMail(FutureEMail f) {
		getSession().merge(f);
		return getFutureEMail(f.getId());
	}

    public List<EMail> getAllEmailsForOrganisationPerson(Integer orgPersonId) {
        return getSession()
				.createCriteria(EMail.class)
				.createCriteria("OrganisationPerson")
				.add(Restrictions.idEq(orgPersonId)).list();
    }

    public List<StatusEMailSnippet> getStatusEmailSnippets(Integer documentVersionId) {
        return getSession()
				.createCriteria(StatusEMailSnippet.class)
				.createCriteria("documentVersion")
				.add(Restrictions.idEq(documentVersionId)).list();
    }

    public List<NodeListenerEMailSnippet> getNodeListenerEmailSnippets(Integer documentVersionId) {
        return getSession()
				.createCriteria(NodeListenerEMailSnippet.class)
				.createCriteria("documentVersion")
				.add(Restrictions.idEq(documentVersionId)).list();
    }

    /**
     * Follows documentVersion, document, documentList and subProject as a chain of inner joins, so
     * a snippet appears only when every link exists and the last one has the given id; the
     * node-listener variant below uses the same path.
     */
    public List<StatusEMailSnippet> getAllStatusEmailSnippetsForSubProject(Integer subProjectId) {
        return getSession()
				.createCriteria(StatusEMailSnippet.class)
                .createCriteria("documentVersion")
                .createCriteria("document")
                .createCriteria("documentList")
                .createCriteria("subProject")
				.add(Restrictions.idEq(subProjectId)).list();
    }

    public List<NodeListenerEMailSnippet> getAllNodeListenerEmailSnippetsForSubProject(Integer subProjectId) {
        return getSession()
				.createCriteria(NodeListenerEMailSnippet.class)
                .createCriteria("documentVersion")
                .createCriteria("document")
                .createCriteria("documentList")
                .createCriteria("subProject")
				.add(Restrictions.idEq(subProjectId)).list();
    }
}
