/*
 * Stores and queries ReviewCyclePositionResult objects and OEBBComment objects, which share the
 * overloaded save. Results are looked up by many key combinations, either as entities (Realm,
 * ReviewCycleNode, DocumentVersion, ProjectParticipation, parent result, node result) or as
 * Integer ids. Signed and unsigned variants exist, plus listings by date range, node result,
 * subproject and document version.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.cycle.OEBBComment;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipation;

import java.util.Date;
import java.util.List;

public interface ReviewCyclePositionResultDAO {

    public ReviewCyclePositionResult get(Integer id);

    public List getAll();

    public List getAll(ReviewCycleNode node, DocumentVersion version);

    public ReviewCyclePositionResult save(ReviewCyclePositionResult result);

    public ReviewCyclePositionResult update(ReviewCyclePositionResult result);

    public void delete(ReviewCyclePositionResult result);

    /**
     * Returns one result for a parent result, a participation and a node, while getAllUnsigned
     * with the same three arguments returns an untyped List.
     */
    public ReviewCyclePositionResult get(ReviewCyclePositionResult parent, ProjectParticipation pp, ReviewCycleNode node);

    public List getAllUnsigned(ReviewCyclePositionResult parent, ProjectParticipation pp, ReviewCycleNode node);

    public List getAll(ReviewCycleNodeResult destNodeResult, ReviewCycleNodeResult nodeResult);

    public ReviewCyclePositionResult get(Realm realm, ReviewCycleNode node,
            DocumentVersion version, ProjectParticipation pp, Integer reviewCycleNodeResultId);

    /**
     * This has no reviewCycleNodeResultId, unlike get and getUnsigned with the same leading
     * arguments.
     */
    public List getAllUnsigned(Realm realm, ReviewCycleNode node,
            DocumentVersion version, ProjectParticipation pp);

    public List getUnsigned(Realm realm, ReviewCycleNode node,
            DocumentVersion version, ProjectParticipation pp, Integer reviewCycleNodeResultId);

    /**
     * Five Integer ids in a row mean any reordering still compiles. getAllSigned takes the same
     * ids minus nodeResultId.
     */
    public ReviewCyclePositionResult getSigned(Integer realmId, Integer nodeId, Integer documentVersionId, Integer participationId, Integer nodeResultId);

    public List getAllSigned(Integer realmId, Integer nodeId, Integer documentVersionId, Integer participationId);

    /**
     * This get keys on a ReviewCycleNodeResult object instead of the node, version and node result
     * id used by the five-argument get.
     */
    public ReviewCyclePositionResult get(Realm realm, ReviewCycleNodeResult reviewCycleNodeResult, ProjectParticipation pp);

    public OEBBComment save(OEBBComment comment);

    public List getAllOEBBComments(ReviewCycleNodeResult destNodeResult, ReviewCycleNodeResult nodeResult);

    /**
     * This getAllUnsigned takes no key, unlike its two overloads, which take either a parent
     * result or a realm with node, version and participation.
     */
    public List getAllUnsigned();

    public List getAllCommentingUnsignedEmpty(Integer forDocVersionId, Integer forReviewCycleNodeId);

    public List getAllCommentingForResult(Integer resultId);

    /**
     * Takes two Date bounds, from before to, in the same order as getAllFinishedWithinTime in
     * ReviewCycleNodeResultDAO.
     */
    public List getAllSignedWithinTime(Date from, Date to);

    public List getAllCommentResultsOfNodeResult(Integer nodeResultId);

    public List getAllPositionResultsOfSubProject(Integer subProjectId);

    /**
     * statusValue is a primitive int, so passing a null Integer throws NullPointerException on unboxing
     * at the call site.
     */
    public ReviewCyclePositionResult getLastByOptionValue(Integer docVersionId, int statusValue);

    public ReviewCyclePositionResult getLatestPositionResultOfDocumentVersion(Integer documentVersionId);

    /**
     * nodeResultId and overridingProjectParticipantId are both Integer, so swapping them still
     * compiles.
     */
    public ReviewCyclePositionResult getUnsignedOverridingReviewCyclePositionResult(
            ReviewCyclePositionRelease release, DocumentVersion documentVersion, Integer nodeResultId, Integer overridingProjectParticipantId);

    /**
     * Returns a typed List<OEBBComment>, unlike getAllOEBBComments, which returns an untyped List
     * and capitalises the name differently.
     */
    public List<OEBBComment> getAllOebbCommentsForSubProject(Integer subProjectId);
}
