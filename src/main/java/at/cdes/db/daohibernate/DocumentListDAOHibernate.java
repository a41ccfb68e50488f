package at.cdes.db.daohibernate;

import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.db.dao.DocumentListDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class DocumentListDAOHibernate extends HibernateDaoSupport implements DocumentListDAO {

	@Override
	public DocumentListImpl get(Integer id){
		// load may return an uninitialised proxy without hitting the database, so an unknown id
		// only fails when the object is first used.
		return (DocumentListImpl) this.getSession().load(DocumentListImpl.class, id);
	}

	@Override
	public DocumentListImpl save(DocumentListImpl documentList) {
		// save returns the generated identifier, and the entity is then fetched back by that id
		// from the same session.
		return this.get((Integer) this.getSession().save(documentList));
	}

	@Override
	public DocumentListImpl update(DocumentListImpl documentList) {
		// merge copies the state onto the session's persistent instance, and that managed
		// instance is returned, so later changes to it are tracked by the session.
		return (DocumentListImpl) this.getSession().merge(documentList);
	}
	
	@Override
	public void delete(DocumentListImpl documentList){
		this.getSession().delete(documentList);
	}

	@Override
	public ReleasedDocumentList getReleased(Integer id){
		return (ReleasedDocumentList) this.getSession().load(ReleasedDocumentList.class, id);
	}
	
	@Override
	public ReleasedDocumentList save(ReleasedDocumentList documentList) {
		return this.getReleased((Integer) this.getSession().save(documentList));
	}

	@Override
	public ReleasedDocumentList update(ReleasedDocumentList documentList) {
		return (ReleasedDocumentList) this.getSession().merge(documentList);
	}
	
	/**
	 * Loads all DocumentLists of one SubProject
	 * @param subProjectId the Id of the SubProject 
	 * @return the List with DocumentLists
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentListImpl> getAllUnreleased(Integer subProjectId){
		return getSession().createCriteria(DocumentListImpl.class)
			.createCriteria("subProject").add(Restrictions.idEq(subProjectId))
			.list();
	}
	
	/**
	 * Loads all DocumentLists of one SubProject
	 * @param subProjectId the Id of the SubProject 
	 * @return the List with ReleasedDocumentLists
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ReleasedDocumentList> getAllReleased(Integer subProjectId){
		return getSession().createCriteria(ReleasedDocumentList.class)
			.createCriteria("subProject").add(Restrictions.idEq(subProjectId))
			.list();
	}
	
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentList getBySubproject(Integer id) {
		Criteria crit = getSession().createCriteria(DocumentListImpl.class);
		crit.createCriteria("subProject").add(Restrictions.idEq(id));
		// The query runs twice: first to check for any row, then for the single result. No list
		// gives null; more than one makes uniqueResult throw.
		if(crit.list().size() > 0)
			return (DocumentList) crit.uniqueResult();
		
		return null;
	}
}
