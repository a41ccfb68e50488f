package at.cdes.controller.actionhandler;

import at.cdes.api.dto.StatutoryDuty;
import at.cdes.api.service.GwtDelegateService;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.bo.file.FileFinder;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowNodeDAO;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.db.dao.WorkflowNodeTemplateDAO;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.oldGwtDto.BBoxWithPage;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.FileHandleException;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripperByArea;

/**
 * @see at.cdes.service.ReviewOperations
 */
public class ReviewOperationsImpl implements ReviewOperations {

  private FileFinder fileFinder;
  private SignatureDAO signatureDAO;
  private AttachmentOperations attachmentOperations;
  private PlanningNotificationDAO planningNotificationDAO;
  private WorkflowEntityDAO workflowEntityDAO;
  private WorkflowDAO workflowDAO;
  private WorkflowNodeDAO workflowNodeDAO;
  private WorkflowNodePositionDAO workflowNodePositionDAO;
  private WorkflowTemplateDAO workflowTemplateDAO;
  private WorkflowTokenDAO workflowTokenDAO;
  private WorkflowActivityDAO workflowActivityDAO;
  private WorkflowNodeTemplateDAO workflowNodeTemplateDAO;
  private GwtDelegateService gwtDelegateService;

  private final static Logger log = Logger.getLogger(ReviewOperationsImpl.class);

  /**
   * Returns the text inside one box on one page of the planning notification's PDF. Referenced
   * notifications are looked up by file name in the temp repository, all others by path in the
   * planning notification repository.
   */
  public String extractPlanningNotificationText(Integer planningNotificationId, BBoxWithPage bbox) throws FileHandleException, IOException {
    PlanningNotificationDTO planningNotification = getPlanningNotificationDTO(planningNotificationId);

    File file = null;
    if (planningNotification.getType() == PlanningNotificationDTO.TYPE_REFERENCED) {
      file = fileFinder.findFile(planningNotification.getFilename(), CDESFileRepository.TEMPREPOSITORY);
    } else {
      file = fileFinder.findFile(planningNotification.getPath(), CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
    }
    PDDocument doc = PDDocument.load(file);
    try {
      // The page number comes from the box, and the result is cast because region extraction needs
      // a PDPage.
      PDPage page = (PDPage) doc.getPrintable(bbox.getIpage());

      PDFTextStripperByArea stripper = new PDFTextStripperByArea();
      // Line and paragraph ends are fixed to "\n" so the returned text does not depend on the
      // platform separator.
      stripper.setLineSeparator("\n");
      stripper.setParagraphEnd("\n");

      // PDFBox region rectangles are measured from the top of the page, while the box uses PDF
      // coordinates from the bottom, so y is flipped against the media box top. For example, with
      // a media box top of 842 and a box of llx 100, lly 700, urx 300, ury 750, the rectangle is x
      // 100, y 92, width 200, height 50.
      Rectangle2D rect = new Rectangle2D.Double(bbox.getLlx(), page.getMediaBox().getUpperRightY() - bbox.getUry(), bbox.getUrx() - bbox.getLlx(), bbox.getUry() - bbox.getLly());
      stripper.addRegion("default", rect);

      stripper.extractRegions((PDPage) page);

      return stripper.getTextForRegion("default");
    } finally {
      doc.close();
    }
  }

  /**
   * Builds one DTO per filtered order after setting the workflow's initialized flag and each
   * position's owner token flag. Below 20 orders this queries per order; from 20 on, it bulk-loads
   * whole tables once and works from in-memory maps.
   */
  public List<PlanningNotificationOrderDTO> getPlanningNotificationOrdersByFilter(OrderFilterDTO filter) {
    if (log.isDebugEnabled()) {
      log.debug("Starting getPlanningNotificationOrdersByFilter");
    }

    List<PlanningNotificationOrderDTO> dtoList = new ArrayList<PlanningNotificationOrderDTO>();

    List<PlanningNotificationOrder> orders = workflowEntityDAO.getPlanningNotificationOrders(filter);
    if (log.isDebugEnabled()) {
      log.debug("loaded [" + orders.size() + "] orders");
    }

    long initializedMillis = 0;
    long workflowNodeLoopMillis = 0;
    long dtoMillis = 0;
    if (orders.size() < 20) {
      for (PlanningNotificationOrder order : orders) {
        long prevMillis = System.currentTimeMillis();
        // Each order costs one query here plus one query per node position below, which is why
        // larger result sets take the bulk path.
        order.getWorkflow().setInitialized(workflowTokenDAO.isWorkflowInitialized(order.getWorkflow().getId()));
        initializedMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
        for (WorkflowNode workflowNode : order.getWorkflow().getWorkflowNodes().values()) {
          for (WorkflowNodePosition workflowNodePosition : workflowNode.getWorkflowNodePositions().values()) {
            List<WorkflowToken> positionsTokens = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePosition.getId());
            workflowNodePosition.setHasOwnerToken(!positionsTokens.isEmpty());
          }
        }
        workflowNodeLoopMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
        dtoList.add(
            CdesDTOHelper.getPlanningNotificationOrderDTO(
                order,
                CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
                CdesDTOHelper.getWorkflowDTO(order.getWorkflow())));
        dtoMillis += System.currentTimeMillis() - prevMillis;

        prevMillis = System.currentTimeMillis();
      }
      if (log.isDebugEnabled()) {
        log.debug("InitializedMillis = [" + initializedMillis + "]");
        log.debug("workflowNodeLoopMillis = [" + workflowNodeLoopMillis + "]");
        log.debug("dtoMillis = [" + dtoMillis + "]");
      }
      return dtoList;
    }

    // For larger result sets, pre-fetch all workflow data at once instead of querying per order
    if (log.isDebugEnabled()) {
      log.debug("About to pre-fetch using getAll");
    }
    // Make sure Hibernate loads all workflows, we execute the query but we ignore the return values
    workflowDAO.getAll();
    // List of all WorkflowNode objects that exist in the database
    List<WorkflowNode> workflowNodes = workflowNodeDAO.getAll();
    // List of all WorkflowNodePositions objects that exist in the database
    List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO.getAll();
    // List of all WorkflowToken objects that exist in the database
    List<WorkflowToken> workflowTokens = workflowTokenDAO.getAll();
    // Load all planning notification orders, the return value is ignored
    planningNotificationDAO.getAllOrders();
    // Load all WorkflowNodeTemplate objects, the return value is ignored
    workflowNodeTemplateDAO.getAll();

    //
    // Build an in-memory representation of the workflows, this can then be
    // used when calling getWorkflowDTO.
    //

    // For each workflow id, a list of WorkflowNodes
    Map<Integer, List<WorkflowNode>> workflowIdToWorkflowNodes = new HashMap<Integer, List<WorkflowNode>>();
    // Mapping from a workflowNodeId to a WorkflowNodeTemplate
    Map<Integer, WorkflowNodeTemplate> workflowNodeToTemplate = new HashMap<Integer, WorkflowNodeTemplate>();
    // Groups nodes by workflow id and records each node's template, so no later step has to
    // navigate from a workflow to its nodes.
    for (WorkflowNode workflowNode : workflowNodes) {

      Integer workflowId = workflowNode.getWorkflow().getId();
      if (!workflowIdToWorkflowNodes.containsKey(workflowId)) {
        workflowIdToWorkflowNodes.put(workflowId, new ArrayList<WorkflowNode>());
      }
      workflowIdToWorkflowNodes.get(workflowId).add(workflowNode);

      workflowNodeToTemplate.put(workflowNode.getId(), workflowNode.getWorkflowNodeTemplate());
    }

    Map<Integer, List<WorkflowNodePosition>> workflowNodeIdToWorkflowNodePositions = new HashMap<Integer, List<WorkflowNodePosition>>();
    for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
      Integer workflowNodeId = workflowNodePosition.getWorkflowNode().getId();
      if (!workflowNodeIdToWorkflowNodePositions.containsKey(workflowNodeId)) {
        workflowNodeIdToWorkflowNodePositions.put(workflowNodeId, new ArrayList<WorkflowNodePosition>());
      }

      workflowNodeIdToWorkflowNodePositions.get(workflowNodeId).add(workflowNodePosition);
    }

    Map<Integer, List<WorkflowToken>> workflowNodePositionIdToOwnerTokens = new HashMap<Integer, List<WorkflowToken>>();
    for (WorkflowToken workflowToken : workflowTokens) {
      // A token's owner is a node position, so tokens are grouped by position id.
      Integer workflowNodePositionId = workflowToken.getOwner().getId();
      if (!workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePositionId)) {
        workflowNodePositionIdToOwnerTokens.put(workflowNodePositionId, new ArrayList<WorkflowToken>());
      }

      workflowNodePositionIdToOwnerTokens.get(workflowNodePositionId).add(workflowToken);
    }

    if (log.isDebugEnabled()) {
      log.debug("Finished pre-fetching using getAll");
    }

    for (PlanningNotificationOrder order : orders) {
      long prevMillis = System.currentTimeMillis();
      // A workflow counts as initialized when any position of any of its nodes owns at least one
      // token. A workflow with no nodes or no positions stays false.
      boolean initialized = false;
      Integer workflowId = order.getWorkflow().getId();
      if (workflowIdToWorkflowNodes.containsKey(workflowId)) {
        for (WorkflowNode workflowNode : workflowIdToWorkflowNodes.get(workflowId)) {
          if (workflowNodeIdToWorkflowNodePositions.containsKey(workflowNode.getId())) {
            for (WorkflowNodePosition workflowNodePosition : workflowNodeIdToWorkflowNodePositions.get(workflowNode.getId())) {
              initialized |= workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePosition.getId());
            }
          }
        }
      }
      order.getWorkflow().setInitialized(initialized);
      initializedMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
      if (workflowIdToWorkflowNodes.containsKey(workflowId)) {
        for (WorkflowNode workflowNode : workflowIdToWorkflowNodes.get(workflowId)) {
          if (workflowNodeIdToWorkflowNodePositions.containsKey(workflowNode.getId())) {
            for (WorkflowNodePosition workflowNodePosition : workflowNodeIdToWorkflowNodePositions.get(workflowNode.getId())) {
              // This applies the same rule as the per-order path, an owner token exists for this
              // position, but reads it from the map instead of querying.
              workflowNodePosition.setHasOwnerToken(workflowNodePositionIdToOwnerTokens.containsKey(workflowNodePosition.getId()));
            }
          }
        }
      }
      workflowNodeLoopMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
      dtoList.add(
          CdesDTOHelper.getPlanningNotificationOrderDTO(
              order,
              CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
              CdesDTOHelper.getWorkflowDTO(order.getWorkflow(),
                  workflowNodeToTemplate,
                  workflowIdToWorkflowNodes,
                  workflowNodeIdToWorkflowNodePositions)));
      dtoMillis += System.currentTimeMillis() - prevMillis;

      prevMillis = System.currentTimeMillis();
    }

    if (log.isDebugEnabled()) {
      log.debug("InitializedMillis = [" + initializedMillis + "]");
      log.debug("workflowNodeLoopMillis = [" + workflowNodeLoopMillis + "]");
      log.debug("dtoMillis = [" + dtoMillis + "]");
    }

    return dtoList;
  }

  public PlanningNotificationOrderDTO getPlanningNotificationOrder(Integer planningNotificationOrderId) {
    PlanningNotificationOrder order = workflowEntityDAO.getPlanningNotificationOrder(planningNotificationOrderId);
    PlanningNotificationOrderDTO planningNotificationOrderDTO = CdesDTOHelper.getPlanningNotificationOrderDTO(
        order,
        CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
        CdesDTOHelper.getWorkflowDTO(order.getWorkflow()));

    return planningNotificationOrderDTO;
  }

  /**
   * The argument is not consulted; the first template in DAO order is always used. A null list
   * gives null, and an empty list throws IndexOutOfBoundsException from get(0).
   */
  public WorkflowTemplate getWorkflowTemplateForPlanningNotification(PlanningNotification planningNotification) {
    List<WorkflowTemplate> allTemplates = workflowTemplateDAO.getAll();
    if (allTemplates == null) {
      return null;
    }
    return allTemplates.get(0);
  }

  /**
   * Requires the DTO to carry a planning notification with an id, otherwise
   * MissingPropertyException is thrown. Every field below is copied from the DTO onto the loaded
   * or new order.
   */
  public PlanningNotificationOrderDTO saveOrUpdatePlanningNotificationOrder(PlanningNotificationOrderDTO planningNotificationOrderDTO, Integer planningNotificationId, Long prevSerialNumber, Integer networkId) throws MissingPropertyException {
    if ((planningNotificationOrderDTO.getPlanningNotification() != null) && (planningNotificationOrderDTO.getPlanningNotification().getId() != null)) {

      // TODO: Refactor to not use magic strings
      List<StatutoryDuty> statutoryDuties = gwtDelegateService.getStatutoryDutiesByNetworkId(networkId);
      Long statutoryDutyTrueId = null;
      Long statutoryDutyFalseId = null;
      for (StatutoryDuty statutoryDuty : statutoryDuties) {
        if (((networkId == null) && (statutoryDuty.getNetworkId() == null))
            || ((networkId != null) && (statutoryDuty.getNetworkId() != null) && (networkId.intValue() == statutoryDuty.getNetworkId().intValue()))) {
          if ("Dauerhafte Rechtspflicht".equals(statutoryDuty.getName())) {
            statutoryDutyTrueId = statutoryDuty.getId();
          } else if ("Keine Rechtspflicht".equals(statutoryDuty.getName())) {
            statutoryDutyFalseId = statutoryDuty.getId();
          }
        }
      }

      PlanningNotificationOrder order = null;
      if (planningNotificationOrderDTO.getId() != null) {
        order = workflowEntityDAO.getPlanningNotificationOrder(planningNotificationOrderDTO.getId());
        // An existing order takes its serial number from the DTO unchanged, with no check against
        // numbers already in use.
        order.setSerialNumber(planningNotificationOrderDTO.getSerialNumber());
      } else {
        order = new PlanningNotificationOrder();
        order.setCreated(Calendar.getInstance().getTime());
        // A new order gets the first free serial number above prevSerialNumber.
        Long serialNumber = getNextSerialNumberWithStart(planningNotificationId, prevSerialNumber);
        order.setSerialNumber(serialNumber);
      }

      order.setText(planningNotificationOrderDTO.getText());
      order.setPlanningNotification(planningNotificationDAO.get(planningNotificationOrderDTO.getPlanningNotification().getId()));
      order.setAuthorizedInspector(planningNotificationOrderDTO.getAuthorizedInspector());
      order.setChanged(Calendar.getInstance().getTime());
      order.setComment(planningNotificationOrderDTO.getComment());
      order.setDocumentPosition(planningNotificationOrderDTO.getDocumentPosition());
      // Long ids are narrowed with intValue, so a value outside the int range wraps; 4294967301
      // becomes 5.
      order.setStatutoryDutyId(planningNotificationOrderDTO.getStatutoryDutyId() != null ? Integer.valueOf(planningNotificationOrderDTO.getStatutoryDutyId().intValue()) : null);
      order.setDocumentOccurances(planningNotificationOrderDTO.getDocumentOccurances());
      order.setDocumentPage(planningNotificationOrderDTO.getDocumentPage());
      order.setSource(planningNotificationOrderDTO.getSource());
      order.setSubmitAuthority(planningNotificationOrderDTO.getSubmitAuthority());
      order.setInvalidated(planningNotificationOrderDTO.getInvalidated());
      order.setStatutoryDutyFrom(planningNotificationOrderDTO.getStatutoryDutyFrom());
      order.setStatutoryDutyTo(planningNotificationOrderDTO.getStatutoryDutyTo());
      order.setStatutoryDutyInterval(planningNotificationOrderDTO.getStatutoryDutyInterval());
      order.setStatutoryDutyLeadTime(planningNotificationOrderDTO.getStatutoryDutyLeadTime());
      order.setStatutoryDutyExpired(planningNotificationOrderDTO.getStatutoryDutyExpired());
      order.setSubjectAreaId(planningNotificationOrderDTO.getSubjectAreaId() != null ? new Integer(planningNotificationOrderDTO.getSubjectAreaId().intValue()) : null);
      order.setPersonInChargeId(planningNotificationOrderDTO.getPersonInChargeId() != null ? new Integer(planningNotificationOrderDTO.getPersonInChargeId().intValue()) : null);
      // Only an order that is already persisted and already has a workflow is updated. A new
      // order, or a stored one without a workflow, goes through saving with workflow creation.
      if ((order.getId() != null) && (order.getWorkflow() != null)) {
        order = workflowEntityDAO.updatePlanningNotificationOrder(order);
      } else {
        WorkflowTemplate workflowTemplate = getWorkflowTemplateForPlanningNotification(order.getPlanningNotification());
        order = savePlanningNotificationOrderAndCreateWorfklow(order, workflowTemplate);
      }
      return CdesDTOHelper.getPlanningNotificationOrderDTO(
          order,
          CdesDTOHelper.getPlanningNotificationDTO(order.getPlanningNotification(), true),
          CdesDTOHelper.getWorkflowDTO(order.getWorkflow()));
    }

    throw new MissingPropertyException(PlanningNotificationDTO.class.getName());
  }

  public Long getNextSerialNumber(Integer planningNotificationId) {
    return getNextSerialNumberWithStart(planningNotificationId, null);
  }

  /**
   * Serial numbers are unique only within the network and project of one associated project,
   * whichever the map's iterator yields first. Without any associated project, no numbers count as
   * used and the result is start + 1.
   */
  private Long getNextSerialNumberWithStart(Integer planningNotificationId, Long start) {
    PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);
    Map<Integer, Project> projectIdToProject = planningNotification.getAssociatedProjects();
    Project someProject = projectIdToProject != null && projectIdToProject.size() > 0 ? projectIdToProject.values().iterator().next() : null;

    Set<Long> serialNumbers = new HashSet<Long>();
    if (someProject != null) {
      List<PlanningNotification> planningNotifications = planningNotificationDAO.getByNetworkAndProject(someProject.getNetwork().getId(), someProject.getId());
      for (PlanningNotification p : planningNotifications) {
        Map<Integer, PlanningNotificationOrder> planningNotificationOrders = p.getPlanningNotificationOrders();
        if (planningNotificationOrders != null) {
          for (PlanningNotificationOrder pp : planningNotificationOrders.values()) {
            if (pp.getSerialNumber() != null) {
              serialNumbers.add(pp.getSerialNumber());
            }
          }
        }
      }
    }
    // first serial number after start that is not used yet
    Long n;
    // Worked example: with used numbers {1, 2, 4}, a null start gives 3, start 2 gives 3, and
    // start 3 gives 5.
    for (n = ((start == null) ? 0L : start) + 1; serialNumbers.contains(n); n++) {
    }

    return n;
  }

  /**
   * Deletion runs from the leaves up: position results with their signatures and attachments
   * first, then tokens, positions and nodes, then activities, the workflow, and finally the
   * entity.
   */
  public void deletePlanningNotificationOrder(Integer planningNotificationOrderId) {
    // The order id is looked up as a workflow entity id.
    WorkflowEntity workflowEntity = workflowEntityDAO.get(planningNotificationOrderId);

    List<WorkflowActivityPositionResult> workflowActivityPositionResults = workflowActivityDAO.getPositionResultsByWorkflow(workflowEntity.getWorkflow().getId());
    for (WorkflowActivityPositionResult workflowActivityPositionResult : workflowActivityPositionResults) {
      signatureDAO.delete(workflowActivityPositionResult.getSignature());
      // Iterates a copy so that deleting attachments cannot change the collection being looped
      // over.
      List<PlanningNotificationAttachment> planningNotificationAttachments = new ArrayList<PlanningNotificationAttachment>(workflowActivityPositionResult.getPlanningNotificationAttachments().values());
      for (PlanningNotificationAttachment planningNotificationAttachment : planningNotificationAttachments) {
        attachmentOperations.deletePlanningNotificationAttachment(planningNotificationAttachment.getId());
      }
      workflowActivityDAO.delete(workflowActivityPositionResult);
    }

    // Copies are iterated here and below because the loops remove entries from the very maps they
    // walk, which would otherwise throw ConcurrentModificationException.
    List<WorkflowNode> workflowNodes = new ArrayList<WorkflowNode>(workflowEntity.getWorkflow().getWorkflowNodes().values());
    for (WorkflowNode workflowNode : workflowNodes) {
      List<WorkflowToken> workflowTokens = new ArrayList<WorkflowToken>(workflowTokenDAO.getAllTokensOwnedByWorkflowNode(workflowNode.getId()));
      for (WorkflowToken workflowToken : workflowTokens) {
        workflowTokenDAO.delete(workflowToken);
      }

      List<WorkflowNodePosition> workflowNodePositions = new ArrayList<WorkflowNodePosition>(workflowNode.getWorkflowNodePositions().values());
      for (WorkflowNodePosition workflowNodePosition : workflowNodePositions) {
        workflowNodePositionDAO.delete(workflowNodePosition);
        // Removes the deleted position from the in-memory map so the node no longer holds it.
        workflowNode.getWorkflowNodePositions().remove(workflowNodePosition.getId());
      }
      workflowNodeDAO.delete(workflowNode);
      // Removes the deleted node from the workflow's in-memory map in the same way.
      workflowEntity.getWorkflow().getWorkflowNodes().remove(workflowNode.getId());
    }

    List<WorkflowActivity> workflowActivities = workflowActivityDAO.getByWorkflow(workflowEntity.getWorkflow().getId());
    for (WorkflowActivity workflowActivity : workflowActivities) {
      workflowActivityDAO.delete(workflowActivity);
    }

    workflowDAO.delete(workflowEntity.getWorkflow());

    workflowEntityDAO.delete(workflowEntity);
  }

}
