package at.cdes.controller.actionhandler;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultDateComparator;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.DocumentVersionComparator;
import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.DocumentVersionDTO;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleCommentResultNodeDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeInstanceDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeResultDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.oldGwtDto.UploadResultDTO;
import at.cdes.oldGwtDto.VersionStatementDTO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReviewOperationsImpl implements ReviewOperations {
	
	private DocumentDAO documentDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	
	private TaskOperations taskOperations;
	private AttachmentOperations attachmentOperations;
	private ObjectOperations objectOperations;
	
	@Override
	public ReviewHistoryDTO getReviewHistoryDTO(Integer documentId, CDESContext pageContext) {
		DocumentImpl doc = this.documentDAO.get(documentId);
		// Sorting a copy leaves the document's own collection in its order.
		List<DocumentVersion> documentVersions = new ArrayList<DocumentVersion>(doc.getAllDocumentVersions());
		Collections.sort(documentVersions, new DocumentVersionComparator());
	    
		SubProject sp = doc.getDocumentList().getSubProject();
	    ReleasedObjectList objectList = sp.getActiveObjectList();
	    
	    ObjectPlannerImpl op = (ObjectPlannerImpl) doc.getObjectPlanner();
	    ReleasedObjectPlanner rop = this.objectOperations.getReleasedObjectPlannerFromList(op.getId(), objectList.getId());
	    // When the planner is not released in the active object list, the last release from an
	    // invalidated planner is used. Unfinished node results read their node instance from this
	    // planner, so it must not stay null if any exist.
	    if (rop == null) {
	    	rop = this.objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(op.getId(), sp.getId());
	    }
	    	    
	    ReviewHistoryDTO history = new ReviewHistoryDTO(pageContext);
	    List<DocumentVersionDTO> documentVersionDTOs = new ArrayList<DocumentVersionDTO>();
	    for (DocumentVersion dv : documentVersions) {
	    	boolean hasSignedRedlings = false;
	    	UploadResultDTO uploadResult = null;
	    	ReviewCycleCellConnectionResult cellConnectionResult = this.getReviewCycleCellConnectionResultByDocumentVersion(dv.getId());
	    	ReviewCycleEntryResult entryResult = null;
	    	// A cell connection result takes precedence; the entry result is looked up only when
	    	// there is none.
	    	if (cellConnectionResult == null) {
	    		entryResult = this.getReviewCycleEntryResultByDocumentVersion(dv.getId());
	    		uploadResult = CdesDTOHelper.getUploadResult(entryResult);
	    	} else {
	    		uploadResult = CdesDTOHelper.getUploadResult(cellConnectionResult);
	    	}
			List<VersionStatementDTO> versionStatementDTOs = new ArrayList<VersionStatementDTO>();
			// Statements come from the cell connection result if it has any. If it exists but has
			// none, entryResult is still null, so the version gets no statements.
			if (cellConnectionResult != null && cellConnectionResult.getStatements() != null && !cellConnectionResult.getStatements().isEmpty()) {
				Collection<ReviewCycleCellConnectionStatementResultImpl> statements = cellConnectionResult.getStatements().values();
				for (ReviewCycleCellConnectionStatementResultImpl statement : statements) {
					versionStatementDTOs.add(CdesDTOHelper.getVersionStatementDTO(statement));
				}
			} else if (entryResult != null && entryResult.getStatements() != null && !entryResult.getStatements().isEmpty()) {
				Collection<ReviewCycleEntryStatementResultImpl> statements = entryResult.getStatements().values();
				for (ReviewCycleEntryStatementResultImpl statement : statements) {
					versionStatementDTOs.add(CdesDTOHelper.getVersionStatementDTO(statement));
				}
			}
	    	List<ReviewCycleNodeResultDTO> nodeResultDTOs = new ArrayList<ReviewCycleNodeResultDTO>();
	    	ReviewCycleCellResult reviewCycleCellResult = this.getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId());
	    	List<ReviewCycleNodeResult> previousNodeResults = new ArrayList<ReviewCycleNodeResult>();
	    	List<ReviewCyclePositionResultDTO> invalidationResults = new ArrayList<ReviewCyclePositionResultDTO>();
	    	// previousNodeResults grows in this position-sorted order, so cross-comments are taken
	    	// only from nodes shown earlier in it.
	    	for (ReviewCycleNodeResult nodeResult : reviewCycleCellResult.getReviewCycleNodeResultsSortedByPosition(true)) {
	    		ReviewCycleNodeInstanceRelease rnir = null;
	    		List<ReviewCyclePosition> positions = new ArrayList<ReviewCyclePosition>();
	    		List<ReviewCyclePosition> emptyPositions = new ArrayList<ReviewCyclePosition>();
	    		
	    		// Finished nodes resolve their node instance through the object list that was
	    		// active when the document departed. Only unfinished nodes get relevant positions,
	    		// so a finished node never lists empty positions.
	    		if (nodeResult.isFinished()) {
		    		ObjectList nodeResultsObjectList = nodeResult.getActiveObjectListOfDocumentDeparture();
		    		ReleasedObjectPlanner nodeResultsRop = this.objectOperations.getReleasedObjectPlannerFromList(op.getId(), nodeResultsObjectList.getId());
		    		ReviewCycleInstanceRelease rel = (ReviewCycleInstanceRelease) nodeResultsRop.getReviewCycleInstance();
	    			rnir = this.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(), rel.getId());
	    		} else {
	    			ReviewCycleInstanceRelease rel = (ReviewCycleInstanceRelease) rop.getReviewCycleInstance();
	    			rnir = this.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(), rel.getId());
	    			positions = this.getReviewRelevantPositions(rnir, dv);
	    			// emptyPositions starts as a separate copy, so removing from it below does not
	    			// disturb the loop over positions.
	    			emptyPositions.addAll(positions);
	    		}
	    		
	    		// A node result is shown only if it has relevant positions or recorded position
	    		// results, or is an end node.
	    		if (!positions.isEmpty() || !nodeResult.getReviewCycleNodePositionResults().isEmpty() || nodeResult.getReviewCycleNode().isEndNode()) {
					List<ReviewCyclePositionResultDTO> positionResultDTOs = new ArrayList<ReviewCyclePositionResultDTO>();
		    		List<ReviewCyclePositionResultImpl> positionResults = new ArrayList<ReviewCyclePositionResultImpl>(nodeResult.getReviewCycleNodePositionResults().values());
					Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
		    		for (ReviewCyclePositionResultImpl positionResult : positionResults) {
						// Only signed results whose option value is above -9 count as position
						// results. Results with a value below -8 go to invalidationResults at line
						// 165, whether signed or not.
						if (positionResult.getSignature() != null && positionResult.getReviewCycleResultOption() != null && positionResult.getReviewCycleResultOption().getValue() > -9) {
							boolean isAttachedPositionResult = this.taskOperations.isAttachedReviewPositionResult(positionResult.getId());
							ReviewCyclePositionResultDTO positionResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(positionResult, isAttachedPositionResult);
	    					positionResultDTOs.add(positionResultDTO);
	    					// The break only leaves the attachment loop. One redlining delta on
	    					// any listed result marks the whole version.
	    					if (positionResult.getAttachments() != null && !positionResult.getAttachments().isEmpty()) {
	    						for (Iterator it = positionResult.getAttachments().values().iterator(); it.hasNext();) {
	    							Attachment attachment = (Attachment) it.next();
	    							if (attachment.isRedliningDelta()) {
	    				    			hasSignedRedlings = true;
	    				    			break;
	    							}
	    						}
	    					}
	    					// A result fills the first position with the same realm and
	    					// participation; that position is no longer reported as empty.
	    					for (ReviewCyclePosition position : positions) {
	    						if (positionResult.getRealm().getId().equals(position.getRealm().getId()) && 
	    							positionResult.getProjectParticipant().getParticipation().getId().equals(position.getProjectParticipation().getId())) {
	    							emptyPositions.remove(position);
	    							break;
	    						}
	    					}
	    				}
	    				if (positionResult.getReviewCycleResultOption() != null && positionResult.getReviewCycleResultOption().getValue() < -8) {
	    					ReviewCyclePositionResultDTO positionResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(positionResult, false);
	    					invalidationResults.add(positionResultDTO);
	    				}
		    		}
		    		
		    		List<ReviewCycleNodePositionDTO> emptyPositionDTOs = new ArrayList<ReviewCycleNodePositionDTO>();
	    			for (ReviewCyclePosition position : emptyPositions) {
	    				ReviewCycleNodePositionDTO nodePositionDTO = CdesDTOHelper.getReviewCycleNodePositionDTO((ReviewCyclePositionRelease) position, null, null);
	    				emptyPositionDTOs.add(nodePositionDTO);
	    			}
					List<ReviewCyclePositionResultDTO> commentResultDTOs = new ArrayList<ReviewCyclePositionResultDTO>();
	    			if (!previousNodeResults.isEmpty()) {
	    				// cross-comments of connected previous nodes are collected only for a result option other than -8, or for an end node
	    				if ((nodeResult.getReviewCycleResultOption() != null && nodeResult.getReviewCycleResultOption().getValue() != -8) || nodeResult.getReviewCycleNode().isEndNode()) {
	    					if (nodeResult.getReviewCycleNode().getNodeCrossCommentConnections() != null && !nodeResult.getReviewCycleNode().getNodeCrossCommentConnections().isEmpty()) {
	    						for (ReviewCycleNodeResult previousNodeResult : previousNodeResults) {
	    							if (nodeResult.getReviewCycleNode().getNodeCrossCommentConnections().containsKey(previousNodeResult.getReviewCycleNode().getId())) {
			    						List<ReviewCyclePositionResultImpl> commentResults = this.getReviewCyclePositionResults(previousNodeResult, nodeResult);
			    			    		boolean hasNonEmptyCommentResults = false;
			    						if (commentResults != null && !commentResults.isEmpty()) {
			    				    		List<ReviewCyclePositionResultImpl> commentResultsRemaining = new ArrayList<ReviewCyclePositionResultImpl>();
			    			    			for (ReviewCyclePositionResultImpl commentResult : commentResults) {
			    		    					// Comments from a connected previous node are
			    		    					// included only if at least one has a digest plus
			    		    					// text, a comment option or a redlining attachment.
			    		    					// All of that node's comment results are then added,
			    		    					// including empty ones.
			    		    					if (commentResult.getDigest() != null && ((commentResult.getComment() != null && !commentResult.getComment().isEmpty()) || commentResult.getReviewCycleCommentOption() != null || this.attachmentOperations.isRedliningAttachmentExistent(commentResult.getId()))) {
		   				    		    			hasNonEmptyCommentResults = true;
			    		    						break;
			    		    					}
			    						    }
			    						}
			    						if (hasNonEmptyCommentResults) {
				    			    		for (ReviewCyclePositionResultImpl commentResult : commentResults) {
	    			    						ReviewCyclePositionResultDTO commentResultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(commentResult, false);
	    			    						commentResultDTOs.add(commentResultDTO);
	    			    					}
	    			    				}
	    		    				}
	    	    				}
	    					}
	    				}
	    			}
	    			// Added after its own cross-comments are collected, so a node never compares
	    			// against itself. Nodes skipped at line 139 never become previous nodes.
	    			previousNodeResults.add(nodeResult);
		    		ReviewCycleNodeInstanceDTO nodeInstanceDTO = CdesDTOHelper.getReviewCycleNodeInstanceDTO(rnir, emptyPositionDTOs);
		    		ReviewCycleResultOptionDTO reviewCycleResultOptionDTO = CdesDTOHelper.getReviewCycleResultOptionDTO(nodeResult.getReviewCycleResultOption(), false, false);
			    	ReviewCycleNodeResultDTO reviewCycleNodeResultDTO = CdesDTOHelper.getReviewCycleNodeResultDTO(nodeResult, nodeInstanceDTO, positionResultDTOs, commentResultDTOs, emptyPositionDTOs, null, reviewCycleResultOptionDTO);
			    	nodeResultDTOs.add(reviewCycleNodeResultDTO);
		    	}
	    	}
	    	DocumentVersionDTO asBuiltReference = null;
	    	// Only the document's first version carries its as-built reference. That reference is
	    	// listed directly before the first version.
	    	if (dv.getAsBuiltReference() != null && dv.getDocument().getFirstDocumentVersion().getId().equals(dv.getId())) {
		    	asBuiltReference = CdesDTOHelper.getDocumentVersionDTO(dv.getAsBuiltReference(), null, null, true);
				UploadResultDTO asBuiltReferenceUploadResult = null;
		    	ReviewCycleCellConnectionResult asBuiltReferenceCellConnectionResult = this.getReviewCycleCellConnectionResultByDocumentVersion(asBuiltReference.getId());
		    	ReviewCycleEntryResult asBuiltReferenceEntryResult = null;
		    	if (asBuiltReferenceCellConnectionResult == null) {
		    		asBuiltReferenceEntryResult = this.getReviewCycleEntryResultByDocumentVersion(asBuiltReference.getId());
		    		asBuiltReferenceUploadResult = CdesDTOHelper.getUploadResult(asBuiltReferenceEntryResult);
		    	} else {
		    		asBuiltReferenceUploadResult = CdesDTOHelper.getUploadResult(asBuiltReferenceCellConnectionResult);
		    	}
		    	asBuiltReference.setUploadResult(asBuiltReferenceUploadResult);
		    	documentVersionDTOs.add(asBuiltReference);
	    	}
	    	DocumentVersionDTO documentVersionDTO = CdesDTOHelper.getDocumentVersionDTO(dv, null, versionStatementDTOs, nodeResultDTOs, false);
	    	documentVersionDTO.setHasSignedRedlings(hasSignedRedlings);
	    	documentVersionDTO.setUploadResult(uploadResult);
	    	documentVersionDTO.setInvalidationResults(invalidationResults);
	    	documentVersionDTOs.add(documentVersionDTO);
	    }
		// The history's document is the last released or implementation document, which need not
		// be the one loaded by documentId.
		Document releasedOrImplDocument = doc.getLastReleasedOrImplDocument();
	    history.setDocument(CdesDTOHelper.getDocumentDTO(releasedOrImplDocument, documentVersionDTOs));
	    Collection<DocumentRef> docRefs = doc.getDocumentRefs().values();
	    for (DocumentRef docRef : docRefs) {
	    	history.getDocumentReferences().add(CdesDTOHelper.getDocumentReferenceDTO(docRef));
	    }
	    
		return history;
	}

    @Override
    public ReviewContextDTO insertNewOrGetExistingReviewContext(Integer reviewableTaskId, Integer organisationPersonId, Integer overridingProjectParticipantId) {
		ReviewableTask task = (ReviewableTask) this.taskOperations.getTask(reviewableTaskId);
    	OrganisationPerson op = this.organisationPersonDAO.get(organisationPersonId);
    	DocumentVersion version = task.getDocumentVersion();
		// nodeResult is used without a null check below, so a node result must exist for the
		// version's actual node.
		ReviewCycleNodeResult nodeResult = this.reviewCycleNodeResultDAO.get(version.getActualReviewCycleNode(), version);
        SubProject sp = version.getDocument().getDocumentList().getSubProject();
        Collection<ReviewCycleResultOption> resultOptions = version.getActualReviewCycleNode().getReviewCyclePositionType().getReviewCycleResultOptions().values();
	    ReleasedObjectPlanner rop = this.objectOperations.getReleasedObjectPlannerFromActiveObjectList(version.getDocument().getObjectPlanner().getId(), sp.getId());
		ReviewContextDTO reviewContextResult = CdesDTOHelper.getReviewContextDTO(task, version, sp, op, rop, getReviewHistoryDTOForOrgPerson(version.getDocument().getId(), organisationPersonId));
		Map<Integer, ReviewCyclePositionRelease> reviewCyclePositionReleases = task.getReviewCyclePositionReleases();
		for (ReviewCyclePositionRelease position : reviewCyclePositionReleases.values()) {
			ProjectParticipant participant = getSignerByTask(organisationPersonId, position.getId(), task);
			ReviewCyclePositionResult result = null;
			// With an overriding participant, an unsigned overriding result is tried first.
			if (overridingProjectParticipantId != null) {
				result = this.reviewCyclePositionResultDAO.getUnsignedOverridingReviewCyclePositionResult(position, version, nodeResult.getId(), overridingProjectParticipantId);
			}
			if (result == null) {
				result = getReviewCyclePositionResult2(position, version, nodeResult.getId());
				if (result != null) {
					// A regular result found for an override gets the overriding participant,
					// while the position's main participant stays the project participant. Without
					// an override, the signer from getSignerByTask is set.
					if (overridingProjectParticipantId != null) {
						result.setOverridingProjectParticipant(this.projectParticipantDAO.get(overridingProjectParticipantId));
						result.setProjectParticipant(position.getProjectParticipation().getMainParticipant());
					} else {
						result.setProjectParticipant(participant);
					}
				}
			}
			// The saved instance returned by the DAO replaces the new object, because its id is
			// read at line 288.
			if (result == null) {
				result = new ReviewCyclePositionResultImpl();
				result.setActiveObjectList(sp.getActiveObjectList());
				result.setActiveDocumentList(sp.getActiveDocumentList());
				result.setDocumentVersion(version);
				if (overridingProjectParticipantId != null) {
					result.setOverridingProjectParticipant(this.projectParticipantDAO.get(overridingProjectParticipantId));
					result.setProjectParticipant(position.getProjectParticipation().getMainParticipant());
				} else {
					result.setProjectParticipant(participant);
				}
				// A newly created result is dated at the moment the context is opened.
				result.setResultDate(Calendar.getInstance().getTime());
				result.setReviewCycleNode(nodeResult.getReviewCycleNode());
				result.setReviewCycleNodeResult(nodeResult);
				result.setRealm(position.getRealm());
		    	result = this.reviewCyclePositionResultDAO.save(result);
			}
        	boolean attachedPositionResult = this.taskOperations.isAttachedReviewPositionResult(result.getId());
    		ReviewCyclePositionResultDTO resultDTO = CdesDTOHelper.getReviewCyclePositionResultDTO(result, attachedPositionResult);
    		List<ReviewCycleResultOptionDTO> resultOptionDTOs = new ArrayList<ReviewCycleResultOptionDTO>();
			for (ReviewCycleResultOption option : resultOptions) {
				boolean validConnection = true;
				// Options that evaluate cell connections and fail the check are passed with the
				// negated flag as the third argument. All other options pass false there.
				if (option.isEvaluateCellConnections() && !this.evaluateConnectionsForResultOption(task.getId(), option.getId())) {
					validConnection = false;
				}
				// An option is marked as chosen only if it is the result's current option, matched
				// by id, and that option is authorized.
				resultOptionDTOs.add(CdesDTOHelper.getReviewCycleResultOptionDTO(option, result.getReviewCycleResultOption() != null && result.getReviewCycleResultOption().getId().equals(option.getId()) && result.getReviewCycleResultOption().isAuthorized(), !validConnection));
			}
			boolean attachedPosition = false;
			// Whether a position is attached is decided purely by its implementation type.
			if (position instanceof AttachedReviewCyclePositionImpl) {
				attachedPosition = true;
			}
			ReviewCycleNodePositionDTO positionDTO = new ReviewCycleNodePositionDTO(position.getId(), CdesDTOHelper.getRealmDTO(position.getRealm()), CdesDTOHelper.getProjectParticipantDTO(position.getProjectParticipation().getMainParticipant(), false), resultDTO, resultOptionDTOs, attachedPosition, TapestryI18nHelper.getLocalizedString(position.getReviewCycleNodeInstance().getReviewCycleNode().getName()));
			ProjectParticipant commentingParticipant = null;
			// With an override, comments are gathered for the main participant of the task's
			// participation rather than for the signer.
			if (overridingProjectParticipantId == null) {
				commentingParticipant = participant;
			} else {
				commentingParticipant = this.projectParticipationDAO.get(task.getProjectParticipationId()).getMainParticipant();
			}
			List<ReviewCycleCommentResultNodeDTO> commentResultNodes = this.getCommentResultDTOs(nodeResult, task, commentingParticipant, sp.getActiveObjectList(), sp.getActiveDocumentList());
			reviewContextResult.setCommentResultNodes(commentResultNodes);
			reviewContextResult.getPositions().add(positionDTO);
		}
		// Stays empty when the actual node has no comment type or its type has no comment options.
		List<ReviewCycleCommentOption> commentOptions = new ArrayList<ReviewCycleCommentOption>();
		if (version.getActualReviewCycleNode().getReviewCycleCommentType() != null && version.getActualReviewCycleNode().getReviewCycleCommentType().getReviewCycleCommentOptions() != null) {
			commentOptions.addAll(version.getActualReviewCycleNode().getReviewCycleCommentType().getReviewCycleCommentOptions().values());
		}
		reviewContextResult.setCommentOptions(CdesDTOHelper.getReviewCycleCommentOptionDTOs(commentOptions));
		return reviewContextResult;
	}
	
	}
