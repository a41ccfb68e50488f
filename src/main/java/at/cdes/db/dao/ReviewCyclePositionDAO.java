/*
 * Three kinds of review cycle position are handled: the editable ReviewCyclePositionImpl, the
 * ReviewCyclePositionReleaseImpl snapshot and AttachedReviewCyclePositionImpl. Each kind has save,
 * update and delete overloads chosen by argument type. Queries find positions by node instance,
 * project participation, realm, person, role type or object list id. Boolean checks report on the
 * positions of a Realm.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.List;

public interface ReviewCyclePositionDAO {

    public ReviewCyclePositionImpl get(Integer id);

    public List getAll(ReviewCycleNodeInstance instance, ProjectParticipation pp);

    /**
     * Takes the node instance as an object but the participation and realm as Integer ids. The
     * four-argument get instead takes every key as an object, adds a DocumentVersion and returns a
     * List.
     */
    public ReviewCyclePosition getByNodeInstancePpRealm(
            ReviewCycleNodeInstance nodeInstance, Integer projectParticipationId, Integer realmId);

    public ReviewCyclePositionImpl save(ReviewCyclePositionImpl transientInstance);

    public ReviewCyclePositionImpl update(ReviewCyclePositionImpl transientInstance);

    public void delete(ReviewCyclePositionImpl transientInstance);

    public ReviewCyclePositionReleaseImpl getReleased(Integer id);

    public ReviewCyclePositionReleaseImpl save(ReviewCyclePositionReleaseImpl instance);

    public ReviewCyclePositionReleaseImpl update(ReviewCyclePositionReleaseImpl instance);

    public void delete(ReviewCyclePositionReleaseImpl transientInstance);

    public AttachedReviewCyclePositionImpl getAttached(Integer id);

    public List get(Realm realm, ReviewCycleNodeInstance nodeInstance, DocumentVersion doc, ProjectParticipation pp);

    public AttachedReviewCyclePositionImpl save(AttachedReviewCyclePositionImpl transientInstance);

    public AttachedReviewCyclePositionImpl update(AttachedReviewCyclePositionImpl transientInstance);

    public void delete(AttachedReviewCyclePositionImpl transientInstance);

    /**
     * getHasUnReleased, getHasReleased and getOccursInPreviosObjectListRelease each take only a
     * Realm and answer with a primitive boolean, so none can return null.
     */
    public boolean getHasUnReleased(Realm realm);

    public boolean getHasReleased(Realm relam);

    public boolean getOccursInPreviosObjectListRelease(Realm realm);

    public List<ReviewCyclePositionImpl> getPositionByRoleType(Integer roleType, ProjectParticipation pp);

    /**
     * Removes by Realm rather than by entity and returns void, so the caller gets no count of
     * removed positions.
     */
    public void deleteReviewCyclePositionsByRealm(Realm realm);

    public List getAll(OrganisationPerson person, ReviewCycleInstance instance);

    /**
     * The second Integer is a released object list id here, but in
     * getUnreleasedByProjectParticipation it is an unreleased (edit) object list id. Both
     * signatures accept either value silently.
     */
    public List getReleasedByProjectParticipation(Integer projectParticipationId, Integer releasedObjectListId);

    public List getUnreleasedByProjectParticipation(Integer projectParticipationId, Integer unreleasedObjectListId);

    public boolean hasPositionSignaturesOnLabel(Integer reviewCycleCellInstanceReleaseId);

    /**
     * This method and the next take no arguments and return untyped Lists, one named for released
     * positions and one for unreleased.
     */
    public List getReleasedPositionsForAdditionalRoleTypeEvaluation();

    public List getUnreleasedPositionsForAdditionalRoleTypeEvaluation();

    public List<AttachedReviewCyclePositionImpl> getAllAttachedPositionsOfSubProject(Integer subProjectId);

    /**
     * Both parameters are Integer, so swapping nodeInstanceId and documentVersionId still compiles.
     */
    public List<AttachedReviewCyclePositionImpl> getAllAttachedByNodeInstance(Integer nodeInstanceId, Integer documentVersionId);
}
