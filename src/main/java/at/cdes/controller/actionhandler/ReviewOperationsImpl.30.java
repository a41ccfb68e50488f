package at.cdes.controller.actionhandler;
import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.bo.data.workflow.WorkflowActionEntityStatusChange;
import at.cdes.bo.data.workflow.WorkflowActionListener;
import at.cdes.bo.data.workflow.WorkflowActionNodeEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionPrecondition;
import at.cdes.bo.data.workflow.WorkflowActionTokenDeletion;
import at.cdes.bo.data.workflow.WorkflowActionTokenEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionTokenTransition;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.oldGwtDto.FileUploadException;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.WrongPasswordException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.xnap.commons.i18n.I18n;

public class ReviewOperationsImpl implements ReviewOperations {
  private DigestCalculatorFactory digestCalculatorFactory;
  private SignatureCalculatorFactory signatureCalculatorFactory;
  private DigestCalculatorDAO digestCalculatorDAO;
  private ProjectParticipantDAO projectParticipantDAO;
  private SignatureDAO signatureDAO;
  private CertificateOperations certificateOperations;
  private WorkflowEntityDAO workflowEntityDAO;
  private WorkflowTokenDAO workflowTokenDAO;
  private WorkflowActivityDAO workflowActivityDAO;
  private WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO;

  @Override
  public WorkflowActivityPositionResultDTO signWorkflowNodePositionResult(
      WorkflowReviewContainerDTO reviewContainer) throws WorkflowException,
      WrongPasswordException, FileUploadException {        
    // get signing participant and certificate
    ProjectParticipant signer = projectParticipantDAO.get(reviewContainer.getSignerParticipantDTO().getId());    
    
    CDESCertificate cert = certificateOperations.getSignerCertificate(signer.getOrganisationPerson().getId(), false);
    
    WorkflowActivityPositionResult result = null;    
      
    List<WorkflowActivityPositionResultDTO> positionResultDTOs = 
      reviewContainer.getPositionResultDTOs();

    for(WorkflowActivityPositionResultDTO positionResultDTO : positionResultDTOs) {
      result = new WorkflowActivityPositionResult();

      // fetch workflow entity, token and result options
      WorkflowToken token = workflowTokenDAO.get(positionResultDTO.getWorkflowTokenId());
      WorkflowNodePositionResultOption resultOption =
        workflowNodePositionResultOptionDAO.get(positionResultDTO.getWorkflowNodePositionResultOptionId());
    
      WorkflowNode activeNode = token.getOwner().getWorkflowNode();
      WorkflowEntity workflowEntity = workflowEntityDAO.getPlanningNotificationOrder(reviewContainer.getWorkflowEntityId());

      OrganisationPerson initiator = 
        token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
      OrganisationPerson owner = 
        token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();
      OrganisationPerson reviewer = signer.getOrganisationPerson();
      I18n i18n = I18nFactory.getI18n(new Locale(reviewer.getPerson().getPersonVariables(false).getUserLocale()));

      result.setTokenInitiatorObj(token.getInitiator());
      Collection<MetaInformation> metaInfos = new ArrayList<MetaInformation>(token.getInitiator().getMetaInformations().values());
      for(MetaInformation metaInfo : metaInfos) {
        if (metaInfo.getMetaTag().getName().equals("Baulos")) {
          if (result.getMetaInformations() == null) {
            result.setMetaInformations(new HashMap<>());
          }
          result.getMetaInformations().put(result.getId(), metaInfo);
        }
      }
      result.setEntityStatus(workflowEntity.getStatus().getName());
      result.setWorkflow(token.getOwner().getWorkflowNode().getWorkflow());
      String comment = CleanHTMLComments(positionResultDTO.getComment());
      result.setComment(comment);
      result.setResult(resultOption.getTitle());
      result.setIssued(Calendar.getInstance().getTime());
      result.setReviewer(positionResultDTO.getReviewer());
      result.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
          initiator.getPerson().getInverseCommonName() + ")");
      result.setTokenOwner(owner.getOrganisation().getName() + " (" +
          owner.getPerson().getInverseCommonName() + ")");
      result.setWorkflowNodeName(activeNode.getWorkflowNodeTemplate().getName());            
      result.setDescription(
        "<b>" + i18n.tr("Zeichnung") + ":</b><br/>" +
        "<small>" +
          "<b>" + i18n.tr("Zeichnungsverantwortlicher") + ":</b> " + result.getReviewer() + "<br/>" +
          "<b>" + i18n.tr("Knoten") + ":</b> " + result.getWorkflowNodeName() + "" +
        "</small><br/>"  +
        "<b>" + i18n.tr("Ergebnis") + ":</b> " + result.getResult() + 
        "</small>"
      );

      // add digest
      DigestCalculator dig;
      try {
        dig = digestCalculatorFactory.getDigestCalculator(signer.getParticipation().getProject().getNetwork(), result);
        result.setDigestCalculatorType(digestCalculatorDAO.get(dig.getClass().getName()));
        result.setDigest(dig.getDigest(result));
        result = (WorkflowActivityPositionResult)workflowActivityDAO.save(result);

        // create notifications
        createWorkflowActivityNotificationSnippets(result, token.getWorkflowEntity());

        InputStream fis = null;
        String path = null;

      } catch (DigestCalculatorException e) {
        throw new ActionException("Saving workflowActivity failed", e);
      }
      
      // add signature
      try {
        SignatureCalculator sig =
            signatureCalculatorFactory.getSignatureCalculator(signer.getParticipation().getProject().getNetwork(), result);
        CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(result), cert,
            reviewContainer.getSignaturePassword());
        sign = signatureDAO.save(sign);
        result.setSignature(sign);
        result = (WorkflowActivityPositionResult)workflowActivityDAO.update(result);

      } catch (SignatureCalculatorException e) {
        throw new ActionException("DocumentVersion invalidation failed", e);
      } catch (DigestCalculatorException e) {
        throw new ActionException("DocumentVersion invalidation failed", e);
      }

      // do the necessary actions
      for(WorkflowAction action : resultOption.getWorkflowActions().values()) {
        if (action instanceof WorkflowActionTokenTransition) {
          token = doTokenTransition((WorkflowActionTokenTransition) action, token, i18n, signer);
          continue;
        }

        // always immediately finish operation of deleting a token
        if (action instanceof WorkflowActionTokenDeletion) {
          doDeleteToken((WorkflowActionTokenDeletion)action, token, i18n);
          break;
        }

        if (action instanceof WorkflowActionEntityStatusChange) {
          workflowEntity = doEntityStatusChange((WorkflowActionEntityStatusChange)action,  workflowEntity, activeNode, i18n);
          continue;
        }

        if (action instanceof WorkflowActionTokenEmailNotification) {
        }

                
      }

      // update previous result with entityStatus
      result.setEntityStatus(workflowEntity.getStatus().getName());
      result = (WorkflowActivityPositionResult)workflowActivityDAO.update(result);

                    
      // determine if there are applicable entity status change actions
      // due to current entity status (including the current workflow result)
      List<WorkflowActionNodeEmailNotification> nodeEmailNotificationActions = new ArrayList<WorkflowActionNodeEmailNotification>();
      for(WorkflowActionListener actionListener :
          activeNode.getWorkflowNodeTemplate().getWorkflowActionListeners().values()) {

        boolean preconditionsSatisfied = true;
        for(WorkflowActionPrecondition precondition:actionListener.getWorkflowActionPreconditions().values()) {
          if (!isWorkflowActionPreconditionSatisfied(precondition, workflowEntity, activeNode)) {
            preconditionsSatisfied = false;
            break;
          }
        }

        if (!preconditionsSatisfied) continue;

        for(WorkflowAction action : actionListener.getWorkflowActions().values()) {
          // change entity status
          if (action instanceof WorkflowActionEntityStatusChange) {
            workflowEntity = doEntityStatusChange((WorkflowActionEntityStatusChange) action, workflowEntity, activeNode, i18n);
          }

          if (action instanceof  WorkflowActionNodeEmailNotification) {
            nodeEmailNotificationActions.add((WorkflowActionNodeEmailNotification) action);
          }            
        }
            
      }      

     
    }

    return CdesDTOHelper.getWorkflowActivityPositionResultDTO(result);
  }
  
  private boolean isWorkflowActionPreconditionSatisfied(WorkflowActionPrecondition precondition,
      WorkflowEntity workflowEntity, WorkflowNode activeNode) {
    
    // type 0: entity status equals target status
    if (precondition.getType() == 0) {
      return workflowEntity.getStatus().getId().equals(precondition.getTargetWorkflowEntityStatus().getId());
    // type 1: target node owns no token
    } else if (precondition.getType() == 1) {
      for(WorkflowNode node:workflowEntity.getWorkflow().getWorkflowNodes().values()) {
        if (node.getWorkflowNodeTemplate().getId().equals(precondition.getTargetWorkflowNodeTemplate().getId())) {
          return workflowTokenDAO.getAllTokensOwnedByWorkflowNode(node.getId()).isEmpty();
        }
      }
      
      return false;

    } else return false;
  }
  
  private void doDeleteToken(WorkflowActionTokenDeletion action, WorkflowToken token, I18n i18n) {
    
    // record activity information
    WorkflowActivity workflowActivity = recordTokenDeletion(i18n, action, token);
    createWorkflowActivityNotificationSnippets(workflowActivity, token.getWorkflowEntity());            
    workflowTokenDAO.delete(token);
  }
  
  private WorkflowToken doTokenTransition(WorkflowActionTokenTransition action,
      WorkflowToken token, I18n i18n, ProjectParticipant signer) throws WorkflowException {
    
    WorkflowNodePosition previousOwner = token.getOwner(); 
    // move token to the target node (or its successor)
    if (!action.isOnlyToTokenInitiator()) {
      Workflow workflow = token.getInitiator().getWorkflowNode().getWorkflow();
      WorkflowNode nextWorkflowNode = null;
      
      for(WorkflowNode workflowNode : workflow.getWorkflowNodes().values()) {
        if (!workflowNode.getWorkflowNodeTemplate().getId()
            .equals(action.getTargetNode().getId()))
          continue;
  
        if (workflowNode.getWorkflowNodePositions() != null && !workflowNode.getWorkflowNodePositions().isEmpty())
          nextWorkflowNode = workflowNode;
  
        else {
          nextWorkflowNode =
            getWorkflowNodeAtPosition(workflow, workflowNode.getWorkflowNodeTemplate().getPosition() + 1);
          if (nextWorkflowNode == null)
            throw new WorkflowException("Workflow node '" + workflowNode.getWorkflowNodeTemplate().getName() +
                "' does not have a successor!");
        }
  
        break;
      }
  
      if (nextWorkflowNode.getWorkflowNodePositions() == null || nextWorkflowNode.getWorkflowNodePositions().size() != 1)
        throw new WorkflowException("Could not move token to node " +
            nextWorkflowNode.getWorkflowNodeTemplate().getName() + ", number of positions is not 1.");
  
      token.setOwner((WorkflowNodePosition) nextWorkflowNode.getWorkflowNodePositions().values().iterator().next());
    }
    
    // move token back to its initiator
    else {
      token.setOwner(token.getInitiator());
    }

    // record activity information
    WorkflowActivity activity = recordTokenTransition(i18n, previousOwner, token.getOwner(),
        token.getInitiator(), signer);
    createWorkflowActivityNotificationSnippets(activity, token.getWorkflowEntity());            
    token = workflowTokenDAO.update(token);
    return token;  
  }
  
  private WorkflowNode getWorkflowNodeAtPosition(Workflow workflow, int nodePosition) {
    for(WorkflowNode node : workflow.getWorkflowNodes().values()) {
      if (node.getWorkflowNodeTemplate().getPosition() == nodePosition) return node;
    }
    
    return null;
  }
  
  private WorkflowEntity doEntityStatusChange(WorkflowActionEntityStatusChange action,
      WorkflowEntity workflowEntity, WorkflowNode currentNode, I18n i18n) {
    if (!workflowEntity.getStatus().getId().equals(action.getTargetStatus().getId())) {
      // save activity
      WorkflowActivity workflowActivity = recordEntityStatusChange(i18n, action, workflowEntity.getStatus(), currentNode);

      // create notifications
      createWorkflowActivityNotificationSnippets(workflowActivity, workflowEntity);

      workflowEntity.setStatus(action.getTargetStatus());
      workflowEntity = workflowEntityDAO.update(workflowEntity);
    }
    
    return workflowEntity;
  }

  private WorkflowActivity recordTokenTransition(I18n i18n, WorkflowNodePosition previousOwnerPosition, WorkflowNodePosition newOwnerPosition ,WorkflowNodePosition initiatorPosition, ProjectParticipant signer) {

    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson initiator = 
      initiatorPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson owner = 
      newOwnerPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson previousOwner = 
      previousOwnerPosition.getProjectParticipation().getMainParticipant().getOrganisationPerson(); 

    String previousNode = previousOwnerPosition.getWorkflowNode().getWorkflowNodeTemplate().getName();
    String nextNode = newOwnerPosition.getWorkflowNode().getWorkflowNodeTemplate().getName();
    activity.setAdministrative(false);
    String previousOwnerString = previousOwner.getOrganisation().getName() + " (" +
        previousOwner.getPerson().getInverseCommonName() + ")";
    activity.setDescription("Knoten " + previousNode + " - " + previousOwnerString + " abgeschlossen und an Knoten "  + nextNode + " - " + owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ") weitergereicht.");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
        initiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(initiatorPosition.getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(initiatorPosition.getWorkflowNode().getWorkflowNodeTemplate().getName());

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordTokenDeletion(I18n i18n, WorkflowActionTokenDeletion action,
                                    WorkflowToken token) {

    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson mainInitiator = 
      token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson mainOwner = 
      token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();

    activity.setAdministrative(true);
    activity.setDescription("Aufgabe gelöscht durch Aktion [" + action.getName() + "]");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(mainInitiator.getOrganisation().getName() + " (" +
        mainInitiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(mainOwner.getOrganisation().getName() + " (" +
        mainOwner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(token.getInitiator().getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode().getWorkflowNodeTemplate().getName());
    activity.setType(2);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordEntityStatusChange(I18n i18n, WorkflowActionEntityStatusChange action, 
      WorkflowEntityStatus previousStatus, WorkflowNode workflowNode) {
          
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();
    
    activity.setAdministrative(false);
    activity.setDescription("Automatische Statusänderung von \"" + previousStatus.getName() + "\" in \"" + action.getTargetStatus().getName() + "\"");
    activity.setIssued(Calendar.getInstance().getTime());

    activity.setWorkflow(workflowNode.getWorkflow());
    activity.setWorkflowNodeName(workflowNode.getWorkflowNodeTemplate().getName());
    activity.setType(4);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }

  private WorkflowActivity recordWorkflowInitialization(WorkflowNode workflowNode) {
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    activity.setAdministrative(false);
    activity.setDescription("Prüflauf wurde initialisiert");
    activity.setIssued(Calendar.getInstance().getTime());

    activity.setWorkflow(workflowNode.getWorkflow());
    activity.setWorkflowNodeName(workflowNode.getWorkflowNodeTemplate().getName());
    activity.setType(5);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  
  private WorkflowActivity recordTokenCreation(WorkflowToken token) {
    WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();

    OrganisationPerson initiator = 
      token.getInitiator().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    OrganisationPerson owner =
        token.getOwner().getProjectParticipation().getMainParticipant().getOrganisationPerson();
    String node = token.getOwner().getWorkflowNode().getWorkflowNodeTemplate().getName();
    String ownerString = owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")";

    activity.setAdministrative(false);
    activity.setDescription("Neue Aufgabe für Knoten " + node + " - " + ownerString + " hinzugefügt");
    activity.setIssued(Calendar.getInstance().getTime());
    activity.setTokenInitiator(initiator.getOrganisation().getName() + " (" +
        initiator.getPerson().getInverseCommonName() + ")");
    activity.setTokenOwner(owner.getOrganisation().getName() + " (" +
        owner.getPerson().getInverseCommonName() + ")");
    activity.setWorkflow(token.getInitiator().getWorkflowNode().getWorkflow());
    activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode().getWorkflowNodeTemplate().getName());
    activity.setType(1);

    activity = (WorkflowActivityHistoryEntry)workflowActivityDAO.save(activity);
    return activity;
  }
  

}
