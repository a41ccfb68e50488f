package at.cdes.controller.actionhandler;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.db.dao.WorkflowNodeDAO;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.FileHandleException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl implements ReviewOperations {

    private UploadFileHandler uploadFileHandler;

    private ProjectParticipantDAO projectParticipantDAO;

    private ProjectParticipationDAO projectParticipationDAO;

    private AttachmentOperations attachmentOperations;

    private PlanningNotificationDAO planningNotificationDAO;

    private WorkflowEntityDAO workflowEntityDAO;

    private MetaInformationDAO metaInformationDAO;

    private WorkflowDAO workflowDAO;

    private WorkflowNodeDAO workflowNodeDAO;

    private WorkflowNodePositionDAO workflowNodePositionDAO;

    private WorkflowTokenDAO workflowTokenDAO;

    private WorkflowActivityDAO workflowActivityDAO;

    private WorkflowEntityStatusDAO workflowEntityStatusDAO;

    private final static Logger log = Logger.getLogger(ReviewOperationsImpl.class);

    /**
     * Saves the planning notification order if it is new, creates a workflow with nodes from the
     * given workflow template, associates it to the order and returns the updated order.
     */
    private PlanningNotificationOrder savePlanningNotificationOrderAndCreateWorfklow(PlanningNotificationOrder planningNotificationOrder,
            WorkflowTemplate workflowTemplate) {
        if (planningNotificationOrder.getId() == null) {
            planningNotificationOrder = workflowEntityDAO.savePlanningNotificationOrder(planningNotificationOrder);
        }

        // create workflow
        Workflow workflow = new Workflow();
        workflow.setWorkflowTemplate(workflowTemplate);
        workflow.setWorkflowNodes(new HashMap<Integer, WorkflowNode>());
        workflow = workflowDAO.save(workflow);

        // create workflow nodes
        for (WorkflowNodeTemplate nodeTemplate : workflowTemplate.getWorkflowNodeTemplates().values()) {
            WorkflowNode node = new WorkflowNode();
            node.setWorkflow(workflow);
            node.setWorkflowNodeTemplate(nodeTemplate);
            node = workflowNodeDAO.save(node);
            workflow.getWorkflowNodes().put(node.getId(), node);
        }

        // update workflow and associate it to planningnotificationorder
        workflow = workflowDAO.update(workflow);
        planningNotificationOrder.setWorkflow(workflow);
        planningNotificationOrder = workflowEntityDAO.updatePlanningNotificationOrder(planningNotificationOrder);
        return planningNotificationOrder;
    }

    @Override
    public WorkflowDTO updateWorkflow(WorkflowDTO workflowDTO) {
        Workflow workflow = workflowDAO.get(workflowDTO.getId());
        for (WorkflowNodeDTO dto : workflowDTO.getWorkflowNodes().values()) {
            // TODO the node DTOs are not applied to the workflow here
        }
        return CdesDTOHelper.getWorkflowDTO(workflowDAO.update(workflow));
    }

    /**
     * Deletes a workflow node position. If the workflow has been initialized, the position is only
     * deleted together with its initial token, i.e. a token whose initiator and owner is this
     * position. If no tokens remain afterwards, the status of the workflow entities is reset. <br>
     * <b>Note:</b> A token can have up to two nodes (initiator and owner position)
     */
    @Override
    public boolean deleteWorkflowNodePosition(Integer workflowNodePositionId) {
        log.info("deleting nodePosition with id=[" + workflowNodePositionId + "]");

        WorkflowNodePosition position = workflowNodePositionDAO.get(workflowNodePositionId);
        if (position == null) {
            return false;
        }

        // if workflow has been initialized we must check if there is an initial token
        if (workflowTokenDAO.isWorkflowInitialized(position.getWorkflowNode().getWorkflow().getId())) {
            WorkflowToken initiatorToken = workflowTokenDAO.getTokenByInitiatorPosition(workflowNodePositionId);
            if (initiatorToken != null && initiatorToken.getInitiator().getId().equals(workflowNodePositionId)
                    && initiatorToken.getOwner().getId().equals(workflowNodePositionId)) {
                workflowTokenDAO.delete(initiatorToken);

                workflowNodePositionDAO.delete(position);
                if (!checkWorkflowHasTokens(position.getWorkflowNode().getWorkflow().getId())) {
                    resetWorkflowEntityStatus(position.getWorkflowNode().getWorkflow());
                }
                log.info("deleted nodePosition with id=[" + workflowNodePositionId
                        + "] and token[id, initiatorPositionId, ownerPositionId]= " + initiatorToken.getId() + "," + initiatorToken.getInitiator().getId()
                        + "," + initiatorToken.getOwner().getId());
                return true;
            } else { // token in different position so, we shall not delete this position
                if (initiatorToken != null && initiatorToken.getInitiator().getId().equals(workflowNodePositionId)) {
                    return false;
                }
                return false;
            }
        }

        // no token
        workflowNodePositionDAO.delete(position);
        log.info("deleted nodePosition with id=[" + workflowNodePositionId + "]");
        return true;
    }

    @Override
    public WorkflowNodePositionDTO insertOrUpdateWorklfowNodePositionWithMetaInformation(Integer workflowNodeId,
            Integer participationId, Integer metaInfoId, Date dueDate, Date optionalDueDate , String dueDateRemark) {
        WorkflowNode workflowNode = workflowNodeDAO.get(workflowNodeId);

        if (workflowNode.getWorkflowNodePositions() == null) {
            workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
        }

        WorkflowNodePosition nodePosition = new WorkflowNodePosition();
        nodePosition.setProjectParticipation(projectParticipationDAO.get(participationId));
        nodePosition.setWorkflowNode(workflowNode);

        MetaInformation metaInformation = null;
        if (metaInfoId != null) {
            metaInformation = metaInformationDAO.get(metaInfoId);

            if (nodePosition.getMetaInformations() == null) {
                nodePosition.setMetaInformations(new HashMap<Integer, MetaInformation>());
            }
            nodePosition.getMetaInformations().put(metaInformation.getId(), metaInformation);
        }

        if (dueDate != null) {
            nodePosition.setDueDate(dueDate);
        }

        if (dueDateRemark != null) {
            nodePosition.setDueDateRemark(dueDateRemark);
        }
        if (optionalDueDate != null) {
            nodePosition.setOptionalDueDate(optionalDueDate);
        }
        
        nodePosition = workflowNodePositionDAO.save(nodePosition);
        workflowNode.getWorkflowNodePositions().put(nodePosition.getId(), nodePosition);
        workflowNode = workflowNodeDAO.update(workflowNode); // also store this changes in db

        // add new token
        if (workflowNode.getWorkflowNodeTemplate().isStartNode() && checkWorkflowIsInitialized(workflowNode.getWorkflow().getId())) {
            addInitialToken(nodePosition);
            // set all entities within the workflow to initial status
            initializeWorkflowEntityStatus(workflowNode.getWorkflow());
        }
        return CdesDTOHelper.getWorkflowNodePositionDTO(nodePosition,
                CdesDTOHelper.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflowNode.getWorkflow())));
    }

    @Override
    public WorkflowNodePositionDTO insertOrUpdateWorklfowNodePosition(Integer workflowNodeId, Integer participationId) {
        return insertOrUpdateWorklfowNodePositionWithMetaInformation(workflowNodeId, participationId, null, null, null,null);
    }

    @Override
    public List<WorkflowNodePositionDTO> saveOrUpdateWorklfowNodePositions(List<WorkflowNodePositionDTO> nodePositions) {
        if (nodePositions != null && !nodePositions.isEmpty()) {
            // we assume that all node positions belong to the same workflow node
            WorkflowNode workflowNode = workflowNodeDAO.get(nodePositions.get(0).getWorkflowNode().getId());
            if (workflowNode.getWorkflowNodePositions() == null) {
                workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
            }

            if (nodePositions != null) {

                if (workflowNode.getWorkflowNodePositions() == null) {
                    workflowNode.setWorkflowNodePositions(new HashMap<Integer, WorkflowNodePosition>());
                }

                for (WorkflowNodePositionDTO nodePositionDTO : nodePositions) {
                    boolean newlyAdded = false;
                    boolean intermediateResultRequested = false;
                    WorkflowToken token = null;
                    WorkflowNodePosition nodePosition;
                    if (nodePositionDTO.getId() != null) {
                        nodePosition = workflowNodePositionDAO.get(nodePositionDTO.getId());
                        nodePosition.setDueDate(nodePositionDTO.getDueDate() != null ? nodePositionDTO.getDueDate() : null);
                        nodePosition.setDueDateRemark(nodePositionDTO.getDueDateRemark() != null ? nodePositionDTO.getDueDateRemarkValue() : null);

                        List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(nodePositionDTO.getId());
                        nodePosition.setHasOwnerToken(!positionsTokens.isEmpty());

                        if (nodePosition.isHasOwnerToken() && nodePositionDTO.getOptionalDueDate() != null) {
                            if ((nodePosition.getOptionalDueDate() == null && nodePositionDTO.getOptionalDueDate() != null)
                                    || nodePosition.getOptionalDueDate().after(nodePositionDTO.getOptionalDueDate())
                                    || nodePosition.getOptionalDueDate().before(nodePositionDTO.getOptionalDueDate())) {
                                intermediateResultRequested = true;
                            }
                            token = positionsTokens.get(0);
                        }

                        nodePosition.setOptionalDueDate(nodePositionDTO.getOptionalDueDate() != null ? nodePositionDTO.getOptionalDueDate() : null);
                        nodePosition = workflowNodePositionDAO.update(nodePosition);
                    } else {
                        newlyAdded = true;
                        nodePosition = new WorkflowNodePosition();
                        nodePosition.setProjectParticipation(projectParticipationDAO.get(nodePositionDTO
                                .getProjectParticipation().getId()));
                        nodePosition.setWorkflowNode(workflowNode);

                        if (nodePositionDTO.getMetaInfos() != null) {
                            for (PlanningNotificationMetaInformationDTO metaInfoDTO : nodePositionDTO.getMetaInfos().values()) {
                                if (metaInfoDTO.getId() != null) {
                                    MetaInformation metaInformation = metaInformationDAO.get(metaInfoDTO.getId());
                                    if (nodePosition.getMetaInformations() == null) {
                                        nodePosition.setMetaInformations(new HashMap<Integer, MetaInformation>());
                                    }
                                    nodePosition.getMetaInformations().put(metaInformation.getId(), metaInformation);
                                }
                            }
                        }

                        nodePosition.setDueDate(nodePositionDTO.getDueDate() != null ? nodePositionDTO.getDueDate() : null);
                        nodePosition.setDueDateRemark(nodePositionDTO.getDueDateRemark() != null ? nodePositionDTO.getDueDateRemarkValue() : null);
                        nodePosition.setOptionalDueDate(nodePositionDTO.getOptionalDueDate() != null ? nodePositionDTO.getOptionalDueDate() : null);
                        nodePosition = workflowNodePositionDAO.save(nodePosition);

                    }

                    workflowNode.getWorkflowNodePositions().put(nodePosition.getId(), nodePosition);

                    // add new token
                    if (newlyAdded && workflowNode.getWorkflowNodeTemplate().isStartNode()
                            && checkWorkflowIsInitialized(workflowNode.getWorkflow().getId())) {
                        token = addInitialToken(nodePosition);
                        // record the token creation as workflow activity and notify
                        WorkflowActivity activity = recordTokenCreation(token);
                        createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());
                        // set all entities within the workflow to initial status
                        initializeWorkflowEntityStatus(workflowNode.getWorkflow());
                    } else if (intermediateResultRequested && token != null) {
                        WorkflowActivity activity = recordIntermediateResultRequested(token);
                        createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());
                    }
                }
                // update the node to get updated positions
                workflowNode = workflowNodeDAO.update(workflowNode);
            }

            // initialized or not information
            workflowNode.getWorkflow().setInitialized(workflowTokenDAO.isWorkflowInitialized(workflowNode.getWorkflow().getId()));

            // contains owner token or not information
            for (WorkflowNodePosition workflowNodePosition : workflowNode.getWorkflowNodePositions().values()) {
                List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePosition.getId());
                workflowNodePosition.setHasOwnerToken(!positionsTokens.isEmpty());
            }

            // return this workflow node positions
            return new ArrayList<>(CdesDTOHelper.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflowNode.getWorkflow()))
                    .getWorkflowNodePositions().values());
        } else { // we cannot return this workflow node position, because no position was saved.
            return null;
        }
    }

    @Override
    public void deletePlanningNotificationFile(Integer id) {
        PlanningNotification p = null;
        if (id != null) {
            p = planningNotificationDAO.get(id);
            if (p != null) {
                try {
                    // delete location file
                    uploadFileHandler.deletePlanningNotificationFile(p.getPath());
                } catch (FileHandleException e) {
                    e.printStackTrace();
                }

                // set to null for planning notification
                p.setFilename(null);
                p.setPath(null);
                planningNotificationDAO.update(p);
            }
        }
    }

    @Override
    public boolean checkWorkflowIsInitialized(Integer workflowId) {
        return workflowTokenDAO.isWorkflowInitialized(workflowId);
    }

    /**
     * Here we initialize the workflow by creating initial tokens at the positions of the start
     * node that have no position results as initiator. If the workflow was already initialized,
     * nothing happens. Start node and end node must have at least one position each.
     * 
     * @param workflowId
     * @throws WorkflowException
     */
    @Override
    public void initializeWorkflow(Integer workflowId) throws WorkflowException {
        if (checkWorkflowIsInitialized(workflowId)) {
            return; // workflow already initialized
        }
        // check that start node and end node have positions
        Workflow workflow = workflowDAO.getWithNodes(workflowId);
        WorkflowNode startNode;
        if (workflow.getWorkflowNodes() != null) {
            startNode = workflow.getStartNode();
            if (startNode == null) {
                throw new WorkflowException("Missing declaration of start node in workflow.");
            } else if (startNode.getWorkflowNodePositions() == null || startNode.getWorkflowNodePositions().isEmpty()) {
                throw new WorkflowException("Workflow node '" + startNode.getWorkflowNodeTemplate().getName() + "' must at least have one position.");
            } else {
                // now check rest of the positions
                WorkflowNode endNode = getWorkflowNodeAtPosition(workflow, 3);
                if (endNode.getWorkflowNodePositions() == null || endNode.getWorkflowNodePositions().isEmpty()) {
                    throw new WorkflowException("Workflow node '" + endNode.getWorkflowNodeTemplate().getName() + "' must at least have one position.");
                }
                // TODO add similar validation for activity (intermediate result) planning node when implemented/enabled
            }
        } else {
            throw new WorkflowException("Workflow has no nodes.");
        }
        
        for (WorkflowNodePosition position : startNode.getWorkflowNodePositions().values()) {
            List<WorkflowActivityPositionResult> initiatorPositionResults = workflowActivityDAO.getPositionResultsByInitiator(position.getId());
            if (initiatorPositionResults.isEmpty()) {
                addInitialToken(position);
            }
        }
        // record the initialization as workflow activity and notify
        WorkflowActivity activity = recordWorkflowInitialization(startNode);
        createWorkflowActivityNotificationSnippets(activity, workflow.getWorkflowEntities().values().iterator().next());
        // set all entities within the workflow to initial status
        initializeWorkflowEntityStatus(workflow);
    }

    /** Persists an initial token for the given position and return the token. */
    private WorkflowToken addInitialToken(WorkflowNodePosition position) {
        WorkflowToken token = new WorkflowToken();
        token.setInitiator(position);
        token.setOwner(position);
        token = workflowTokenDAO.save(token);
        return token;
    }

    /**
     * Sets all {@link WorkflowEntity}s within a given {@link Workflow} to initial status. The
     * initial state is determined by a predefined/configurable {@link WorkflowEntityStatus}. The
     * entities status are persisted to the DB.
     */
    private void initializeWorkflowEntityStatus(Workflow workflow) {
        WorkflowEntityStatus initialStatus = workflowEntityStatusDAO.getInitialEntityStatus();
        for (WorkflowEntity entity : workflow.getWorkflowEntities().values()) {
            entity.setStatus(initialStatus);
            workflowEntityDAO.update(entity);
        }
    }

    /**
     * Removes the current status of all {@link WorkflowEntity}s within a given {@link Workflow}.
     * The old status is removed by setting the Status null. The entities status are persisted to
     * the DB.
     */
    private void resetWorkflowEntityStatus(Workflow workflow) {
        for (WorkflowEntity entity : workflow.getWorkflowEntities().values()) {
            entity.setStatus(null);
            workflowEntityDAO.update(entity);
        }
    }

    @Override
    public void savePlanningNotificationAttachments(WorkflowReviewContainerDTO workflowContainer, IMimeInputStream stream,
            String originalFileName, WorkflowActivityPositionResultDTO positionResultDTO) {
        ProjectParticipant signer = null;
        if (workflowContainer != null) {
            signer = projectParticipantDAO.get(workflowContainer.getSignerParticipantDTO().getId());
        }
        PlanningNotificationAttachment pna = null;
        WorkflowActivityPositionResult positionResult = (WorkflowActivityPositionResult) workflowActivityDAO.get(positionResultDTO.getId());
        if (signer != null && stream != null) {
            pna = attachmentOperations.savePlanningNotificationAttachment(signer.getParticipation().getProject().getNetwork().getId(), positionResult, stream,
                    originalFileName);
            if (pna != null) {
                if (positionResult.getPlanningNotificationAttachments() == null) {
                    positionResult.setPlanningNotificationAttachments(new HashMap<Integer, PlanningNotificationAttachment>());
                }
                positionResult.getPlanningNotificationAttachments().put(pna.getId(), pna);
                workflowActivityDAO.update(positionResult);
            }
        }
    }

}
