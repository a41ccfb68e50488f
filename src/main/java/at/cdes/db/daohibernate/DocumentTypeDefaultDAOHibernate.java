/*
 * Persists default document types that can hang below a default type through documentTypeGroup.
 * Besides the basic operations, saves being read back by the generated id, it lists the defaults
 * below one given default and the defaults without any group for one network type.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.document.DocumentTypeDefault;
import at.cdes.db.dao.DocumentTypeDefaultDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class DocumentTypeDefaultDAOHibernate extends HibernateDaoSupport implements
		DocumentTypeDefaultDAO {

	@Override
	public DocumentTypeDefault get(Integer id) {
		return (DocumentTypeDefault) this.getSession().get(DocumentTypeDefault.class, id);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAll() {
		return this.loadAllHibernate(DocumentTypeDefault.class);
	}

	@Override
	public DocumentTypeDefault save(DocumentTypeDefault cons) {
		return this.get((Integer) this.getSession().save(cons));
	}

	@Override
	public DocumentTypeDefault update(DocumentTypeDefault cons) {
		this.getSession().merge(cons);
		return cons;
	}

	@Override
	public void delete(DocumentTypeDefault cons) {
		this.getSession().delete(cons);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getDocumentTypesDefaultByGroup(DocumentTypeDefault group) {
		final Criteria crit = this.getSession().createCriteria(
	             DocumentTypeDefault.class);
		// group must not be null, since its id is read here; the result holds the defaults whose
		// documentTypeGroup has that id.
		crit.createCriteria("documentTypeGroup").add(Restrictions.idEq(group.getId()));
		return crit.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getAllGroupsByNetworkType(Integer networkTypeId) {
		final Criteria crit = this.getSession().createCriteria(
	             DocumentTypeDefault.class);
		// Only defaults without a documentTypeGroup that also belong to the given network type are
		// returned.
		crit.add(Restrictions.isNull("documentTypeGroup"));
		crit.createCriteria("networkType").add(Restrictions.idEq(networkTypeId));
		return crit.list();
	}
}
