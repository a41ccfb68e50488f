/*
 * Hibernate data access for object planners and their positions, each in an unreleased (Impl) form
 * and a released form, all through the session from getSession(). Simple get, save, update and
 * delete calls map straight onto Session operations. The finders build Criteria queries that walk
 * association paths such as object, objectList and subProject and restrict each step by id. Every
 * save returns the entity read back by its generated Integer key through the matching getter.
 * Several finders finish their result in memory, either by appending one query's list to another's
 * or by choosing the newest signature.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPositionImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.object.ReleasedObjectPlannerPosition;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectPlannerDAOHibernate extends HibernateDaoSupport implements ObjectPlannerDAO {

    private static final Logger log = LoggerFactory.getLogger(ObjectPlannerDAOHibernate.class);

    @Override
    public ObjectPlannerImpl getObjectPlanner(Integer id) {
        // Session.get yields null when no row has this id, so callers must expect null for unknown
        // ids.
        return (ObjectPlannerImpl) getSession().get(ObjectPlannerImpl.class, id);
    }

    public List getAllObjectPlanners() {
        return loadAllHibernate(ObjectPlannerImpl.class);
    }

    @Override
    public ObjectPlannerImpl save(ObjectPlannerImpl cons) {
        // save returns the generated key, and reading it back through get returns the instance the
        // session now holds for that key.
        return getObjectPlanner((Integer) getSession().save(cons));
    }

    @Override
    public ObjectPlannerImpl update(ObjectPlannerImpl cons) {
        // merge copies the state of cons onto the session's persistent instance; the method
        // returns the argument itself, not the instance merge produced.
        getSession().merge(cons);
        return cons;
    }

    public void delete(ObjectPlannerImpl cons) {
        getSession().delete(cons);
    }


    @Override
    public ReleasedObjectPlanner getReleasedObjectPlanner(Integer id) {
        return (ReleasedObjectPlanner) getSession().get(ReleasedObjectPlanner.class, id);
    }

    public List getAllReleasedObjectPlanners() {
        return loadAllHibernate(ReleasedObjectPlanner.class);
    }

    @Override
    public ReleasedObjectPlanner save(ReleasedObjectPlanner cons) {
        return getReleasedObjectPlanner((Integer) getSession().save(cons));
    }

    @Override
    public ReleasedObjectPlanner update(ReleasedObjectPlanner cons) {
        // Unlike the update for the unreleased form, Session.update reattaches cons itself and
        // throws if the session already holds another instance with the same id; merge below
        // copies state instead.
        getSession().update(cons);
        return cons;
    }

    public ReleasedObjectPlanner merge(ReleasedObjectPlanner cons) {
        getSession().merge(cons);
        return cons;
    }

    @Override
    public void delete(ReleasedObjectPlanner cons) {
        getSession().delete(cons);
    }

    @Override
    public ReleasedObjectPlanner getReleasedObjectPlanner(Integer releasedObjectListId, Integer objectPlannerImplId) {

        if (log.isDebugEnabled()) {
            log.debug("Executing getReleasedObjectPlanner with releasedObjectListId = [" +
                    releasedObjectListId + "] and objectPlannerImplId = [" + objectPlannerImplId + "]");
        }

        // Matches the released planner built from the unreleased planner objectPlannerImplId whose
        // object sits in the list releasedObjectListId; uniqueResult returns null for no match and
        // throws when more than one row matches.
        Criteria criteria = getSession().createCriteria(ReleasedObjectPlanner.class);
        criteria.createCriteria("objectPlanner")
                .add(Restrictions.idEq(objectPlannerImplId));
        // Each createCriteria call on the root adds a separate join, so both id restrictions must
        // hold on the same row.
        criteria.createCriteria("object").createCriteria("objectList")
                .add(Restrictions.idEq(releasedObjectListId));

        return (ReleasedObjectPlanner) criteria.uniqueResult();
    }

    /**
     * @param objectId the cdes object Id
     * @return a list of object planners, the cdes object is assigned to, null otherwise.
     */
    @Override
    public List<ObjectPlannerImpl> getObjectPlannerByCDESObject(Integer objectId) {
        Criteria criteria = getSession().createCriteria(ObjectPlannerImpl.class);
        criteria.createCriteria("object")
                .add(Restrictions.idEq(objectId));

        // The query runs once for the size check and again for the returned list; an empty result
        // yields null rather than an empty list, so callers must test for null.
        if (criteria.list().size() > 0){
            return criteria.list();
        }
        return null;
    }

    @Override
    public ObjectPlannerPositionImpl getObjectPlannerPositionImpl(Integer id) {
        return (ObjectPlannerPositionImpl) getSession().get(ObjectPlannerPositionImpl.class, id);
    }

    @Override
    public ObjectPlannerPositionImpl save(ObjectPlannerPositionImpl posRel) {
        return getObjectPlannerPositionImpl((Integer) getSession().save(posRel));
    }

    @Override
    public ObjectPlannerPositionImpl update(ObjectPlannerPositionImpl posRel) {
        getSession().merge(posRel);
        return posRel;
    }

    @Override
    public void delete(ObjectPlannerPositionImpl cons) {
        getSession().delete(cons);
    }

    @Override
    public ReleasedObjectPlannerPosition getReleasedObjectPlannerPosition(Integer id) {
        return (ReleasedObjectPlannerPosition) getSession().get(ReleasedObjectPlannerPosition.class, id);
    }

    @Override
    public ReleasedObjectPlannerPosition save(ReleasedObjectPlannerPosition posRel) {
        return getReleasedObjectPlannerPosition((Integer) getSession().save(posRel));
    }

    @Override
    public ReleasedObjectPlannerPosition update(ReleasedObjectPlannerPosition posRel) {
        getSession().merge(posRel);
        return posRel;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<ObjectPlannerPositionImpl> getAllObjectPlannerPositions() {
        return loadAllHibernate(ObjectPlannerPositionImpl.class);
    }

    @Override
    public ReleasedObjectPlanner getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(Integer objectPlannerImplId, Integer objectListImplId) {

        // The path object.object.objectList goes from the released planner to its object, then to
        // that object's own object reference, whose list must have the id objectListImplId.
        Criteria crit = getSession().createCriteria(ReleasedObjectPlanner.class);

        crit.createCriteria("object")
                .createCriteria("object").createCriteria("objectList")
                .add(Restrictions.idEq(objectListImplId));

        crit.createCriteria("objectPlanner")
                .add(Restrictions.idEq(objectPlannerImplId));

        // Each matched object's list is cast to ReleasedObjectList, so a list of any other type
        // throws ClassCastException in the loop below.
        Collection<ReleasedObjectPlanner> planners = crit.list();
        ReleasedObjectPlanner mostRecent = null;

        // Keeps the match whose list has the latest signature time; e.g. times 10, 12 and 11 leave
        // the 12 entry. Because after is strict, the first of several equal times stays, and an
        // empty result returns null.
        for (ReleasedObjectPlanner op : planners){
            if (mostRecent == null || ((ReleasedObjectList) op.getObject().getObjectList()).getSignature().getTime()
                    .after(((ReleasedObjectList) mostRecent.getObject().getObjectList()).getSignature().getTime())){
                mostRecent = op;
            }
        }
        return mostRecent;
    }

    @Override
    public List<ObjectPlannerPositionImpl> getObjectPlannerPositionsByObjectPlannerId(Integer objectPlannerImplId) {
        // Lists the positions attached to the unreleased planner objectPlannerImplId, in no fixed
        // order.
        return getSession().createCriteria(ObjectPlannerPositionImpl.class)
                .createCriteria("objectPlanner")
                .add(Restrictions.idEq(objectPlannerImplId))
                .list();
    }

    @Override
    public List<ReleasedObjectPlanner> getAllReleasedObjectPlannersFromUnreleased(Integer objectPlannerImplId) {
        // Lists every released planner created from the unreleased planner objectPlannerImplId, in
        // no fixed order.
        return getSession().createCriteria(ReleasedObjectPlanner.class)
                .createCriteria("objectPlanner")
                .add(Restrictions.idEq(objectPlannerImplId))
                .list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getUnreleasedObjectPlannerPositionsByParticipation(final Integer subProjectId, final Integer projectParticipationId) {
        // First query: active unreleased planners of the participation whose object is active and
        // lies in a list of subProjectId. Restrictions.ne renders a SQL not-equal test, so rows
        // whose inactive column is NULL do not match.
        Criteria crit = getSession().createCriteria(ObjectPlannerImpl.class);
        crit.add(Restrictions.ne("inactive", Boolean.TRUE));

        crit.createCriteria("planner")
                .add(Restrictions.idEq(projectParticipationId));

        Criteria crita = crit.createCriteria("object");
        crita.add(Restrictions.ne("inactive", Boolean.TRUE));
        crita.createCriteria("objectList")
                .createCriteria("subProject")
                .add(Restrictions.idEq(subProjectId));


        // Second query: positions of the same participation whose planner and that planner's
        // object are both active and belong to the same sub-project.
        Criteria crit2 = getSession().createCriteria(ObjectPlannerPositionImpl.class);
        crit2.createCriteria("projectParticipation")
                .add(Restrictions.idEq(projectParticipationId));

        Criteria crit2a = crit2.createCriteria("objectPlanner");
        crit2a.add(Restrictions.ne("inactive", Boolean.TRUE));
        Criteria crit2b = crit2a.createCriteria("object");
        crit2b.add(Restrictions.ne("inactive", Boolean.TRUE));
        crit2b.createCriteria("objectList")
                .createCriteria("subProject")
                .add(Restrictions.idEq(subProjectId));

        // The result mixes two types, positions from crit2 first and then planners from crit, so
        // callers must check each element's class.
        List res = crit2.list();

        res.addAll(crit.list());
        return res;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getReleasedObjectPlannerPositionByParticipation(Integer projectParticipationId, Integer releasedObjectListId){
        // Released planners in the list releasedObjectListId that are assigned to the
        // participation.
        Criteria crit = getSession().createCriteria(ReleasedObjectPlanner.class);
        crit.createCriteria("object")
                .createCriteria("objectList")
                .add(Restrictions.idEq(releasedObjectListId));

        crit.createCriteria("planner")
                .add(Restrictions.idEq(projectParticipationId));

        // Released positions of the participation whose planner's object lies in the same released
        // list; these come first in the combined result and the planners follow.
        Criteria crit2 = getSession().createCriteria(ReleasedObjectPlannerPosition.class);

        crit2.createCriteria("objectPlanner")
                .createCriteria("object")
                .createCriteria("objectList")
                .add(Restrictions.idEq(releasedObjectListId));

        crit2.createCriteria("projectParticipation")
                .add(Restrictions.idEq(projectParticipationId));

        List res = crit2.list();
        res.addAll(crit.list());
        return res;
    }

    @Override
    public ReleasedObjectPlanner getReleasedObjectPlannerByDate(Integer objectPlannerImplId, Date signatureDate) {
        // Keeps the released versions of the planner whose list signature time lies strictly
        // before signatureDate, newest first. Calling list on the signature subcriteria runs the
        // whole query from the root.
        Criteria crit = getSession().createCriteria(ReleasedObjectPlanner.class);
        crit.createCriteria("objectPlanner")
                .add(Restrictions.idEq(objectPlannerImplId));
        Criteria crit2 = crit.createCriteria("object")
                .createCriteria("objectList")
                .createCriteria("signature");
        crit2.add(Restrictions.lt("time", signatureDate));
        crit2.addOrder(Order.desc("time"));

        List<ReleasedObjectPlanner> objectPlanners = crit2.list();
        // The first element is the latest release before the given moment; e.g. times 8, 10 and 12
        // with a limit of 12 return the 10 entry, and with nothing earlier the result is null.
        return ((objectPlanners.isEmpty()) ? null : objectPlanners.get(0));
    }

    @Override
    public List getAllAsBuiltReferences(Integer sourceSubProjectId, Integer destinationSubProjectId) {
        Criteria crit = getSession().createCriteria(ObjectPlannerImpl.class);

        // The asBuiltReference's object must belong to a list of the source sub-project.
        crit.createCriteria("asBuiltReference")
                .createCriteria("object").createCriteria("objectList").createCriteria("subProject")
                .add(Restrictions.idEq(sourceSubProjectId));

        // The planner's own object must belong to a list of the destination sub-project, so the
        // result links destination planners to source-side references.
        crit.createCriteria("object")
                .createCriteria("objectList").createCriteria("subProject")
                .add(Restrictions.idEq(destinationSubProjectId));

        crit.add(Restrictions.ne("inactive", Boolean.TRUE));

        return crit.list();
    }

    @Override
    public List getAllReleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceReleaseId) {

        Criteria crit = getSession().createCriteria(ReleasedObjectPlanner.class);
        // Released planners of the review cycle instance are returned only while the unreleased
        // planner they point to is not marked inactive.
        crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceReleaseId));

        crit.createCriteria("objectPlanner").add(Restrictions.ne("inactive", Boolean.TRUE));

        return crit.list();

    }

    @Override
    public List getAllUnreleasedObjectPlannersForReviewCycleInstance(Integer reviewCycleInstanceImplId) {

        Criteria crit = getSession().createCriteria(ObjectPlannerImpl.class);
        // Here the inactive test applies to the unreleased planner itself, not to a linked
        // planner.
        crit.createCriteria("reviewCycleInstance").add(Restrictions.idEq(reviewCycleInstanceImplId));

        crit.add(Restrictions.ne("inactive", Boolean.TRUE));

        return crit.list();

    }
}
