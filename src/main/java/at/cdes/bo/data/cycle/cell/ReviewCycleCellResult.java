package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Holds the result information for a review cycle cell instance. 
 * Determines whether the review cycle cell instance is finished or not
 * and the corresponding result option.
 */
public interface ReviewCycleCellResult extends CdesDataObject {

	/**
	 * Gets true if the review cycle cell instance is finished or false if it is in process.
	 * @return the finished
	 */
	public boolean isFinished();

	/**
	 * Gets the node result for a specific node id.
	 * 
	 * @param nodeId The node id for which a corresponding node result should be returned.
	 * 
	 * @return The node result related with the nodeId.
	 */
	public abstract ReviewCycleNodeResult getNodeResult(Integer nodeId);
	
	/**
	 * Gets the node result for a specific node position.
	 * 
	 * @param position The node position of the node for which a 
	 * corresponding node result should be returned.
	 * 
	 * @return The node result related with the position.
	 */
	public abstract ReviewCycleNodeResult getNodeResultByPosition(int position);

	/**
	 * Gets the review cycle cell the review cycle result is related with.
	 * @return The related review cycle cell.
	 */
	public abstract ReviewCycleCell getReviewCycleCell();

	/**
	 * Gets the review cycle node results contained in this review cycle cell result.
	 * @return Returns the reviewCycleNodeResults.
	 */
	public abstract Map getReviewCycleNodeResults();

	/**
	 * Gets the review cycle result option for the result status. 
	 * @return Returns the reviewCycleResultOption.
	 */
	public abstract ReviewCycleResultOption getReviewCycleResultOption();

	/**
	 * Gets the document version the review cycle result is related with.
	 * @return Returns the documentVersion.
	 */
	public abstract DocumentVersion getDocumentVersion();

	/**
	 * Returns the arrival date of the document to this review cycle cell.
	 * @return Returns the documentArrivalDate.
	 */
	public abstract Date getDocumentArrivalDate();

	/**
	 * Sets the arrival date of the document to this review cycle cell.
	 * @param documentArrivalDate The documentArrivalDate to set.
	 */
	public abstract void setDocumentArrivalDate(Date documentArrivalDate);

	/**
	 * Returns the date when the document was send from this review cycle cell to another cell.
	 * @return Returns the documentDepartureDate.
	 */
	public abstract Date getDocumentDepartureDate();

	/**
	 * Sets the date when the document was send from this review cycle cell to another cell.
	 * @param documentDepartureDate The documentDepartureDate to set.
	 */
	public abstract void setDocumentDepartureDate(Date documentDepartureDate);

	/**
	 * Sets true if the review cycle cell instance is finished or false if it is in process.
	 * @param finished the finished to set
	 */
	public abstract void setFinished(boolean finished);

	/**
	 * Sets the review cycle cell the review cycle result is related with.
	 * @param reviewCycleCell The reviewCycleCell to set.
	 */
	public abstract void setReviewCycleCell(ReviewCycleCell reviewCycleCell);

	/**
	 * Sets the review cycle result option for the result status. 
	 * @param reviewCycleResultOption The reviewCycleResultOption to set.
	 */
	public abstract void setReviewCycleResultOption(
			ReviewCycleResultOption reviewCycleResultOption);

	/**
	 * Sets the document version the review cycle result is related with.
	 * @param documentVersion The doocumentVersion to set.
	 */
	public abstract void setDocumentVersion(DocumentVersion documentVersion);

	/**
	 * Sets the cell to which the document with this definite document version has gone to.
	 * This can also be the same cell that this result is from, but the document status has changed
	 * somehow.
	 * @param destinationCell The cell where this document with this definite document version has gone to.
	 */
	public abstract void setNextReviewCycleCell(ReviewCycleCell destinationCell);
	
	/**
	 * Gets the cell which was the previous cell out of which this document transported.
	 */
	public abstract ReviewCycleCell getPreviousReviewCycleCell();
	
	/**
	 * Sets the cell which was the previous cell out of which this document transported.
	 * @param previousReviewCycleCell
	 */
	public abstract void setPreviousReviewCycleCell(ReviewCycleCell previousReviewCycleCell);
	
	/**
	 * Returns the ReviewCycleCell that this document has ben transported to.
	 * This is null if this document is still in the current cell.
	 * @return The next review cycle cell, or null if document is still in current cell.
	 */
	public abstract ReviewCycleCell getNextReviewCycleCell();
	
	/**
	 * Returns a collection of all ReviewCycleNodeResults for this cell result,
	 * sorted by position.
	 * @param uniqueResults true, if a ReviewCycleNodeResult should only be returned once.
	 * If true, then only the result with the latest DocumentArrivalTime will be
	 * returned, not the other ones. 
	 * @return Collection of ReviewCycleNodeResults that are part of this CellResult, sorted
	 * by position. 
	 */
	public Collection<ReviewCycleNodeResult> getReviewCycleNodeResultsSortedByPosition(boolean uniqueResults);
	
	/**
	 * Setter
	 * @param reviewCycleNodeResults
	 */
	public abstract void setReviewCycleNodeResults(Map reviewCycleNodeResults);

	/**
	 * Gets the node result with the highest position.
	 * @return the last node result, or null if there are none
	 */
	public abstract ReviewCycleNodeResult getLastReviewCycleNodeResult();
}
