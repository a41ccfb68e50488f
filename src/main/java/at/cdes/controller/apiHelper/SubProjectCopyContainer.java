/*
 * Holds one Integer-to-Integer HashMap per kind of record, plus one list of Integer ids, all
 * created empty by the constructor. Callers fill and read these collections through the getters,
 * which hand out the live instances rather than copies. Entries added by one caller are therefore
 * seen by every later caller holding the same container. There are no setters, so each collection
 * reference stays fixed for the container's lifetime.
 */
package at.cdes.controller.apiHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Carries no logic of its own; the meaning of keys and values is set by the code that fills the
 * maps.
 */
public class SubProjectCopyContainer {

	/**
	 * Each map below is initialised once in the constructor and never reassigned, so no getter
	 * returns null.
	 */
	private HashMap<Integer, Integer> objectImplIds ;
	private HashMap<Integer, Integer> objectPlannerImplIds ;
	private HashMap<Integer, Integer> objectPlannerPositionImplIds ;
	private HashMap<Integer, Integer> documentImplIds ;
	private HashMap<Integer, Integer> documentVersionIds ;
	private HashMap<Integer, Integer> documentVersionsWithRevisionsIds ;
	private HashMap<Integer, Integer> cellResultIds ;
	private HashMap<Integer, Integer> nodeResultIds ;
	private HashMap<Integer, Integer> positionResultIds ;
	private HashMap<Integer, Integer> positionResultsWithReferencedPositionResultsIds ;
	private HashMap<Integer, Integer> objectListReleaseIds ;
	private HashMap<Integer, Integer> documentListReleaseIds ;
	private HashMap<Integer, Integer> objectPlannerReleaseIds ;
	private HashMap<Integer, Integer> reviewCycleEntryResultIds ;
	private HashMap<Integer, Integer> attachmentIds ;
	private HashMap<Integer, Integer> orderItemIds ;
	private HashMap<Integer, Integer> reviewCycleInstanceImplIds ;
	
	/**
	 * A HashMap keeps one value per key, so putting a key that is already present replaces the
	 * earlier value.
	 */
	private HashMap<Integer, Integer> reviewCycleCellInstanceImplIds ;
	private HashMap<Integer, Integer> reviewCycleNodeInstanceImplIds ;
	private HashMap<Integer, Integer> reviewCycleNodePositionImplIds ;
	private HashMap<Integer, Integer> reviewCycleNodePositionReleaseIds ;
	private HashMap<Integer, Integer> reviewCycleInstanceReleaseIds ;
	
	/**
	 * Looking up a key that was never added returns null, which callers must handle before
	 * unboxing to int.
	 */
	private HashMap<Integer, Integer> originalDocumentOrderIds ;
	private HashMap<Integer, Integer> originalDocumentOrderOrderStepIds ;
	private HashMap<Integer, Integer> attachedReviewCyclePositoinIds ;
	
	/**
	 * Unlike the maps, this is a list that keeps duplicates and insertion order.
	 */
	private ArrayList<Integer> inconsistentNotCopiedReviewCyclePositionResults;
	
	
	/**
	 * Builds every collection up front so callers can add entries without null checks.
	 */
	public SubProjectCopyContainer() {
		objectImplIds = new HashMap<Integer, Integer>();
		objectPlannerImplIds = new HashMap<Integer, Integer>();
		objectPlannerPositionImplIds = new HashMap<Integer, Integer>();
		documentImplIds = new HashMap<Integer, Integer>();
		documentVersionIds = new HashMap<Integer, Integer>();
		documentVersionsWithRevisionsIds  = new HashMap<Integer, Integer>();
		cellResultIds = new HashMap<Integer, Integer>();
		nodeResultIds = new HashMap<Integer, Integer>();
		positionResultIds = new HashMap<Integer, Integer>();
		positionResultsWithReferencedPositionResultsIds = new HashMap<Integer, Integer>();
		objectListReleaseIds = new HashMap<Integer, Integer>();
		documentListReleaseIds = new HashMap<Integer, Integer>();
		objectPlannerReleaseIds = new HashMap<Integer, Integer>();
		reviewCycleEntryResultIds = new HashMap<Integer, Integer>();
		attachmentIds = new HashMap<Integer, Integer>();
		orderItemIds = new HashMap<Integer, Integer>();
		reviewCycleInstanceImplIds = new HashMap<Integer, Integer>();
		reviewCycleCellInstanceImplIds = new HashMap<Integer, Integer>();
		reviewCycleNodeInstanceImplIds = new HashMap<Integer, Integer>();
		reviewCycleNodePositionImplIds =  new HashMap<Integer, Integer>();
		reviewCycleNodePositionReleaseIds = new HashMap<Integer, Integer>();
		reviewCycleInstanceReleaseIds = new HashMap<Integer, Integer>();
		originalDocumentOrderIds = new HashMap<Integer, Integer>();
		originalDocumentOrderOrderStepIds = new HashMap<Integer, Integer>();
		attachedReviewCyclePositoinIds = new HashMap<Integer, Integer>();
		
		// Created last, but it does not depend on the maps, so the order of these assignments does
		// not matter.
		inconsistentNotCopiedReviewCyclePositionResults = new ArrayList<Integer>();
	}

	/**
	 * Returns the live map, not a copy: puts and removes by the caller change this container's
	 * state.
	 */
	public HashMap<Integer, Integer> getObjectImplIds() {
		return objectImplIds;
	}

	public HashMap<Integer, Integer> getObjectPlannerImplIds() {
		return objectPlannerImplIds;
	}

	public HashMap<Integer, Integer> getObjectPlannerPositionImplIds() {
		return objectPlannerPositionImplIds;
	}

	public HashMap<Integer, Integer> getDocumentImplIds() {
		return documentImplIds;
	}

	public HashMap<Integer, Integer> getDocumentVersionIds() {
		return documentVersionIds;
	}

	/**
	 * Separate from getDocumentVersionIds: the two maps are distinct instances, so an entry in one
	 * is not visible in the other.
	 */
	public HashMap<Integer, Integer> getDocumentVersionsWithRevisionsIds() {
		return documentVersionsWithRevisionsIds;
	}

	public HashMap<Integer, Integer> getCellResultIds() {
		return cellResultIds;
	}

	public HashMap<Integer, Integer> getNodeResultIds() {
		return nodeResultIds;
	}

	public HashMap<Integer, Integer> getPositionResultIds() {
		return positionResultIds;
	}

	/**
	 * Values are boxed Integer objects, so compare retrieved ids with equals rather than ==, which
	 * only matches cached small values.
	 */
	public HashMap<Integer, Integer> getPositionResultsWithReferencedPositionResultsIds() {
		return positionResultsWithReferencedPositionResultsIds;
	}

	public HashMap<Integer, Integer> getObjectListReleaseIds() {
		return objectListReleaseIds;
	}

	public HashMap<Integer, Integer> getDocumentListReleaseIds() {
		return documentListReleaseIds;
	}

	public HashMap<Integer, Integer> getObjectPlannerReleaseIds() {
		return objectPlannerReleaseIds;
	}

	public HashMap<Integer, Integer> getReviewCycleEntryResultIds() {
		return reviewCycleEntryResultIds;
	}

	public HashMap<Integer, Integer> getAttachmentIds() {
		return attachmentIds;
	}

	public HashMap<Integer, Integer> getOrderItemIds() {
		return orderItemIds;
	}

	/**
	 * Like the other getters, repeated calls return the same instance, so a reference fetched
	 * early stays current.
	 */
	public HashMap<Integer, Integer> getReviewCycleInstanceImplIds() {
		return reviewCycleInstanceImplIds;
	}

	public HashMap<Integer, Integer> getReviewCycleCellInstanceImplIds() {
		return reviewCycleCellInstanceImplIds;
	}

	public HashMap<Integer, Integer> getReviewCycleNodeInstanceImplIds() {
		return reviewCycleNodeInstanceImplIds;
	}

	public HashMap<Integer, Integer> getReviewCycleNodePositionImplIds() {
		return reviewCycleNodePositionImplIds;
	}

	public HashMap<Integer, Integer> getReviewCycleNodePositionReleaseIds() {
		return reviewCycleNodePositionReleaseIds;
	}

	public HashMap<Integer, Integer> getReviewCycleInstanceReleaseIds() {
		return reviewCycleInstanceReleaseIds;
	}

	public HashMap<Integer, Integer> getOriginalDocumentOrderIds() {
		return originalDocumentOrderIds;
	}

	public HashMap<Integer, Integer> getOriginalDocumentOrderOrderStepIds() {
		return originalDocumentOrderOrderStepIds;
	}

	public HashMap<Integer, Integer> getAttachedReviewCyclePositoinIds() {
		return attachedReviewCyclePositoinIds;
	}

	/**
	 * Returns the live list; callers append to it directly, and an empty list means nothing was
	 * added.
	 */
	public ArrayList<Integer> getInconsistentNotCopiedReviewCyclePositionResults() {
		return inconsistentNotCopiedReviewCyclePositionResults;
	}
	
}
