/*
 * Hibernate data access for review cycle positions in three entity forms: editable, released and
 * attached, where an attached position also carries a document version. Each form has its own
 * load, save, update and delete, and save returns the entity loaded again by its generated id.
 * Most finders build Criteria queries that walk association chains from node instance to cell
 * instance, cycle instance, subproject, object list or project, and filter joins by id. The
 * released and attached updates copy the review-task map before merging and put those tasks back
 * into the merged instance before updating it. Other methods test whether a realm has positions or
 * predates the newest released object list of its project.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.AttachedReviewTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ReviewCyclePositionDAOHibernate extends HibernateDaoSupport implements ReviewCyclePositionDAO {

	public ReviewCyclePositionImpl get(Integer id) {
		return (ReviewCyclePositionImpl) getSession().load(ReviewCyclePositionImpl.class, id);
	}

	public ReviewCyclePositionImpl save(ReviewCyclePositionImpl cons) {
		return get((Integer) getSession().save(cons));
	}

	public ReviewCyclePositionImpl update(ReviewCyclePositionImpl cons) {
		// merge copies the argument's state onto the session's persistent instance, and the
		// argument is what is returned, not the instance merge hands back.
		getSession().merge(cons);
		return cons;
	}
	
	public void delete(ReviewCyclePositionImpl cons) {
		getSession().delete(cons);
	}

	public ReviewCyclePositionReleaseImpl getReleased(Integer id) {
		return (ReviewCyclePositionReleaseImpl) getSession().load(ReviewCyclePositionReleaseImpl.class, id);
	}

	public List getReleasedByProjectParticipation(Integer projectParticipationId, Integer releasedObjectListId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class);
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(projectParticipationId));
		// Released positions are matched against the object list of their review cycle instance,
		// reached through node instance and cell instance.
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleCellInstance").createCriteria("reviewCycleInstance").createCriteria("objectList").add(Restrictions.idEq(releasedObjectListId));
		return crit.list();
	}
	public List getUnreleasedByProjectParticipation(Integer projectParticipationId, Integer unreleasedObjectListId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionImpl.class);
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(projectParticipationId));
		// Unreleased positions reach their list through the subproject's editObjectList, not
		// through the cycle instance's own object list.
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleCellInstance").createCriteria("reviewCycleInstance").createCriteria("subProject").createCriteria("editObjectList").add(Restrictions.idEq(unreleasedObjectListId));
		return crit.list();
	}
	
	public ReviewCyclePositionReleaseImpl save(ReviewCyclePositionReleaseImpl cons) {
		return getReleased((Integer) getSession().save(cons));
	}

	public ReviewCyclePositionReleaseImpl update(ReviewCyclePositionReleaseImpl cons) {
		// The task values must be copied before merge, because merge returns a different instance.
		// Each task is then put back into it under its own id, and update reattaches the result.
		ArrayList<ReviewTask> reviewTasks = new ArrayList<ReviewTask>(cons.getReviewTasks().values());
		cons = (ReviewCyclePositionReleaseImpl) getSession().merge(cons);
		for (ReviewTask reviewTask : reviewTasks) {
			cons.getReviewTasks().put(reviewTask.getId(), reviewTask);
		}
		getSession().update(cons);
		return cons;
	}

	public void delete(ReviewCyclePositionReleaseImpl cons) {
		getSession().delete(cons);
	}

	public List getAll(ReviewCycleNodeInstance nodeInstance, ProjectParticipation projectParticipation) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class);
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(nodeInstance.getId()));
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(projectParticipation.getId()));
		return crit.list();
	}

	public ReviewCyclePosition getByNodeInstancePpRealm(ReviewCycleNodeInstance nodeInstance, Integer projectParticipationId, Integer realmId) {
		Criteria crit = null;
		// The runtime type of the node instance picks the entity class to search, and only these
		// two subtypes set crit.
		if (nodeInstance instanceof ReviewCycleNodeInstanceImpl) {
			crit = getSession().createCriteria(ReviewCyclePositionImpl.class);
		} else if (nodeInstance instanceof ReviewCycleNodeInstanceRelease) {
			crit = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class);
		}
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(nodeInstance.getId()));
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(projectParticipationId));
		crit.createCriteria("realm").add(Restrictions.idEq(realmId));
		// uniqueResult yields null when nothing matches and throws when more than one position
		// matches.
		return (ReviewCyclePosition) crit.uniqueResult();
	}

	public AttachedReviewCyclePositionImpl getAttached(Integer id) {
		return (AttachedReviewCyclePositionImpl) getSession().load(AttachedReviewCyclePositionImpl.class, id);
	}

	public List get(Realm realm, ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion, ProjectParticipation projectParticipation) {
		Criteria crit = getSession().createCriteria(AttachedReviewCyclePositionImpl.class);
		// A null realm or a null projectParticipation drops that filter, while documentVersion and
		// nodeInstance are always dereferenced and must be non-null.
		if (realm != null) {
			crit.createCriteria("realm").add(Restrictions.idEq(realm.getId()));	
		}
		crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersion.getId()));
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(nodeInstance.getId()));
		if (projectParticipation != null) {
			crit.createCriteria("projectParticipation").add(Restrictions.idEq(projectParticipation.getId()));	
		}
		// Matches are ordered descending on the projectParticipation property.
		crit.addOrder(Order.desc("projectParticipation"));
		return crit.list();
	}

	public AttachedReviewCyclePositionImpl save(AttachedReviewCyclePositionImpl cons) {
		return getAttached((Integer) getSession().save(cons));
	}

	public AttachedReviewCyclePositionImpl update(AttachedReviewCyclePositionImpl cons) {
		ArrayList<AttachedReviewTask> reviewTasks = new ArrayList<AttachedReviewTask>(cons.getReviewTasks().values());
		cons = (AttachedReviewCyclePositionImpl) getSession().merge(cons);
		for (AttachedReviewTask rt : reviewTasks) {
			cons.getReviewTasks().put(rt.getId(), rt);
		}
		getSession().update(cons);
		return cons;
	}

	public void delete(AttachedReviewCyclePositionImpl cons) {
		getSession().delete(cons);
	}

	public boolean getHasReleased(Realm realm) {
		// setFetchSize is only a JDBC fetch hint, so every matching row is still listed. The
		// result is true when at least one released position uses the realm.
		List res = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class).createCriteria("realm").add(Restrictions.idEq(realm.getId())).setFetchSize(1).list();
		return res != null && ! res.isEmpty();
	}

	public boolean getHasUnReleased(Realm realm) {
		List res = getSession().createCriteria(ReviewCyclePositionImpl.class).createCriteria("realm").add(Restrictions.idEq(realm.getId())).setFetchSize(1).list();
		return res != null && ! res.isEmpty();
	}

	public boolean getOccursInPreviosObjectListRelease(Realm realm) {
		// A realm without a project, or with an unsaved project, counts as never occurring in a
		// release.
		if (realm.getProject() == null || realm.getProject().getId() == null) return false;
		List<SubProject> subProjects = getSession().createCriteria(SubProject.class).createCriteria("project").add(Restrictions.idEq(realm.getProject().getId())).list();
		
		Date newestObjectListVersionDate = null;
		List<ReleasedObjectList> releasedObjectLists = null;
		// Across every subproject of the realm's project, this keeps the latest signature time of
		// any released object list.
		for (SubProject subProject : subProjects) {
			releasedObjectLists = getSession().createCriteria(ReleasedObjectList.class).createCriteria("subProject").add(Restrictions.idEq(subProject.getId())).list();
			for (ReleasedObjectList releasedObjectList : releasedObjectLists) {
				if ((newestObjectListVersionDate == null) || releasedObjectList.getSignature().getTime().after(newestObjectListVersionDate)) {
					newestObjectListVersionDate = releasedObjectList.getSignature().getTime();
				}
			}
		}
		
		// True only when some release exists and the realm has no valid-from date or starts on or
		// before the newest release. For a newest release at day 10, valid-from day 8 gives true
		// and day 12 gives false.
		if (newestObjectListVersionDate != null && (realm.getValidFromDate() == null || realm.getValidFromDate().compareTo(newestObjectListVersionDate) <= 0)) {
			return true;
		} else {
			return false;
		}
	}

	public List<ReviewCyclePositionImpl> getPositionByRoleType(Integer roleTypeId, ProjectParticipation pp) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionImpl.class);
		crit.createCriteria("projectParticipation").add(Restrictions.idEq(pp.getId()));
		// crit is replaced by the node-instance subcriteria, so the role-type and project joins
		// below both branch from the node instance.
		crit = crit.createCriteria("reviewCycleNodeInstance");
		crit.createCriteria("reviewCycleNode").createCriteria("roleType").add(Restrictions.idEq(roleTypeId));
		// The project id comes from the given participation, so only positions inside the
		// participation's own project match.
		crit.createCriteria("reviewCycleCellInstance").createCriteria("reviewCycleInstance").createCriteria("subProject").createCriteria("project").add(Restrictions.idEq(pp.getProject().getId()));
		return crit.list();
	}

	public void deleteReviewCyclePositionsByRealm(Realm realm) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionImpl.class);
		crit.createCriteria("realm").add(Restrictions.idEq(realm.getId()));
		List<ReviewCyclePositionImpl> positions = crit.list();
		
		// Only editable positions of the realm are removed, one session delete each, and released
		// and attached ones are left in place.
		for (ReviewCyclePositionImpl position : positions) {
			delete(position);
		}
	}

	public List getAll(OrganisationPerson orgPerson, ReviewCycleInstance rci) {
		// The query targets the ReviewCyclePosition type, and the person is matched through the
		// participation's participants.
		Criteria crit = getSession().createCriteria(ReviewCyclePosition.class);
		crit.createCriteria("projectParticipation").createCriteria("projectParticipants").createCriteria("organisationPerson").add(Restrictions.idEq(orgPerson.getId()));
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleCellInstance").createCriteria("reviewCycleInstance").add(Restrictions.idEq(rci.getId()));
		return crit.list();
	}

	public boolean hasPositionSignaturesOnLabel(Integer reviewCycleCellInstanceReleaseId) {
		Criteria crit = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class);
		// Only realms flagged signatureOnLabel count, and the method returns true when any
		// released position in the given cell instance uses such a realm.
		crit.createCriteria("realm").add(Restrictions.like("signatureOnLabel", Boolean.TRUE));
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleCellInstance").add(Restrictions.idEq(reviewCycleCellInstanceReleaseId));
		List<ReviewCyclePosition> positions = crit.list();
		return !positions.isEmpty();
	}
	
	public List getReleasedPositionsForAdditionalRoleTypeEvaluation() {
		Criteria crit;
		crit = getSession().createCriteria(ReviewCyclePositionReleaseImpl.class);
		// The node id and the two role type ids are fixed literals, and the unreleased variant
		// uses the same ones.
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleNode").add(Restrictions.idEq(11211));
		crit.createCriteria("projectParticipation").createCriteria("role").createCriteria("type").add(Restrictions.or(Restrictions.idEq(1), Restrictions.idEq(7)));
		return crit.list();
	}
	
	public List getUnreleasedPositionsForAdditionalRoleTypeEvaluation() {
		Criteria crit;
		crit = getSession().createCriteria(ReviewCyclePositionImpl.class);
		// Same node and role-type filter as the released variant, applied to editable positions.
		crit.createCriteria("reviewCycleNodeInstance").createCriteria("reviewCycleNode").add(Restrictions.idEq(11211));
		crit.createCriteria("projectParticipation").createCriteria("role").createCriteria("type").add(Restrictions.or(Restrictions.idEq(1), Restrictions.idEq(7)));
		return crit.list();
	}

	public List<AttachedReviewCyclePositionImpl> getAllAttachedPositionsOfSubProject(Integer subProjectId) {
		Criteria crit = getSession().createCriteria(AttachedReviewCyclePositionImpl.class);
		// The subproject is reached through document version, document and document list.
		crit.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));
		
		return crit.list();
	}

	public List<AttachedReviewCyclePositionImpl> getAllAttachedByNodeInstance(Integer nodeInstanceId, Integer documentVersionId) {
		Criteria crit = getSession().createCriteria(AttachedReviewCyclePositionImpl.class);
		// Both ids are required, and no realm or participation filter applies here.
		crit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));
		crit.createCriteria("reviewCycleNodeInstance").add(Restrictions.idEq(nodeInstanceId));
		
		return crit.list();
	}
}
