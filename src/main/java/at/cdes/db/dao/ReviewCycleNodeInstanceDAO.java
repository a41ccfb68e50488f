/*
 * Node instances are split into the editable ReviewCycleNodeInstanceImpl and the
 * ReviewCycleNodeInstanceRelease snapshot, with save, update and delete overloaded on the two
 * types. Node instances are listed per cell instance id and matched to a review cycle instance and
 * a node. The interface also returns the review cycle positions attached to or relevant for a node
 * instance together with a document version or a project participation.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.List;

public interface ReviewCycleNodeInstanceDAO {

    public ReviewCycleNodeInstanceImpl get(Integer id);

    public List getAll(Integer reviewCycleCellInstanceId);

    public ReviewCycleNodeInstanceImpl save(ReviewCycleNodeInstanceImpl transientInstance);

    public ReviewCycleNodeInstanceImpl merge(ReviewCycleNodeInstanceImpl transientInstance);

    public ReviewCycleNodeInstanceImpl update(ReviewCycleNodeInstanceImpl transientInstance);

    public void delete(ReviewCycleNodeInstanceImpl transientInstance);

    public ReviewCycleNodeInstanceRelease getReleased(Integer instanceId);

    public ReviewCycleNodeInstanceRelease save(ReviewCycleNodeInstanceRelease release);

    public ReviewCycleNodeInstanceRelease update(ReviewCycleNodeInstanceRelease snapshot);

    public void delete(ReviewCycleNodeInstanceRelease transientInstance);

    public ReviewCycleNodeInstanceImpl getUnreleased(ReviewCycleInstance instance, ReviewCycleNode node);

    /**
     * Both parameters are Integer, so swapping reviewCycleInstanceId and reviewCycleNodeId still
     * compiles.
     */
    public ReviewCycleNodeInstanceRelease getReleased(Integer reviewCycleInstanceId, Integer reviewCycleNodeId);

    /**
     * Returns AttachedReviewCyclePositionImpl objects keyed by a DocumentVersion.
     * getAttachedReviewCyclePositionsByPP takes a ProjectParticipation in place of the version.
     */
    public List<AttachedReviewCyclePositionImpl> getAttachedReviewCyclePositions(ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion);

    public List<AttachedReviewCyclePositionImpl> getAttachedReviewCyclePositionsByPP(ReviewCycleNodeInstance nodeInstance, ProjectParticipation pp);

    public List<ReviewCyclePosition> getRelevantReviewCyclePositions(ReviewCycleNodeInstance nodeInstance, DocumentVersion documentVersion);

    /**
     * Returns one release from a single Integer id, the same shape as getReleased(Integer
     * instanceId), so the two signatures differ only by name.
     */
    public ReviewCycleNodeInstanceRelease getLatestReleased(Integer id);
}
