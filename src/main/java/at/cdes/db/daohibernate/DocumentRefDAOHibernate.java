/*
 * Persists references between documents and finds them by the referenced version, by the document
 * that holds them, or by the since and until versions that bound them. Saves are read back through
 * get using the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.document.DocumentRef;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class DocumentRefDAOHibernate extends HibernateDaoSupport implements
		DocumentRefDAO {

	@Override
	public DocumentRef get(Integer id) {
		return (DocumentRef) this.getSession().get(DocumentRef.class, id);
	}

	@Override
	public DocumentRef save(DocumentRef cons) {
		return this.get((Integer) this.getSession().save(cons));
	}

	@Override
	public DocumentRef update(DocumentRef cons) {
		this.getSession().merge(cons);
		return cons;		
	}
	
	@Override
	public void delete(DocumentRef cons) {
		this.getSession().delete(cons);
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List getAllReferencingDocumentVersion(Integer documentVersionId) {
		// Joins to the referencedVersion association and keeps the references whose target version
		// has this id.
		final Criteria crit = this.getSession().createCriteria(
	             DocumentRef.class);
		crit.createCriteria("referencedVersion").add(Restrictions.idEq(documentVersionId));
		return crit.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getAllBetweenDocumentVersionRange(Integer sinceDocVersionId, Integer untilDocVersionId) {
		// With both bounds null the query is skipped and a new empty list is returned; with one
		// null only the other bound filters, and with both set a reference must match both, so
		// since 4 and until 9 keeps only references with exactly those two versions.
		if(sinceDocVersionId == null && untilDocVersionId == null)
		{
			return new ArrayList();
		}
		final Criteria crit = this.getSession().createCriteria(
	             DocumentRef.class);
		if(sinceDocVersionId != null)
		{
			crit.createCriteria("sinceDocumentVersion").add(Restrictions.idEq(sinceDocVersionId));
		}
		if(untilDocVersionId != null)
		{
			crit.createCriteria("untilDocumentVersion").add(Restrictions.idEq(untilDocVersionId));
		}
		return crit.list();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getAllFromDocument(Integer docImplId)
	{
		final Criteria crit = this.getSession().createCriteria(
	             DocumentRef.class);
		crit.createCriteria("document").add(Restrictions.idEq(docImplId));
		return crit.list();
	}
}
