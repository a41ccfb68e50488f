package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.cycle.ReviewCycleNodeResultPositionComparator;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.SubProject;
import at.cdes.util.TapestryI18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds the result information for a review cycle cell instance. 
 * Determines whether the review cycle cell instance is finished or not
 * and the corresponding result option.
 */
public class ReviewCycleCellResultImpl implements ReviewCycleCellResult {
	
	static final long serialVersionUID = 1;
	/**
	 * Used only to warn about duplicated node results.
	 */
	static Logger logger = Logger.getLogger(ReviewCycleCellResultImpl.class);

	
	/** Flag indicating if a review cycle cell instance is finished or not.*/
	private boolean finished;

	/** The id. */
	private Integer id;
	
	/** The review cycle result option related with this review cycle cell result. */
	private ReviewCycleResultOption reviewCycleResultOption;
	
	/** The arrival time of the document version for this review cycle cell instance. */
	private Date documentArrivalDate;
	
	/** The departure time of the document version to the next review cycle cell instance. */
	private Date documentDepartureDate;
	
	/** The review cycle node instance results contained in this review cycle cell result. (ReviewCycleNodeInstance -> ReviewCycleNodeInstanceResult)*/
	private Map reviewCycleNodeResults;
	
	/** The review cycle cell related with this review cycle cell result. */
	private ReviewCycleCell reviewCycleCell;	
	
	/** The ReviewCycleCell that this document transported to.*/
	private ReviewCycleCell nextReviewCycleCell;
	
	/** The ReviewCycleCell that this document came from*/
	private ReviewCycleCell previousReviewCycleCell;
	
	/** The document version related with this review cycle cell instance result. */
	private DocumentVersion documentVersion;
	
	/**
	 * Gets the node result for a specific node id.
	 * 
	 * @param nodeId The node id for which a corresponding node result should be returned.
	 * 
	 * @return The node result related with the nodeId.
	 */
	public ReviewCycleNodeResult getNodeResult(Integer nodeId) {
		// fast searching can be done with a map if necessary
		Map m = getReviewCycleNodeResults();
		// Returns null for a null or empty map, a null nodeId, or no match. Map keys are not used,
		// and results whose node id is null never match.
		if((m == null) || (m.isEmpty()))	return(null);
		if(nodeId == null)	return(null);
		Iterator it = m.values().iterator();
		while(it.hasNext()) {
			ReviewCycleNodeResult res = (ReviewCycleNodeResult) it.next();
			if((res.getReviewCycleNode().getId() != null) && 
					(res.getReviewCycleNode().getId().equals(nodeId)))	return(res);
		}
		return(null);
	}
	
	public ReviewCycleNodeResult getNodeResultByPosition(int position) {
		// fast searching can be done with a map if necessary
		Map m = getReviewCycleNodeResults();
		if((m == null) || (m.isEmpty()))	return(null);
		// Positions start at 1, so zero and negative positions return null without searching.
		if(position <= 0)	return(null);
		Iterator it = m.values().iterator();
		while(it.hasNext()) {
			ReviewCycleNodeResult res = (ReviewCycleNodeResult) it.next();
			// The first matching value in map iteration order is returned.
			if((res.getReviewCycleNode().getPosition().intValue() == position))
				return(res);
		}
		return(null);
	}
	
	/**
	 * Returns the arrival date of the document to this review cycle cell.
	 * @return Returns the documentArrivalDate.
	 */
	public Date getDocumentArrivalDate() {
		return documentArrivalDate;
	}

	/**
	 * Sets the arrival date of the document to this review cycle cell.
	 * @param documentArrivalDate The documentArrivalDate to set.
	 */
	public void setDocumentArrivalDate(Date documentArrivalDate) {
		this.documentArrivalDate = documentArrivalDate;
	}

	/**
	 * Returns the date when the document was send from this review cycle cell to another cell.
	 * @return Returns the documentDepartureDate.
	 */
	public Date getDocumentDepartureDate() {
		return documentDepartureDate;
	}

	/**
	 * Sets the date when the document was send from this review cycle cell to another cell.
	 * @param documentDepartureDate The documentDepartureDate to set.
	 */
	public void setDocumentDepartureDate(Date documentDepartureDate) {
		this.documentDepartureDate = documentDepartureDate;
	}

	/**
	 * Gets true if the review cycle cell instance is finished or false if it is in process.
	 * @return the finished
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Sets true if the review cycle cell instance is finished or false if it is in process.
	 * @param finished the finished to set
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 * 
	 * @param id the new id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Gets the review cycle cell the review cycle cell result is related with.
	 * @return the reviewCycleCell
	 */
	public ReviewCycleCell getReviewCycleCell() {
		return reviewCycleCell;
	}

	/**
	 * Sets the review cycle cell the review cycle cell result is related with.
	 * @param reviewCycleCell the reviewCycleCell to set
	 */
	public void setReviewCycleCell(ReviewCycleCell reviewCycleCell) {
		this.reviewCycleCell = reviewCycleCell;
	}

	/**
	 * Gets the review cycle result option for the result status. 
	 * @return Returns the reviewCycleResultOption.
	 */
	public ReviewCycleResultOption getReviewCycleResultOption() {
		return reviewCycleResultOption;
	}

	/**
	 * Sets the review cycle result option for the result status. 
	 * @param reviewCycleResultOption The reviewCycleResultOption to set.
	 */
	public void setReviewCycleResultOption(
			ReviewCycleResultOption reviewCycleResultOption) {
		this.reviewCycleResultOption = reviewCycleResultOption;
	}

	/**
	 * Gets the review cycle node instance results contained in this review 
	 * cycle cell instance result. 
	 * (ReviewCycleNodeInstance -> ReviewCycleNodeInstanceResult)
	 * @return Returns the reviewCycleNodeResults.
	 */
	public Map getReviewCycleNodeResults() {
		return reviewCycleNodeResults;
	}
	
	/**
	 * Sets the review cycle node instance results contained in this
	 * review cycle cell instance result.
	 * 
	 * @param reviewCycleNodeResults The reviewCycleNodeResults to set.
	 */
	public void setReviewCycleNodeResults(Map reviewCycleNodeResults) {
		this.reviewCycleNodeResults = reviewCycleNodeResults;
	}

	/**
	 * Gets the document version the review cycle cell result is related with.
	 * @return Returns the documentVersion.
	 */
	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	/**
	 * Sets the document version the review cycle cell result is related with.
	 * @param documentVersion The doocumentVersion to set.
	 */
	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	/* @see ReviewCycleCellResult#setNextReviewCycleCell(ReviewCycleCell) */
	public void setNextReviewCycleCell(ReviewCycleCell destinationCell) {
		this.nextReviewCycleCell = destinationCell;
	}

	/* @see ReviewCycleCellResult#getPreviousReviewCycleCell() */
	public ReviewCycleCell getPreviousReviewCycleCell() {
		return previousReviewCycleCell;
	}

	/* @see ReviewCycleCellResult#setPreviousReviewCycleCell(ReviewCycleCell) */
	public void setPreviousReviewCycleCell(ReviewCycleCell previousReviewCycleCell) {
		this.previousReviewCycleCell = previousReviewCycleCell;
	}
	
	/* @see ReviewCycleCellResult#getNextReviewCycleCell() */
	public ReviewCycleCell getNextReviewCycleCell() {
		return nextReviewCycleCell;
	}

	/* @see ReviewCycleCellResult#getReviewCycleNodeResultsSortedByPosition(boolean) */
	public Collection<ReviewCycleNodeResult> getReviewCycleNodeResultsSortedByPosition(boolean resultUnique) {
		// The sort works on a copy, so the map keeps its contents. The map must be set, since
		// values() is called on it directly.
		List<ReviewCycleNodeResult> results = new ArrayList<ReviewCycleNodeResult>();
		results.addAll(getReviewCycleNodeResults().values());
		Collections.sort(results, new ReviewCycleNodeResultPositionComparator());
		
		// Without uniqueness every result is returned, including several for the same node.
		if(resultUnique == false){
			return results;
		} else {
			//remove earlier duplicated results
			HashMap<Integer, ReviewCycleNodeResult> resultsToRemove = new HashMap<Integer, ReviewCycleNodeResult>();
			// Compares every pair of results that belong to the same node but have different ids,
			// and marks the one with the earlier arrival date (on equal dates the lower id) for
			// removal. Example: ids 7 and 9 for node 4, arriving Monday and Tuesday, keep 9 and
			// drop 7. Keying the marks by id
			// records each result at most once, even though every pair is visited in both orders.
			for (ReviewCycleNodeResult res : results) {
				for (ReviewCycleNodeResult res1 : results) {
					if((!res.getId().equals(res1.getId())) &&
					   (res.getReviewCycleNode().getId().equals(res1.getReviewCycleNode().getId()))){
						//check arrivalDate
						if(res.getDocumentArrivalDate().after(res1.getDocumentArrivalDate())){
							resultsToRemove.put(res1.getId(), res1);
						} else if(res.getDocumentArrivalDate().before(res1.getDocumentArrivalDate()) ||
								res.getId().compareTo(res1.getId()) < 0){
							resultsToRemove.put(res.getId(), res);
						}
					}	
				}
			}
			
			if (resultsToRemove.size() > 0){
				Collection<ReviewCycleNodeResult> deleteResults = resultsToRemove.values();
				for (ReviewCycleNodeResult deleteResult : deleteResults) {
					// The warning walks from the document version up through document, subproject,
					// project and network, so each removed result needs that whole chain to be
					// set.
					DocumentVersion docVersion = deleteResult.getDocumentVersion();
					SubProject sp = docVersion.getDocument().getObjectPlanner().getObject().getObjectList().getSubProject();
					logger.warn("Duplicated ReviewCycleNodeResult found: " +
							"id=["+deleteResult.getId()+"] "+
							"nodeId=["+deleteResult.getReviewCycleNode().getId()+"] " +
							"nodeName=["+TapestryI18nHelper.getLocalizedString(deleteResult.getReviewCycleNode().getName())+"] " +
							"documentVersionId=["+deleteResult.getDocumentVersion().getId()+"] " +
							"documentName=["+deleteResult.getDocumentVersion().getDocument().getName()+"] " +
							"subProject=["+sp.getCode()+" "+sp.getName()+" ("+sp.getId()+")] " +
							"project=["+sp.getProject().getCode()+" "+sp.getProject().getName()+" ("+sp.getProject().getId()+")] " +
							"network=["+sp.getProject().getNetwork().getName()+" ("+sp.getProject().getNetwork().getId()+")]");
					
					// Removal happens on the sorted list only; the map keeps all results.
					results.remove(deleteResult);
				}
			}
			return results;
		}
	}
	
	public ReviewCycleNodeResult getLastReviewCycleNodeResult() {
		// A null or empty map gives null.
		if((getReviewCycleNodeResults() != null) && (!getReviewCycleNodeResults().isEmpty())) {
			List<ReviewCycleNodeResult> ret = new ArrayList<ReviewCycleNodeResult>(getReviewCycleNodeResults().size());
			ret.addAll(getReviewCycleNodeResults().values());
			Collections.sort(ret, new ReviewCycleNodeResultPositionComparator());
			// The last element after sorting with ReviewCycleNodeResultPositionComparator is taken
			// as the result with the highest position.
			return(ret.get(ret.size() - 1));
		}
		return(null);
	}

	/* @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		// Built from the id alone, in line with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}
	
	/* @see java.lang.Object#equals(Object) */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any subclass instance with the same id compares equal, and two results whose ids are
		// both null are equal too.
		if (!ReviewCycleCellResultImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleCellResultImpl other = (ReviewCycleCellResultImpl) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
