package at.cdes.controller.actionhandler;

import at.cdes.api.dto.StatutoryDuty;
import at.cdes.api.service.GwtDelegateService;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityNotificationSnippet;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowActivityNotificationSnippetDAO;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.oldGwtDto.MissingPropertyException;
import at.cdes.oldGwtDto.OrderFilterDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTaskDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ProjectParticipationDTO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ReviewException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Review and workflow operations that read data through the injected DAOs and delegate services
 * and map it to DTOs.
 */
public class ReviewOperationsImpl implements ReviewOperations{
	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);
	private DocumentVersionDAO documentVersionDAO;
	private ProjectDAO projectDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private TaskOperations taskOperations;
	private WorkflowEntityDAO workflowEntityDAO;
	private WorkflowDAO workflowDAO;
	private WorkflowTemplateDAO workflowTemplateDAO;
	private WorkflowTokenDAO workflowTokenDAO;
	private WorkflowActivityDAO workflowActivityDAO;
	private WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO;
	private WorkflowEntityStatusDAO workflowEntityStatusDAO; 
	private WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO;

	private GwtDelegateService gwtDelegateService;

	public void setWorkflowTemplateDAO(WorkflowTemplateDAO workflowTemplateDAO) {
		this.workflowTemplateDAO = workflowTemplateDAO;
	}

	public void setWorkflowTokenDAO(WorkflowTokenDAO workflowTokenDAO) {
		this.workflowTokenDAO = workflowTokenDAO;
	}

	public void setWorkflowNodePositionResultOptionDAO(
			WorkflowNodePositionResultOptionDAO workflowNodePositionResultOptionDAO) {
		this.workflowNodePositionResultOptionDAO = workflowNodePositionResultOptionDAO;
	}

	public void setWorkflowEntityStatusDAO(
			WorkflowEntityStatusDAO workflowEntityStatusDAO) {
		this.workflowEntityStatusDAO = workflowEntityStatusDAO;
	}

	@Override
	public List<PlanningNotificationTaskDTO> getPlanningNotificationTaskDTOs(Integer organisationPersonId) {
		List<PlanningNotificationTaskDTO> planningNotificationTasks = new ArrayList<PlanningNotificationTaskDTO>();
		List<WorkflowToken> tokens = workflowTokenDAO.getAllTokensOwnedByOrganisationPerson(organisationPersonId);
		for(WorkflowToken token : tokens){
			if(token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities() != null){
				Iterator it = token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities().values().iterator();
				if(it.hasNext()){
					WorkflowEntity entity = (WorkflowEntity)it.next();
					PlanningNotificationTaskDTO planningNotificationTask = CdesDTOHelper.getPlanningNotificationTaskDTO((PlanningNotificationOrder)entity, token);
					planningNotificationTasks.add(planningNotificationTask);
				}
			}
		}
		return planningNotificationTasks;
	}

	@Override
	public List<PlanningNotificationTaskDTO> getPlanningNotificationTasksByFilter(
			OrderFilterDTO filter, Integer organisationPersonId) {
		List<PlanningNotificationTaskDTO> planningNotificationTasks = new ArrayList<PlanningNotificationTaskDTO>();
		Iterator <WorkflowToken> tokenIT = workflowEntityDAO.getPlanningNotificationTasksByFilter(filter,organisationPersonId).iterator();
		while(tokenIT.hasNext()){
			WorkflowToken token = tokenIT.next();
			if(token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities() != null){
				Iterator it = token.getOwner().getWorkflowNode().getWorkflow().getWorkflowEntities().values().iterator();
				if(it.hasNext()){
					WorkflowEntity entity = (WorkflowEntity)it.next();
					PlanningNotificationTaskDTO planningNotificationTask = CdesDTOHelper.getPlanningNotificationTaskDTO((PlanningNotificationOrder)entity, token);
					planningNotificationTasks.add(planningNotificationTask);
				}
			}
		}
		return planningNotificationTasks;
	}

	@Override
	public List<ProjectParticipationDTO> getProjectParticipationsForRoleTypeAndProjects(
			Integer organisationPersonId, List<ProjectDTO> projects, Integer roleTypeId) {
		List<ProjectParticipationDTO> list = new ArrayList<ProjectParticipationDTO>();
		List<Project> projectsList = new ArrayList<Project>();
		for(ProjectDTO project : projects){
			projectsList.add(projectDAO.get(project.getId()));
		}
		Iterator <ProjectParticipation> projectParticipationListIT = projectParticipationDAO.getAllForRoleTypeAndProjects(organisationPersonId, projectsList, roleTypeId).iterator();

		while(projectParticipationListIT.hasNext()){
			ProjectParticipation projectParticipation = projectParticipationListIT.next();
			list.add(CdesDTOHelper.getProjectParticipationDTO(projectParticipation));
		}
		return list;
	}

	@Override
	public void deleteTasksAndReleaseDocumentVersionsForSubProject(
			Integer subProjectId) {
		// Tasks are deleted before the document versions are touched. Every version returned for
		// the subproject is set to status 2, which the log reports as RELEASEDPOSITIV, and each is
		// updated on its own.
		log.info("---> Critical action: starting to delete all tasks of subproject with id=["+subProjectId+"]");
		taskOperations.deleteAllTasksOfSubProject(subProjectId);	
		log.info("---> Critical action: deletion of tasks for subproject with id=["+subProjectId+"] successful.");
		log.info("---> Critical action: starting to change all documentVersion stati to RELEASEDPOSITIV in subproject with id=["+subProjectId+"]");
		List<DocumentVersion> documentVersions = documentVersionDAO.getDocumentVersions(subProjectId, 0);
		for(DocumentVersion dv: documentVersions){
			log.info("---> Critical action: changing documentVersion status from ["+dv.getStatus()+"] to RELEASEDPOSITIV");
			dv.setStatus(2);
			documentVersionDAO.update(dv);
		}
		log.info("---> Critical action: change of documentVersion stati to RELEASEDPOSITIV in subproject with id=["+subProjectId+"] successful");
	}

	@Override
	public void insertPlanningNotificationOrdersImport(
			List<PlanningNotificationOrderDTO> orders, Integer planningNotificationId, Integer networkId) throws MissingPropertyException {
		Long prevSerialNumber = null;
		for(PlanningNotificationOrderDTO order : orders){
			PlanningNotificationOrderDTO result = saveOrUpdatePlanningNotificationOrder(order, planningNotificationId, prevSerialNumber, networkId);
			prevSerialNumber = result.getSerialNumber();
		}
	}

	@Override
	public boolean checkWorkflowNodePositionHasTokens(
			Integer workflowNodePositionId) {
		WorkflowToken tokenByInitiatorPosition = workflowTokenDAO.getTokenByInitiatorPosition(workflowNodePositionId);
		if(tokenByInitiatorPosition != null){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for token: has token as initiator, returning true");
			return true;
		}
		List<WorkflowToken> allTokensByOwnerPosition = workflowTokenDAO.getAllTokensByOwnerPosition(workflowNodePositionId);
		if(allTokensByOwnerPosition != null && !allTokensByOwnerPosition.isEmpty()){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for token: has token(s) as owner, returning true");
			return true;
		}
		return false;
	}


	@Override
	public boolean checkWorkflowHasTokens(
			Integer workflowId) {
		Workflow workflow = workflowDAO.getWithNodes(workflowId);
		WorkflowNode startNode = workflow.getStartNode();
		Map<Integer,WorkflowNodePosition> startNodePositions = startNode.getWorkflowNodePositions();
		for(WorkflowNodePosition nodePosition : startNodePositions.values()){
			if(this.checkWorkflowNodePositionHasTokens(nodePosition.getId())){
				return true;
			}
		}

		return false;

	}

	@Override
	public boolean checkWorkflowNodePositionHasPositionResults(
			Integer workflowNodePositionId) {

		List<WorkflowActivityPositionResult> positionResultsByInitiatorPosition = workflowActivityDAO.getPositionResultsByInitiator(
				workflowNodePositionId);
		if(positionResultsByInitiatorPosition != null && !positionResultsByInitiatorPosition.isEmpty()){
			log.info("checking workflowNodePositionwith id=["+workflowNodePositionId+"] for positionResults: has positionResults as initiator, returning true");
			return true;
		}
		return false;
	}


	public void setWorkflowActivityNotificationSnippetDAO(
			WorkflowActivityNotificationSnippetDAO workflowActivityNotificationSnippetDAO) {
		this.workflowActivityNotificationSnippetDAO = workflowActivityNotificationSnippetDAO;
	}

	private void createWorkflowActivityNotificationSnippets(
			WorkflowActivity workflowActivity, WorkflowEntity workflowEntity) {
		List<Integer> processedOrgPersonIds = new ArrayList<Integer>();
		for (WorkflowNode workflowNode : workflowEntity.getWorkflow().getWorkflowNodes().values()) {
			for (WorkflowNodePosition position : workflowNode.getWorkflowNodePositions().values()) {
				for (ProjectParticipant pp : position.getProjectParticipation().getAllParticipants()) {
					if (!processedOrgPersonIds.contains(pp.getOrganisationPerson().getId()) && !pp.getOrganisationPerson().isInActive()) {
						createWorkflowActivityNotificationSnippets(workflowActivity, pp);
						processedOrgPersonIds.add(pp.getOrganisationPerson().getId());
					}
				}
			}
		}
	}

	private void createWorkflowActivityNotificationSnippets(
			WorkflowActivity workflowActivity, ProjectParticipant pp) {	
		Calendar nextSendTime = Calendar.getInstance();
		nextSendTime = pp.getOrganisationPerson().getNextEMailSendTime(nextSendTime);
		if (nextSendTime != null) {
			WorkflowActivityNotificationSnippet snippet = new WorkflowActivityNotificationSnippet();
			snippet.setOrganisationPerson(pp.getOrganisationPerson());
			snippet.setWorkflowActivity(workflowActivity);
			snippet.setSendTime(nextSendTime);
			workflowActivityNotificationSnippetDAO.save(snippet);
		}
	}


	@Override
	public boolean isAsBuiltReferenced(Integer documentVersionId) {
		return documentVersionDAO.isAsBuiltReferenced(documentVersionId);
	}
	
	@Override
	public String CleanHTMLComments(String sTextHTML) {
		String  sStartComment;
		String  sEndComment;
		int	 iStart;
		int	 iEnd;
		// -- Remove HTML comments
		sStartComment = "<!--";
		sEndComment = "-->";
		// Comments are stripped before unescaping, so the encoded form is handled by the second
		// loop and never becomes a real comment. Each pass cuts from the first "<!--" through the
		// first "-->" after it. For example, "a<!--x-->b" becomes "ab". A "<!--" with no closing
		// marker stops the loop and is left for Jsoup. A null input throws.
		while ((iStart = sTextHTML.indexOf(sStartComment)) != -1) {
			if ((iEnd = sTextHTML.indexOf(sEndComment, iStart)) == -1) {
				break;
			}
			sTextHTML = sTextHTML.substring(0, iStart) + sTextHTML.substring(iEnd + sEndComment.length());
		}
		// -- Remove HTML comments (encoded html only)
		sStartComment = "&lt;!--";
		sEndComment = "--&gt;";
		while ((iStart = sTextHTML.indexOf(sStartComment)) != -1) {
			if ((iEnd = sTextHTML.indexOf(sEndComment, iStart)) == -1) {
				break;
			}
			sTextHTML = sTextHTML.substring(0, iStart) + sTextHTML.substring(iEnd + sEndComment.length());
		}
		
		// Unescaping runs before cleaning, so entity-encoded tags such as "&lt;b&gt;" turn into
		// real tags and are then filtered by the Safelist rather than passing through as text.
		String unescTextHTML = StringEscapeUtils.unescapeHtml(sTextHTML);
		
		// removes all HTML-Tags not allowed by the basic Safelist
		String junescTextHTML = Jsoup.clean(unescTextHTML,Safelist.basic());
		return junescTextHTML;
	}

	@Override
	public Map<Long, String> getStatutoryDutyIdToName(Integer networkId) {
		List<StatutoryDuty> statutoryDuties = gwtDelegateService.getStatutoryDutiesByNetworkId(networkId);
		Map<Long, String> statutoryDutyIdToName = new HashMap<Long, String>();
		for(StatutoryDuty statutoryDuty : statutoryDuties){
			statutoryDutyIdToName.put(statutoryDuty.getId(), statutoryDuty.getName());
		}
		return statutoryDutyIdToName;
	}

	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;
	@Override
	public boolean verifyReviewCycleNodeSkippingRuleForProject(
			ReviewCycleNode node, Project project) throws ReviewException {
		return reviewCycleInterpretationHelper.verifyReviewCycleNodeSkippingRuleForProject(node, project);
	}
}
