/*
 * Persists and queries e-mail attachments through the inherited Hibernate session. Insert saves
 * the attachment and returns a proxy loaded by its generated id. Update merges but hands back the
 * argument. The attachments of one e-mail are found by joining its EMail association on that
 * e-mail's id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.mail.EMailAttachment;
import at.cdes.db.dao.EMailAttachmentDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.criterion.Restrictions;

public class EMailAttachmentDAOHibernate extends HibernateDaoSupport
		implements EMailAttachmentDAO {
	public EMailAttachment get(Integer id) {
		return (EMailAttachment) getSession()
				.load(EMailAttachment.class, id);
	}

	public EMailAttachment insert(EMailAttachment e) {
		return get((Integer) getSession().save(e));
	}

	public EMailAttachment update(EMailAttachment e) {
		getSession().merge(e);
		return e;
	}

	public void delete(EMailAttachment e) {
		getSession().delete(e);
	}

	@SuppressWarnings("unchecked")
	public List<EMailAttachment> getAllForEMail(Integer emailId) {
		return getSession().createCriteria(EMailAttachment.class)
				.createCriteria("EMail")
				.add(Restrictions.idEq(emailId)).list();
	}
}
