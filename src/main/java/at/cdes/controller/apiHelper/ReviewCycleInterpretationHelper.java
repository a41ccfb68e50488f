package at.cdes.controller.apiHelper;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.service.exception.ReviewException;

import java.util.Calendar;

import org.clazzes.util.lang.Pair;

/**
 * Only the contract is declared here. Target dates come back as a Pair of Calendars. Skipping is
 * judged at three levels: a version already in a cycle, a document about to be uploaded (the
 * person may be null), and a bare node within a project. All three skip checks declare
 * ReviewException, so callers must handle that exception as well as the boolean result.
 */
public interface ReviewCycleInterpretationHelper {

	/**
	 * retrieves the target dates for a node result
	 * @param nodeResult
	 * @param nodeInstanceRelease
	 * @param project
	 * @return pair of target dates
	 */
	public abstract Pair<Calendar, Calendar> getTargetDatesForNodeResult(
			ReviewCycleNodeResult nodeResult,
			ReviewCycleNodeInstanceRelease nodeInstanceRelease,
			Project project);

	/**
	 * retrieves the target dates for the upload of a document
	 * @param document
	 * @param project
	 * @return pair of target dates
	 */
	public abstract Pair<Calendar, Calendar> getTargetDatesDocumentUpload(
			Document document, Project project);

	/**
	 * verifies whether the specified node can be skipped based on the specified
	 * skipping-rule or not.
	 */
	public abstract boolean verifyReviewCycleNodeSkippingRule(
			ReviewCycleNodeInstance nodeInstance,
			DocumentVersion documentVersion, OrganisationPerson person)
			throws ReviewException;

	/**
	 * verifies if the conditions for a node skipping have been fulfilled and
	 * the node thus can be skipped.
	 * 
	 * @param nodeInstance
	 *            ReviewCycleNodeInstance to be examined
	 * @param document
	 *            Document to be uploaded to this node
	 * @param person
	 *            the OrganizationPerson who tries the upload (may be null)
	 * @return If the node can be skipped or not
	 * @throws ReviewException
	 */
	public abstract boolean verifyReviewCycleNodeSkippingRuleForDocument(
			ReviewCycleNodeInstance nodeInstance, DocumentImpl document,
			OrganisationPerson person) throws ReviewException;

	/**
	 * verifies if the conditions for a node skipping have been fulfilled and
	 * the node thus can be skipped.
	 * 
	 * @param node
	 *            ReviewCycleNode to be examined
	 * @param project
	 *            Project associated with this node
	 * @return If the node can be skipped or not
	 * @throws ReviewException
	 */
	public abstract boolean verifyReviewCycleNodeSkippingRuleForProject(
			ReviewCycleNode node, Project project) throws ReviewException;

}
