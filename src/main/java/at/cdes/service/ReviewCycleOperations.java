/*
 * Declares the service contract for review cycle data: position types, cycles and their cells,
 * instances and cell instances, realms and realm templates, releases, nodes and their listeners,
 * comment types, result options, and a group of methods on types from the at.cdes.oldGwtDto
 * package. Lookups are keyed by Integer ids. Many collection arguments and results are raw Lists,
 * so their element types are not checked at compile time. Several update methods take the edited
 * object plus separate lists of additions and deletions rather than one complete list.
 */
package at.cdes.service;

import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleCommentType;
import at.cdes.bo.data.cycle.ReviewCycleInstanceImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeInstanceListener;
import at.cdes.bo.data.cycle.node.listener.ReviewCycleNodeListener;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.lang.Pair;

/**
 * The operations to create and maintain review cycles
 * 
 */
public interface ReviewCycleOperations {

	/**
	 * Returns a raw List, so callers must cast its elements; the same holds for the other raw List
	 * results in this interface.
	 */
	List getPositionTypes();
	ReviewCyclePositionType getReviewCyclePositionType( Integer id );
	/**
	 * realms is a raw List passed beside the type; insertReviewCycleCommentType has the same
	 * object-plus-list shape.
	 */
	ReviewCyclePositionType insertReviewCyclePositionType( ReviewCyclePositionType type, List realms );
	/**
	 * realms and deletedKeys are both raw Lists, so passing them in the wrong order still
	 * compiles.
	 */
	ReviewCyclePositionType updateReviewCyclePositionType( ReviewCyclePositionType type, List realms, List deletedKeys );
	void deleteReviewCyclePositionType( Integer id );

	List getReviewCycles();
	ReviewCycle getReviewCycle( Integer id );
	/**
	 * Has the same Integer-in, ReviewCycle-out shape as getReviewCycle, so the compiler cannot
	 * tell the two apart at a call site.
	 */
	ReviewCycle checkReviewCycle( Integer id );
	/**
	 * networksToAdd and networksToRemove are both List<Integer>, so swapping them compiles;
	 * updateReviewCycle takes exactly the same parameter list.
	 */
	ReviewCycle insertReviewCycle( ReviewCycle cycle, List<Integer> networksToAdd, List<Integer> networksToRemove,
			DocumentNumberVersionPart docNumberVersionPart );
	ReviewCycle updateReviewCycle( ReviewCycle cycle, List<Integer> networksToAdd, List<Integer> networksToRemove,
			DocumentNumberVersionPart docNumberVersionPart );

	ReviewCycleCell getReviewCycleCell( Integer id );
	/**
	 * Takes the id of the owning review cycle, not a cell id as getReviewCycleCell does.
	 */
	List getReviewCycleCells( Integer reviewCycleId );
	/**
	 * Unlike updateReviewCycleCell, the insert takes the review cycle id and only lists of nodes,
	 * free nodes and connections to insert.
	 */
	ReviewCycleCell insertReviewCycleCell( ReviewCycleCell cell, Integer reviewCycleId,
			List inserts, List freeInserts, List connectionInserts );
	/**
	 * Six raw Lists follow the cell in this fixed order: updates, deletes, freeInserts,
	 * freeDeletes, connectionUpdates, connectionDeletes. Any permutation still compiles, so call
	 * sites must match it.
	 */
	ReviewCycleCell updateReviewCycleCell( ReviewCycleCell cell, List updates, List deletes,
			List freeInserts, List freeDeletes, List connectionUpdates, List connectionDeletes );

	/**
	 * Unlike the single-instance lookup, this takes a Locale and returns a raw List.
	 */
	List getReviewCycleInstances( Integer subProjectId, Locale locale );
	/**
	 * checkProjectsAllowedFinalReviewCycleCell is also the trailing flag of
	 * getReleasedReviewCycleInstance.
	 */
	ReviewCycleInstanceImpl getReviewCycleInstance( Integer reviewCycleInstanceId, boolean checkProjectsAllowedFinalReviewCycleCell );
	ReviewCycleInstanceImpl insertReviewCycleInstance( ReviewCycleInstanceImpl instance, Integer subProjectId );
	ReviewCycleInstanceImpl updateReviewCycleInstance( ReviewCycleInstanceImpl instance, Integer subProjectId );

	ReviewCycleCellInstanceImpl getReviewCycleCellInstance( Integer cellId );
	/**
	 * nodesToAdd and freeNodes are raw Lists in that order, as in updateReviewCycleCellInstance.
	 */
	ReviewCycleCellInstanceImpl insertReviewCycleCellInstance( ReviewCycleCellInstanceImpl cellInstance,
			List nodesToAdd, List freeNodes );
	ReviewCycleCellInstanceImpl updateReviewCycleCellInstance( ReviewCycleCellInstanceImpl cellInstance,
			List nodesToAdd, List freeNodes );

	List getProjectRealms(Integer projectId);
	void deleteProjectRealm(Realm realm);
	/**
	 * getProjectRealmsForType and getValidProjectRealms both take projectId before typeId, while
	 * updateProjectRealms takes typeId first.
	 */
	List getProjectRealmsForType(Integer projectId, Integer typeId);
	List getValidProjectRealms(Integer projectId, Integer typeId);

	ReviewCycleInstanceRelease updateReviewCycleInstanceRelease( ReviewCycleInstanceRelease release );
	/**
	 * Takes a raw List of releases plus the ReleasedObjectList and returns another raw List;
	 * getAllReleased takes the same ReleasedObjectList type but returns a typed
	 * List<ReviewCycleInstanceRelease>.
	 */
	List releaseReviewCycleInstances(
		List releases, ReleasedObjectList objectList);
	/**
	 * releasedObjectListId comes first and reviewCycleInstanceImplId second; both are Integer, so
	 * reversing them compiles.
	 */
	ReviewCycleInstanceRelease getReleased( Integer releasedObjectListId, Integer reviewCycleInstanceImplId );
	List createReleasable( Integer subProjectId );

	ReviewCycleNode getReviewCycleNode(Integer id);
	List<ReviewCycleNode> getReviewCycleNodesByPositionType(Integer id);
	ReviewCycleInstanceImpl copyReviewCycleInstance( Integer reviewCycleInstanceId );
	/**
	 * Unlike updateRealmTemplates, this takes ownerProjectId between typeId and the add and remove
	 * lists.
	 */
	void updateProjectRealms(
		Integer typeId, Integer ownerProjectId, List realmsToAdd, List realmsToRemove );
	/**
	 * Insert and delete of a cross comment connection take the same node and node2CommentId
	 * arguments, and both return a ReviewCycleNode.
	 */
	ReviewCycleNode insertReviewCycleNodeCrossCommentConnection( ReviewCycleNode reviewCycleNode, Integer node2CommentId );
	ReviewCycleNode deleteReviewCycleNodeCrossCommentConnection( ReviewCycleNode reviewCycleNode, Integer node2CommentId );
	void updateReviewCycleInstanceDurations( ReviewCycleInstanceImpl instance );

	/**
	 * The returned Pair holds two Integers whose order is fixed only by the implementation.
	 */
	Pair<Integer, Integer> calculateReviewCycleInstanceRemainingDurations( ReviewCycleNodeInstance rcni );

	ReviewCycleNodeInstanceListener insertAndUpdateReviewCycleNodeInstanceListener(
		ReviewCycleNodeInstanceListener listener );

	/**
	 * The legacy variant returns List<ProjectParticipation>; getProjectParticipations returns a
	 * raw List and adds showInvalidated as a sixth parameter.
	 */
	List<ProjectParticipation> getProjectParticipationsLegacy( Integer projectId, Integer roleTypeId,
		Locale locale, Integer subProjectId, boolean showMarkedForDeletion);
	List getProjectParticipations( Integer projectId, Integer roleTypeId, Locale locale,
		Integer subProjectId, boolean showMarkedForDeletion, boolean showInvalidated );
	ReviewCycleInstanceRelease getReleasedReviewCycleInstance( Integer id, boolean checkProjectsAllowedFinalReviewCycleCell);
	List getRealmsByType(Integer reviewCyclePositionTypeId, Integer projectId);
	/**
	 * Adds a Date to the (reviewCyclePositionTypeId, projectId) arguments of getRealmsByType.
	 */
	List getRealmsForObjectList( Integer reviewCyclePositionTypeId, Integer projectId, Date released );
	void deleteReviewCycleInstance( ReviewCycleInstanceImpl instance );

	List getRealms(Integer ownerProjectId);
	Realm getRealm(Integer id);

	List getReviewCycleCommentTypes();
	ReviewCycleCommentType insertReviewCycleCommentType(
		ReviewCycleCommentType commentType, List updates );
	/**
	 * Mirrors updateReviewCyclePositionType: the object, a raw List of updates, then a raw List of
	 * deletedKeys.
	 */
	ReviewCycleCommentType updateReviewCycleCommentType(
		ReviewCycleCommentType commentType, List updates, List deletedKeys );
	ReviewCycleCommentType getReviewCycleCommentType(Integer id);

	ReviewCycleNode updateReviewCycleNode(ReviewCycleNode reviewCycleNode);
	ReviewCycleNodeInstance getReviewCycleNodeInstance(Integer id);
	/**
	 * Unlike the raw Lists elsewhere, nodeListeners and deletedKeys are typed, so their element
	 * types are checked.
	 */
	ReviewCycleNode updateReviewCycleNodeListeners(
		ReviewCycleNode node, List<ReviewCycleNodeListener> nodeListeners, List<Integer> deletedKeys );
	/**
	 * The listener is addressed by id and the target node by newReviewCycleNodeId; isPreListener
	 * is the sole flag.
	 */
	ReviewCycleNodeListener moveReviewCycleNodeListener(
		Integer id, Integer newReviewCycleNodeId, boolean isPreListener );

	List getRealmTemplates(Integer typeId);
	void updateRealmTemplates( Integer typeId, List realmsToAdd, List realmsToRemove );
	
	/**
	* This operation cannot be undone and should be handled with care!
	*/
	void deleteReviewCycleCommentType(Integer commentTypeId);
	ReviewCycleResultOption getReviewCycleResultOption( Integer id );
	List<ReviewCycleResultOption> getReviewCycleResultOptionsOfNetwork(Integer networkId);
	void deleteReviewCycleResultOption(Integer resultOptionId);
	void deleteReviewCycle(ReviewCycle reviewCycle);
	/**
	 * listenerId comes before nodeInstanceId; getReviewCycleNodeInstanceListener takes just one
	 * id.
	 */
	ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListenerByInstance( Integer listenerId, Integer nodeInstanceId );
	ReviewCycleNodeInstanceListener getReviewCycleNodeInstanceListener( Integer id );
	ReviewCycleNodeListener getReviewCycleNodeListener( Integer id );
	boolean isRealmDeleteable(Realm realm);
	boolean isRealmWithNodePositions(Realm realm);
	boolean isRealmWithReleasedNodePositions(Realm realm);
	ReviewCyclePositionImpl getReviewCyclePosition(Integer id);
	/**
	 * Takes an old role id and a ProjectParticipation and returns typed positions, the same
	 * element type that deleteReviewCyclePosition accepts.
	 */
	List<ReviewCyclePositionImpl> checkInvolvedReviewCycleNodes(
			Integer oldRoleId, ProjectParticipation pp);
	void deleteReviewCyclePosition(List<ReviewCyclePositionImpl> rcpsToDelete);
	void updateInvalidateProjectRealm(Realm realm);
	void deleteReviewCyclePositionsByRealm(Realm realm);
	List<ReviewCycleInstanceRelease> getAllReleased(ReleasedObjectList objectList);
	void updateReviewCycleCellInstanceRelease(ReviewCycleCellInstanceRelease rccir);
	void insertDetachedCopyOfReviewCycleInstance(ObjectPlannerImpl targetPlanner);
	/**
	 * The destination comes first here, whereas the two insertCopy methods below take the source
	 * before the destination.
	 */
	void copyReviewCycleInstances(Integer destinationSubProjectId, List<Integer> reviewCycleInstanceIds, Integer personId);
	List<ReviewCycleCellInstanceImpl> getReviewCycleCellInstances(Integer instanceId);
	boolean isParticipationAssignedInReviewCycleInstance(Integer subProjectId,
			Integer projectParticipationId);
	boolean hasPositionSignaturesOnLabel(Integer reviewCycleCellInstanceReleaseId);
	void updateReviewCycleNetworks(Integer reviewCycleId, List<Integer> networkIds);
	ReviewCycleNodeInstanceRelease getLatestReviewCycleNodeInstanceRelease(Integer reviewCycleNodeInstanceImplId);
	/**
	 * Takes and returns a SubProjectCopyContainer, the same type taken and returned by
	 * insertCopiesOfTaskForSubProject in TaskOperations.
	 */
	SubProjectCopyContainer insertCopyOfReviewCycleInstancesWithSubElements(
			Integer sourceSubProjectId, Integer destinationSubProjectId, SubProjectCopyContainer subProjectCopyContainer);
	SubProjectCopyContainer insertCopyOfReleasedReviewCycleInstancesWithSubElements(
			ReleasedObjectList sourceObjectListRelease, ReleasedObjectList destObjectListRelease, SubProjectCopyContainer subProjectCopyContainer);
	boolean isReviewCycleInstanceAssigned(Integer id);
	boolean isReviewCycleInstanceWithUploads(Integer id);
	List<ReviewCycleInstanceImpl> getValidReviewCycleInstancesForAsbuiltSubproject(
			Integer sourceSubProjectId, boolean onlyAsBuiltReviewCycles);
	/**
	 * The methods from here to deleteWorkflowNodePositionResultOption use fully qualified
	 * at.cdes.oldGwtDto types, which are not imported.
	 */
	List<at.cdes.oldGwtDto.WorkflowTemplateDTO> getAllWorkflowTemplateDTOs();
	at.cdes.oldGwtDto.WorkflowNodeTemplateDTO getWorkflowNodeTemplateDTO(Integer id);
	List<at.cdes.oldGwtDto.WorkflowNodeTemplateDTO> getAllWorkflowNodeTemplateDTOs(Integer workflowTemplateId);
	List<at.cdes.oldGwtDto.WorkflowEntityStatusDTO> getAllWorkflowEntityStatusDTOs();
	List<at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO> getWorkflowNodePositionResultOptionDTOs(
			Integer workflowNodeTemplateId);
	/**
	 * Takes the template DTO together with a typed list of entity status DTOs.
	 */
	at.cdes.oldGwtDto.WorkflowTemplateDTO saveOrUpdateWorkflowTemplateDTO(
			at.cdes.oldGwtDto.WorkflowTemplateDTO dto,
			List<at.cdes.oldGwtDto.WorkflowEntityStatusDTO> entityStatusListDTO);
	at.cdes.oldGwtDto.WorkflowNodeTemplateDTO saveOrUpdateWorkflowNodeTemplateDTO(
			at.cdes.oldGwtDto.WorkflowNodeTemplateDTO dto);
	at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO saveOrUpdateWorkflowNodePositionResultOptionDTO(
			at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO dto);
	void deleteWorkflowEntityStatus(Integer workflowEntityStatusId);
	void deleteWorkflowTemplate(Integer workflowTemplateId);
	void deleteWorkflowNodeTemplate(Integer workflowNodeTemplateId);
	void deleteWorkflowActionListener(Integer workflowActionListenerId);
	void deleteWorkflowActionPrecondition(Integer workflowActionPreconditionId);
	void deleteWorkflowAction(Integer workflowActionId);
	void deleteWorkflowNodePositionResultOption(Integer workflowNodePositionResultOptionId);
	List<Label> getAssignedLabelsForSubProject(Integer subProjectId);

}
