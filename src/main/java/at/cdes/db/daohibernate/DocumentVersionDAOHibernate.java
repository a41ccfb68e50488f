/*
 * Queries and persists document versions and their status changes on the current Hibernate
 * session. Most finders build a Criteria on DocumentVersion and reach the owning project,
 * subproject, object planner or review cycle instance by chaining createCriteria joins through the
 * document. Some results are refined in Java: the document number check walks the document's
 * versions in order to skip numbers used only in an invalidated revision branch, and the revision
 * lookups collect each revised or reactivated version once. Save methods read the stored object
 * back by the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionStatusChange;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DocumentVersionDAOHibernate extends HibernateDaoSupport implements
		DocumentVersionDAO {

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentVersion get(Integer id) {
		return (DocumentVersion) this.getSession().get(DocumentVersion.class, id);
	}
	
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getAll() {
		return this.loadAllHibernate(DocumentVersion.class); 
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentVersion save(DocumentVersion cons) {
		return this.get((Integer) this.getSession().save(cons));
		
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentVersion update(DocumentVersion cons) {
		this.getSession().merge(cons);
		
		return cons;
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public void delete(DocumentVersion cons) {
		this.getSession().delete(cons);
		
	}

	@Override
	public void evict(DocumentVersion version) {
		// Detaches the version from the session, so later changes to that object are no longer
		// written when the session flushes and a later get no longer returns this object.
		this.getSession().evict(version);
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getDocumentVersions (Integer id, int filter) {
		Criteria crit = this.getSession().createCriteria(
				DocumentVersion.class);
		
		// filter picks the join path from the version to the entity whose id is given: subproject
		// via document and document list, sorted by document id; object via document and object
		// planner; object planner via document. Any other filter value returns null, not a list.
		switch(filter){
			case DocumentVersionDAO.SUBPROJECT:
				return crit.createCriteria("document").addOrder(Order.asc("id")).createCriteria("documentList").createCriteria("subProject")
				.add(Restrictions.idEq(id)).list();
			case DocumentVersionDAO.OBJECT:
				return crit.createCriteria("document").createCriteria("objectPlanner").createCriteria("object").add(
								Restrictions.idEq(id)).list();
			case DocumentVersionDAO.OBJECTPLANNER:
				return crit.createCriteria("document").createCriteria("objectPlanner").add(
					Restrictions.idEq(id)).list();
		}
		return null;
	}
	
	public List getDocumentHighestVersions (Integer activeSubProjectId, int filter){
		return null;
	}

	
	@Override
	public DocumentVersionStatusChange getStatusChange(Integer id) {
		return (DocumentVersionStatusChange) this.getSession().get(DocumentVersionStatusChange.class, id); 
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentVersionStatusChange saveStatusChange(DocumentVersionStatusChange change) {
		return this.getStatusChange((Integer) this.getSession().save(change)); 
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public DocumentVersionStatusChange getLastStatusChangeByVersionId(Integer versionId){
		// The result is ordered by id and its last element is taken. A version with no
		// status change gives null.
		Criteria crit = this.getSession().createCriteria(DocumentVersionStatusChange.class);
		crit.add(Restrictions.eq("documentVersionId", versionId));
		crit.addOrder(Order.asc("id"));
		List<DocumentVersionStatusChange> listOfChanges = crit.list();
		if (listOfChanges.isEmpty()){
			return null;
		}
		return listOfChanges.get(listOfChanges.size()-1);
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getAllDetached(Integer oldReviewCycleInstanceId, Integer newReviewCycleInstanceId) {
		// Both joins go on one Criteria, so a version is returned only when its current review
		// cycle node belongs to the old instance while its document's object planner already
		// points at the new one.
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		crit.createCriteria("actualReviewCycleNodeInstance").
			createCriteria("reviewCycleCellInstance").
				createCriteria("reviewCycleInstance").add(Restrictions.idEq(oldReviewCycleInstanceId));
		
		crit.createCriteria("document").
			createCriteria("objectPlanner").
				createCriteria("reviewCycleInstance").add(Restrictions.idEq(newReviewCycleInstanceId));
		
		return crit.list();
	}
	
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List getAllOfProjectWithinTime(Integer projectId, Calendar activeMonth) {
		
		// The window is the whole calendar month of activeMonth: for any day in the third month it
		// runs from the first of that month at midnight, inclusive, to the first of the fourth
		// month, exclusive; a December input rolls the end over into January of the next year.
		GregorianCalendar intervalStartDate = new GregorianCalendar(activeMonth.get(Calendar.YEAR), activeMonth.get(Calendar.MONTH), 1,0,0,0); 
		
		GregorianCalendar intervalEndDate = (GregorianCalendar) intervalStartDate.clone();
		intervalEndDate.add(GregorianCalendar.MONTH, 1);
		intervalStartDate.getTime();
		intervalEndDate.getTime();
		
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		crit.createCriteria("document").
			createCriteria("documentList").
				createCriteria("subProject").
				createCriteria("project").add(Restrictions.idEq(projectId));
		
		// Deleted versions are left out; uploaded must lie inside the half-open month window.
		crit.add(Restrictions.ne("status", DocumentVersion.DELETED));
		crit.add(Restrictions.ge("uploaded", intervalStartDate.getTime()));
		crit.add(Restrictions.lt("uploaded", intervalEndDate.getTime()));
	
		return crit.list();
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isDocumentNumberAlreadyInUse(String documentNumber,
			Integer documentImplId) {
		// The number is compared for equality, so % or _ in it are plain characters.
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		// Only versions of this one document are searched; a number counts as in use when some
		// match is not DELETED and does not belong to an invalidated revision branch, so a number
		// freed by deletion or by invalidating its revision can be used again.
		crit.createCriteria("document").add(Restrictions.idEq(documentImplId));
		crit.add(Restrictions.eq("name", documentNumber));
		List<DocumentVersion> results = crit.list();
		
		if (results.size()==0){
			return false;
		} else{
			for (DocumentVersion version : results){
				if(version.getStatus() != DocumentVersion.DELETED 
					&& !isDocumentVersionPartOfInvalidatedRevisionBranch(version))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if a document version is part of a revised document version branch,
	 * in which there is an invalidated docuemnt version.
	 * 
	 * @param version	document version to check
	 * @return	true if one document version in the revision branch is invalidated
	 */
	private boolean isDocumentVersionPartOfInvalidatedRevisionBranch(DocumentVersion version){
		
		// A version that revises nothing is never part of such a branch.
		if (version.getRevisedDocumentVersion() == null){
			return false;
		}
		
		List<DocumentVersion> allVersions = version.getDocument().getDocumentVersionsSortedByVersion(); 
		
		// Versions before the given one are skipped; from the given one onward, the first version
		// with status INVALIDATEDALL that revises the same version yields true. For example, with
		// versions A, B, C in order, B and C both revising X and C set to INVALIDATEDALL, checking
		// B returns true.
		boolean positionFound = false;
		for (DocumentVersion dv : allVersions){
			if (dv.getId().equals(version.getId()))
				positionFound = true;
			else if (!positionFound)
				continue;
			
			if (dv.getStatus() == DocumentVersion.INVALIDATEDALL 
					&& dv.getRevisedDocumentVersion().getId().equals(version.getRevisedDocumentVersion().getId()))
				return true;
		}
		
		return false;
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DocumentVersion getDocumentVersionByName(String documentVersionName,
			Integer projectId) {
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		// All three invalidation and deletion statuses are excluded so only a live version of that
		// name within the project is found; none gives null, and more than one makes uniqueResult
		// throw.
		crit.add(Restrictions.eq("name",documentVersionName));
		crit.add(Restrictions.ne("status",DocumentVersion.INVALIDATEDVERSION));
		crit.add(Restrictions.ne("status",DocumentVersion.INVALIDATEDALL));
		crit.add(Restrictions.ne("status", DocumentVersion.DELETED));
		crit.createCriteria("document").
		createCriteria("documentList").
			createCriteria("subProject").
			createCriteria("project").add(Restrictions.idEq(projectId));
		return (DocumentVersion) crit.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List <DocumentVersion>getReleasedVersionsOfRevisions(Integer subProjectId) {
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		// Candidates are revisions, not yet RELEASEDPOSITIV, in the subproject; the loop returns
		// the versions they revise, each once in first-seen order, so two revisions of V give the
		// single entry V.
		crit.add(Restrictions.isNotNull("revisedDocumentVersion"));
		crit.add(Restrictions.ne("status", DocumentVersion.RELEASEDPOSITIV));

		crit.createCriteria("document").createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		
		List<DocumentVersion> revisions = crit.list();
		List<DocumentVersion> releasedVersions = new ArrayList<DocumentVersion>();
			
		for (DocumentVersion revision : revisions){
			if (! releasedVersions.contains(revision.getRevisedDocumentVersion())){
				releasedVersions.add(revision.getRevisedDocumentVersion());
			}
				
		}
		
		return releasedVersions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List <DocumentVersion>getReleasedVersionsOfReactivatedVersions(Integer subProjectId) {
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		// Same scheme as for revisions, but following reactivatedDocumentVersion; duplicates are
		// again dropped through contains.
		crit.add(Restrictions.isNotNull("reactivatedDocumentVersion"));
		crit.add(Restrictions.ne("status", DocumentVersion.RELEASEDPOSITIV));

		crit.createCriteria("document").createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		
		List<DocumentVersion> revisions = crit.list();
		List<DocumentVersion> releasedVersions = new ArrayList<DocumentVersion>();
			
		for (DocumentVersion revision : revisions){
			//Attention: just add, if the revision is no pure delete invalidation
			if (!revision.isInvalidatedAll() && !releasedVersions.contains(revision.getReactivatedDocumentVersion())){
				releasedVersions.add(revision.getReactivatedDocumentVersion());
			}
				
		}
		
		return releasedVersions;
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentVersion> getDocumentVersionsForReviewCycleInstance(
			Integer reviewCycleInstanceImplId) {
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		crit.createCriteria("document").
			createCriteria("objectPlanner").
				createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceImplId));
		return crit.list();
	}

	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getDocumentVersionCount(Integer projectId) {
		
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		// A null projectId adds no join, so the count covers all versions; the count projection
		// yields one row whose value is returned, and an empty result gives 0.
		if(projectId != null) {
			crit.createCriteria("document").
			createCriteria("documentList").
				createCriteria("subProject").
				createCriteria("project").add(Restrictions.idEq(projectId));
		}
		
		crit.setProjection(Projections.count("id"));
		
		List list = crit.list();
		if(list != null && !list.isEmpty()){
			return (Integer) list.get(0);
		}
		else{
			return 0;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public int getDocumentVersionCountGroupedByDoc(Integer projectId) {
		
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		if(projectId != null) {
			crit.createCriteria("document").
			createCriteria("documentList").
				createCriteria("subProject").
				createCriteria("project").add(Restrictions.idEq(projectId));
		}
		
		crit.setProjection(Projections.count("id"));
		// With versions grouped by document the query returns one row per document, so the size of
		// the list is the number of distinct documents that have versions in the project, or in
		// all projects when projectId is null.
		crit.setProjection(Projections.groupProperty("document"));
		
		List list = crit.list();
		if(list != null && !list.isEmpty()){
			return Integer.valueOf(list.size());
		}
		else{
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean isAsBuiltReferenced(Integer documentVersionId) {
		// True when at least one version that is not DELETED has its asBuiltReference pointing at
		// the version with this id.
		Criteria crit = this.getSession().createCriteria(DocumentVersion.class);
		
		crit.createCriteria("asBuiltReference").add(Restrictions.idEq(documentVersionId));
		crit.add(Restrictions.ne("status", DocumentVersion.DELETED));
		
		List<DocumentVersion> results = crit.list();
		
		if (results.size()==0){
			return false;
		} else{
			return true;
		}

	}

}
