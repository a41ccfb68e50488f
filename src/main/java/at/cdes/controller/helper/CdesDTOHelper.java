/*
 * Turns domain entities for workflows, planning notifications, projects, documents, review cycles
 * and messages into GWT DTOs through public static conversion methods that call one another.
 * Parent DTOs are built first, often with an empty child map, and then handed to each child
 * conversion so the child can point back at its parent before the map is filled. Several display
 * names and texts are localized through TapestryI18nHelper on the way out. No state is shared
 * between calls; each call builds new DTO objects, and most methods dereference their input's
 * associations without null checks unless stated otherwise.
 */
package at.cdes.controller.helper;

import at.cdes.api.sec.PersonVariablesDTO;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.Realm;
import at.cdes.bo.data.cycle.ReviewCycleCommentOption;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.message.InfoMessage;
import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.bo.data.meta.MetaTag;
import at.cdes.bo.data.meta.PlanningNotificationDateMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.meta.PlanningNotificationTextMetaInformation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.CDESObjectImpl;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.bo.data.workflow.WorkflowActionEntityStatusChange;
import at.cdes.bo.data.workflow.WorkflowActionListener;
import at.cdes.bo.data.workflow.WorkflowActionNodeEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionNodeTransition;
import at.cdes.bo.data.workflow.WorkflowActionPrecondition;
import at.cdes.bo.data.workflow.WorkflowActionTokenEmailNotification;
import at.cdes.bo.data.workflow.WorkflowActionTokenTransition;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.oldGwtDto.AttachmentDTO;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.DocumentDTO;
import at.cdes.oldGwtDto.DocumentReferenceDTO;
import at.cdes.oldGwtDto.DocumentVersionDTO;
import at.cdes.oldGwtDto.MessageDTO;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.ObjectDTO;
import at.cdes.oldGwtDto.ObjectPlannerDTO;
import at.cdes.oldGwtDto.OrganisationDTO;
import at.cdes.oldGwtDto.OrganisationPersonDTO;
import at.cdes.oldGwtDto.PersonDTO;
import at.cdes.oldGwtDto.PlanningNotificationAttachmentDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationDateMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTaskDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.PlanningNotificationTextMetaInformationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ProjectParticipantDTO;
import at.cdes.oldGwtDto.ProjectParticipationDTO;
import at.cdes.oldGwtDto.RealmDTO;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleCommentOptionDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeInstanceDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleNodeResultDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.oldGwtDto.SignerDTO;
import at.cdes.oldGwtDto.UploadResultDTO;
import at.cdes.oldGwtDto.VersionStatementDTO;
import at.cdes.oldGwtDto.WorkflowActionDTO;
import at.cdes.oldGwtDto.WorkflowActionEntityStatusChangeDTO;
import at.cdes.oldGwtDto.WorkflowActionListenerDTO;
import at.cdes.oldGwtDto.WorkflowActionNodeEmailNotificationDTO;
import at.cdes.oldGwtDto.WorkflowActionNodeTransitionDTO;
import at.cdes.oldGwtDto.WorkflowActionPreconditionDTO;
import at.cdes.oldGwtDto.WorkflowActionTokenEmailNotificationDTO;
import at.cdes.oldGwtDto.WorkflowActionTokenTransitionDTO;
import at.cdes.oldGwtDto.WorkflowActivityDTO;
import at.cdes.oldGwtDto.WorkflowActivityHistoryEntryDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowEntityStatusDTO;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.oldGwtDto.WorkflowTokenDTO;
import at.cdes.util.ConfigurationHelper;
import at.cdes.util.DateHelper;
import at.cdes.util.TapestryI18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Every method builds fresh DTO instances on each call, so converting the same entity twice, for
 * example the same project reached from two planning notifications, yields two distinct DTO
 * objects rather than one shared instance.
 */
public class CdesDTOHelper {

	private static final Logger logger = Logger.getLogger(CdesDTOHelper.class);

	/**
	 * Only ids are carried over: the token id, the initiator's id and the owner's id; the
	 * initiator and owner must both be set, since each is dereferenced without a check.
	 */
	public static WorkflowTokenDTO getWorkflowTokenDTO(WorkflowToken token) {
		WorkflowTokenDTO tokenDTO = new WorkflowTokenDTO(token.getId(), token
				.getInitiator().getId(), token.getOwner().getId());
		return tokenDTO;
	}

	/**
	 * The person DTO is supplied by the caller and embedded as given, while the organisation is
	 * converted here through getOrganisationDTO, so the organisation person must have a non-null
	 * organisation.
	 */
	public static OrganisationPersonDTO getOrganisationPersonDTO(
			OrganisationPerson orgPerson, PersonDTO personDTO) {
		OrganisationPersonDTO orgPersonDTO = new OrganisationPersonDTO(orgPerson
				.getId(), orgPerson.getOrganisationalUnitName(), orgPerson
				.getFacsimileNumber(), orgPerson.getEmailSendTime(), orgPerson.getEmailSendMode(),
				orgPerson.getEmailAddress(), orgPerson.isInActive(), orgPerson
						.getRetiredComment(), orgPerson.getFrom(), orgPerson
						.getTo(), orgPerson.getPostalAddress(), orgPerson
						.getPostalCode(), orgPerson.getLocalityName(),
						orgPerson.getStateOrProvinceName(), orgPerson
						.getMobileTelephoneNumber(), orgPerson
						.getTelephoneNumber(), personDTO, getOrganisationDTO(orgPerson.getOrganisation()), orgPerson.isCertificateHasExpired());
		return orgPersonDTO;

	}

	public static OrganisationDTO getOrganisationDTO(Organisation organisation) {

		OrganisationDTO orgDTO = new OrganisationDTO(organisation
				.getId(), organisation.getMobileTelephoneNumber(), organisation
				.getFacsimileNumber(), organisation.getEmailAddress(),
				organisation.getName(), organisation.getPostalAddress(),
				organisation.getPostalCode(), organisation.getLocalityName(),
				organisation.getStateOrProvinceName(), organisation
						.getTelephoneNumber());

		return orgDTO;

	}

	/**
	 * The participant is converted with includeParticipationParticipantsOrgPersonIds set to false,
	 * so its DTO carries no sibling organisation person ids; a result without a participant yields
	 * a null participant DTO because getProjectParticipantDTO returns null for null.
	 */
	public static UploadResultDTO getUploadResult(ReviewCycleCellConnectionResult cellConnectionresult){
		UploadResultDTO resultDTO = new UploadResultDTO(cellConnectionresult.getId(), cellConnectionresult.getResultDate(), cellConnectionresult.getComment(), getProjectParticipantDTO(cellConnectionresult.getProjectParticipant(), false));
		return resultDTO;
	}

	/**
	 * Builds the same UploadResultDTO shape as the cell connection overload, reading id, result
	 * date, comment and participant from an entry result instead.
	 */
	public static UploadResultDTO getUploadResult(ReviewCycleEntryResult entryResult) {
		UploadResultDTO resultDTO = new UploadResultDTO(entryResult.getId(), entryResult.getResultDate(),	entryResult.getComment(), getProjectParticipantDTO(entryResult.getProjectParticipant(), false));
		return resultDTO;
	}

	/**
	 * Participants are re-keyed by their own id into a new map; a null participant map on the
	 * participation gives an empty map rather than null.
	 */
	public static ProjectParticipationDTO getProjectParticipationDTO(ProjectParticipation pp) {

		Map<Integer, ProjectParticipantDTO> participants = new HashMap<Integer, ProjectParticipantDTO>();
		if(pp.getProjectParticipants() != null){
			
			// Each participant is converted without the list of sibling organisation person ids,
			// which would otherwise repeat the whole participation for every member.
			Iterator<ProjectParticipant> it = pp.getProjectParticipants().values().iterator();
			while(it.hasNext()){ 
				ProjectParticipant part = it.next();
				participants.put(part.getId(), getProjectParticipantDTO(part, false));			
			}
		}

		// The project goes through getProjectDTO(Project), which builds its own NetworkDTO, so the
		// project's network must be non-null.
		ProjectParticipationDTO ppDTO = new ProjectParticipationDTO(pp.getId(),
				participants, getProjectDTO(pp.getProject()), pp.getComment());
		return ppDTO;
	}

	public static ProjectDTO getProjectDTO(Project project) {

		// Builds a separate NetworkDTO for this single project; getNetworkDTO(Network, List)
		// instead shares one network DTO across many projects.
		return getProjectDTO(project, getNetworkDTO(project.getNetwork()));
	}

	/**
	 * The networkDTO is embedded as passed and may be null, as getPlanningNotificationTaskDTO does
	 * when it only needs project fields.
	 */
	public static ProjectDTO getProjectDTO(Project project,
			NetworkDTO networkDTO) {

		return new ProjectDTO(project.getId(), project.getCode(), project.getName(), project.getStretchName(), project.getComment(), project.getRouteName(), project.getStretchKmFrom(), project.getStretchKmTo(), project.getStatus(), networkDTO);
	}

	public static NetworkDTO getNetworkDTO(Network network) {

		return new NetworkDTO(network.getId(), network.getDescription(), network
				.getName());
	}

	/**
	 * One NetworkDTO is built and given to every project DTO, and the same instance then receives
	 * the full project list, so project and network DTOs reference each other; the projects list
	 * must be non-null.
	 */
	public static NetworkDTO getNetworkDTO(Network network, List<Project> projects) {
		NetworkDTO networkDTO = getNetworkDTO(network);
		List<ProjectDTO> projectDTOs = new ArrayList<ProjectDTO>();
		for (Project project : projects) {
			projectDTOs.add(getProjectDTO(project, networkDTO));
		}
		networkDTO.setProjects(projectDTOs);
		return networkDTO;
	}

	/**
	 * The notification DTO is created before its orders and meta information because each of those
	 * child DTOs takes it as a back-reference. With noOrdersMap true, the orders and their whole
	 * workflows are not converted at all, which getWorkflowActivityPositionResultDTO relies on to
	 * keep per-meta-information conversion small.
	 */
	public static PlanningNotificationDTO getPlanningNotificationDTO(
			PlanningNotification planningNotification, boolean noOrdersMap) {

		Map<Integer, ProjectDTO> projectDTOs = new HashMap<Integer, ProjectDTO>();
		// A null associated project map gives an empty projects map; each project is converted
		// with its own network DTO.
		if(planningNotification.getAssociatedProjects() != null){
			for (Project project : planningNotification.getAssociatedProjects().values()) {
				projectDTOs.put(project.getId(), getProjectDTO(project));
			}
		}

		// Two map arguments are passed as null here; the meta information map is always set
		// further down, while the orders map is set only when noOrdersMap is false. The network
		// and the template must be non-null, since both conversions dereference them.
		PlanningNotificationDTO planningNotificationDTO = new PlanningNotificationDTO(
				planningNotification.getId(), planningNotification.getTitle(),
				planningNotification.getComment(), planningNotification
						.getType(), planningNotification.getSharepointLink(),
				planningNotification.getPath(), planningNotification
						.getFilename(), getNetworkDTO(planningNotification
						.getNetwork()), projectDTOs, null, null,
				getPlanningNotificationTemplateDTO(planningNotification
						.getPlanningNotificationTemplate()));

		if(!noOrdersMap){
			Map<Integer, PlanningNotificationOrderDTO> notificationOrderDTOs = new HashMap<Integer, PlanningNotificationOrderDTO>();
			if (planningNotification.getPlanningNotificationOrders() != null) {
				// Each order's workflow is converted in full through getWorkflowDTO, which returns
				// null for an order without a workflow, and that null is then passed on into the
				// order DTO.
				for (PlanningNotificationOrder pno : planningNotification.getPlanningNotificationOrders().values()) {
					notificationOrderDTOs.put(pno.getId(), getPlanningNotificationOrderDTO(pno,
									planningNotificationDTO, getWorkflowDTO(pno
											.getWorkflow())));
				}
			}
			planningNotificationDTO
					.setPlanningNotificationOrders(notificationOrderDTOs);
		}
		Map<Integer, PlanningNotificationMetaInformationDTO> metaInfoDTOs = new HashMap<Integer, PlanningNotificationMetaInformationDTO>();
		if (planningNotification.getPlanningNotificationMetaInformations() != null) {
			// Each meta information is converted with this notification DTO as its parent; types
			// other than text or date meta information come back as null values in the map.
			for (MetaInformation metaInfo : planningNotification.getPlanningNotificationMetaInformations().values()) {
				metaInfoDTOs
						.put(
								metaInfo.getId(),
								getPlanningNotificationMetaInformationDTO(
										metaInfo, planningNotificationDTO));
			}
		}
		planningNotificationDTO
				.setPlanningNotificationMetaInformations(metaInfoDTOs);

		return planningNotificationDTO;
	}

	public static WorkflowDTO getWorkflowDTO(Workflow workflow) {
		// A null workflow gives null, which lets callers pass optional workflows straight through.
		if (workflow == null) {
			return null;
		}
		// The node map starts empty and is filled after construction so that each node DTO can
		// reference this workflow DTO; the workflow template is read for name and comment and must
		// be set.
		WorkflowDTO workflowDTO = new WorkflowDTO(workflow.getId(), workflow
				.getWorkflowTemplate().getName(), workflow
				.getWorkflowTemplate().getComment(), new HashMap(), workflow.isInitialized());
		// The workflow's node map is iterated without a null check, so it must be non-null even
		// when empty.
		for (WorkflowNode workflowNode : workflow.getWorkflowNodes().values()) {
			workflowDTO.getWorkflowNodes().put(workflowNode.getId(),
					getWorkflowNodeDTO(workflowNode, workflowDTO));
		}

		return workflowDTO;
	}

	public static WorkflowNodeDTO getWorkflowNodeDTO(
			WorkflowNode workflowNode, WorkflowDTO workflowDTO) {
		// Name, start flag, position and multiple-positions flag all come from the node's
		// template, and the position map is filled afterwards so each position DTO can point back
		// at this node DTO.
		WorkflowNodeDTO nodeDTO = new WorkflowNodeDTO(workflowNode
				.getId(), workflowNode.getWorkflowNodeTemplate().getName(),
				workflowNode.getWorkflowNodeTemplate().isStartNode(),
				workflowNode.getWorkflowNodeTemplate().getPosition(),
				workflowNode.getWorkflowNodeTemplate()
						.isWithMultiplePositions(), workflowDTO, new HashMap());
		if (workflowNode.getWorkflowNodePositions() != null && !workflowNode.getWorkflowNodePositions().isEmpty()) {
			for (WorkflowNodePosition pos : workflowNode
					.getWorkflowNodePositions().values()) {
				nodeDTO.getWorkflowNodePositions().put(pos.getId(),
						getWorkflowNodePositionDTO(pos, nodeDTO));
			}
		}
		// The node template's role type must be non-null, since its id is read without a check.
		nodeDTO.setRoleTypeId(workflowNode.getWorkflowNodeTemplate().getRoleType().getId());

		return nodeDTO;
	}
	

	
	/**
	 * Batch variant that reads nodes, templates and positions from preloaded maps keyed by
	 * workflow id and node id instead of navigating entity associations. A workflow with no entry
	 * in workflowIdToWorkflowNodes gets an empty node map rather than an error.
	 */
	public static WorkflowDTO getWorkflowDTO(Workflow workflow,
			Map<Integer, WorkflowNodeTemplate> workflowNodeIdToTemplate,
			Map<Integer, List<WorkflowNode>> workflowIdToWorkflowNodes,
			Map<Integer, List<WorkflowNodePosition>> workflowNodeIdToWorkflowNodePositions) {
		if (workflow == null) { return null; } 
		
		WorkflowDTO workflowDTO = new WorkflowDTO(workflow.getId(), workflow
				.getWorkflowTemplate().getName(), workflow.getWorkflowTemplate()
				.getComment(), new HashMap(), workflow.isInitialized());
		
		if (workflowIdToWorkflowNodes.containsKey(workflow.getId())) {
			for (WorkflowNode workflowNode : workflowIdToWorkflowNodes.get(workflow.getId())) {
				workflowDTO.getWorkflowNodes()
						.put(workflowNode.getId(),
								getWorkflowNodeDTO(workflowNode, workflowDTO,
										workflowNodeIdToTemplate,
										workflowNodeIdToWorkflowNodePositions));
			}
		}
		return workflowDTO;
	}
	
	
	
	public static WorkflowNodeDTO getWorkflowNodeDTO(
			WorkflowNode workflowNode, WorkflowDTO workflowDTO,
			Map<Integer, WorkflowNodeTemplate> workflowNodeToTemplate,
			Map<Integer, List<WorkflowNodePosition>> workflowNodeIdToWorkflowNodePositions) {
		
		// The template map is keyed by node id and must contain every node passed in, because the
		// looked-up template is dereferenced without a null check.
		WorkflowNodeTemplate workflowNodeTemplate = workflowNodeToTemplate.get(workflowNode.getId());
		WorkflowNodeDTO nodeDTO = new WorkflowNodeDTO(workflowNode.getId(),
				workflowNodeTemplate.getName(), workflowNodeTemplate
						.isStartNode(), workflowNodeTemplate.getPosition(),
				workflowNodeTemplate.isWithMultiplePositions(), workflowDTO, new HashMap());
		// Nodes without an entry in the positions map simply get an empty position map.
		if (workflowNodeIdToWorkflowNodePositions.containsKey(workflowNode.getId())) {
			for (WorkflowNodePosition workflowNodePosition : workflowNodeIdToWorkflowNodePositions
					.get(workflowNode.getId())) {
				nodeDTO.getWorkflowNodePositions().put(
						workflowNodePosition.getId(),
						getWorkflowNodePositionDTO(workflowNodePosition,
								nodeDTO));
			}
		}
		// The role type id is still read through the node's own template association rather than
		// from the preloaded map, so that association must be loaded as well.
		nodeDTO.setRoleTypeId(workflowNode.getWorkflowNodeTemplate().getRoleType().getId());

		return nodeDTO;
	}
	
	public static WorkflowNodePositionDTO getWorkflowNodePositionDTO(
			WorkflowNodePosition pos, WorkflowNodeDTO workflowNodeDTO) {
		// The full participation is converted, including every participant and its project and
		// network, once per position.
		ProjectParticipationDTO projectParticipation = getProjectParticipationDTO(pos
				.getProjectParticipation());
		Map<Integer, PlanningNotificationMetaInformationDTO> metaInfoDTOs = new HashMap<Integer, PlanningNotificationMetaInformationDTO>();
		if (pos.getMetaInformations() != null) {
			for (MetaInformation metaInfo : pos.getMetaInformations().values()) {
				// Only planning notification meta information is kept; other meta information
				// types on the position are skipped, and each kept one is converted with a null
				// planning notification back-reference.
				if (metaInfo instanceof PlanningNotificationMetaInformation) {
					metaInfoDTOs
							.put(metaInfo.getId(),
									getPlanningNotificationMetaInformationDTO(
											metaInfo, null));
				}
			}
		}
		// The due date and optional due date are passed through unchanged; the ternaries map null
		// to null and any other value to itself.
		return new WorkflowNodePositionDTO(pos.getId(),
				workflowNodeDTO, projectParticipation,
				metaInfoDTOs,
				
				pos.getDueDate() != null ? pos
						.getDueDate() : null, pos
						.getOptionalDueDate() != null ? pos
						.getOptionalDueDate() : null, pos.getDueDateRemark(),
				pos.isHasOwnerToken());
	}

	public static PlanningNotificationTemplateDTO getPlanningNotificationTemplateDTO(
			PlanningNotificationTemplate template) {

		// Tags are keyed by the id of the converted DTO; a null tag map on the template gives an
		// empty map.
		Map<Integer, MetaTagDTO> tagDTOs = new HashMap<Integer, MetaTagDTO>();
		if (template.getMetaTags() != null) {
			for (MetaTag tag : template.getMetaTags().values()) {
				MetaTagDTO tagDTO = getPlanningNotificationMetaTagDTO(tag);
				tagDTOs.put(tagDTO.getId(), tagDTO);
			}
		}

		PlanningNotificationTemplateDTO templateDTO = new PlanningNotificationTemplateDTO(
				template.getId(), template.getName(), tagDTOs, template
						.getComment(), template.isGlobalTemplate());

		return templateDTO;
	}

	public static PlanningNotificationOrderDTO getPlanningNotificationOrderDTO(
			PlanningNotificationOrder order,
			PlanningNotificationDTO planningNotificationDTO,
			WorkflowDTO workflowDTO) {
		// The parent notification DTO and the workflow DTO are embedded as given, and the status
		// is reduced to its name, or null when the order has no status.
		PlanningNotificationOrderDTO orderDTO = new PlanningNotificationOrderDTO(
				order.getId(), planningNotificationDTO,
				order.getText(), order.getDocumentPosition(),
				order.getAuthorizedInspector(), order.isStatutoryDuty(), order
						.getComment(), order.getCreated() != null ? order
						.getCreated() : null, order.getChanged() != null ? order
						.getChanged() : null, order.getDocumentOccurances(),
						workflowDTO, order.getStatus() != null ? order.getStatus().getName(): null);
		// The three Integer ids are widened to Long through intValue, so an id of 42 becomes Long
		// 42, and a null id stays null instead of failing on unboxing.
		orderDTO.setSubjectAreaId(order.getSubjectAreaId() !=null? new Long(order.getSubjectAreaId().intValue()): null);				
		orderDTO.setStatutoryDutyId(order.getStatutoryDutyId() != null ? new Long(order.getStatutoryDutyId().intValue()): null);		
		orderDTO.setPersonInChargeId(order.getPersonInChargeId() !=null? new Long(order.getPersonInChargeId().intValue()): null);		
		
		orderDTO.setStatutoryDutyFrom(order.getStatutoryDutyFrom());
		orderDTO.setStatutoryDutyTo(order.getStatutoryDutyTo());
		orderDTO.setStatutoryDutyInterval(order.getStatutoryDutyInterval());
		orderDTO.setStatutoryDutyLeadTime(order.getStatutoryDutyLeadTime());
		orderDTO.setStatutoryDutyExpired(order.getStatutoryDutyExpired());
		orderDTO.setSerialNumber(order.getSerialNumber());
		
		orderDTO.setDocumentPage(order.getDocumentPage());
		orderDTO.setSource(order.getSource());
		orderDTO.setSubmitAuthority(order.getSubmitAuthority());
		orderDTO.setInvalidated(order.isInvalidated());
		
		return orderDTO;
	}

	public static PlanningNotificationMetaInformationDTO getPlanningNotificationMetaInformationDTO(
			MetaInformation metaInfo,
			PlanningNotificationDTO planningNotificationDTO) {

		// Only text and date meta information are handled; any other subtype makes this method
		// return null.
		PlanningNotificationMetaInformationDTO metaInfoDTO = null;
		if (metaInfo instanceof PlanningNotificationTextMetaInformation) {
			metaInfoDTO = new PlanningNotificationTextMetaInformationDTO(
					metaInfo.getId(), planningNotificationDTO,
					getPlanningNotificationMetaTagDTO(metaInfo.getMetaTag()),
					((PlanningNotificationTextMetaInformation) metaInfo)
							.getValue());
		} else if (metaInfo instanceof PlanningNotificationDateMetaInformation) {
			// The date value is stored as epoch milliseconds via getTime, so a date meta
			// information must have a non-null value.
			metaInfoDTO = new PlanningNotificationDateMetaInformationDTO(
					metaInfo.getId(), planningNotificationDTO,
					getPlanningNotificationMetaTagDTO(metaInfo.getMetaTag()),
					((PlanningNotificationDateMetaInformation) metaInfo)
							.getValue().getTime());
		}
		return metaInfoDTO;

	}

	public static MetaTagDTO getPlanningNotificationMetaTagDTO(MetaTag tag) {
		return new MetaTagDTO(tag.getId(), tag.getName(), tag.getTagFormat(),
				tag.getSharepointReferenceName(), tag.isMultiple(), tag
						.getPosition(), tag.getType());
	}
	
	/**
	 * Keeps the input order, one DTO per option; the list must be non-null.
	 */
	public static List<ReviewCycleCommentOptionDTO> getReviewCycleCommentOptionDTOs(List<ReviewCycleCommentOption> commentOptions) {
		List<ReviewCycleCommentOptionDTO> options = new ArrayList<ReviewCycleCommentOptionDTO>();
		for (ReviewCycleCommentOption opt : commentOptions) {
			options.add(getReviewCycleCommentOptionDTO(opt));
		}
		return options;
	}

	public static ReviewCycleCommentOptionDTO getReviewCycleCommentOptionDTO(
			ReviewCycleCommentOption commentOption) {
		// Only the option name is localized; value and finish-cell flag are copied unchanged.
		ReviewCycleCommentOptionDTO reviewCycleCommentOptionDTO = new ReviewCycleCommentOptionDTO(
				commentOption.getId(), TapestryI18nHelper
						.getLocalizedString(commentOption.getName()),
				commentOption.getValue(), commentOption.isFinishCell());
		return reviewCycleCommentOptionDTO;
	}

	/**
	 * The multiple-organisations flag is supplied by the caller rather than read from the
	 * variables, and the person must be set since its id is read directly.
	 */
	public static PersonVariablesDTO getPersonVariablesDTO(PersonVariables pv, boolean isMemberInMultipleOrganisations) {
		PersonVariablesDTO pvDTO = new PersonVariablesDTO(pv.getId(), pv
				.getActiveOrganisationPersonId(), pv.getPerson().getId(), pv.getLastlogin(),
				pv.getActiveNetworkId(), pv.getActiveProjectId(), pv.getActiveSubProjectId(), pv.getSendMode(), pv.getScreenSize(), pv.getTabViewMode(), pv.getPreselectedTab(), pv.getUserLocale(), pv.getDisplayedDaysUntilDue(),pv.getDisplayedDaysOfDoneTasks(), isMemberInMultipleOrganisations,
				pv.getActivePNNetworkId(), pv.getActivePNProjectId());
		return pvDTO;
	}

	public static DocumentReferenceDTO getDocumentReferenceDTO(
			DocumentRef docRef) {
		
		// The referenced version is converted without positions, statements or node results and
		// with asBuiltReference false. The since and until versions each contribute their version
		// part and id, with null for whichever bound is absent.
		DocumentReferenceDTO docRefDTO = new DocumentReferenceDTO(
				docRef.getId(),
				docRef.getReference(),
				docRef.getReferencedVersion() != null ? getDocumentVersionDTO(
						docRef.getReferencedVersion(), null, null, false)
						: null, docRef.getRealm(), docRef.getGz(), docRef
						.getComment(), docRef.getCreated(), docRef
						.getSinceDocumentVersion() != null ? docRef
						.getSinceDocumentVersion().getVersionPart() : null,
				docRef.getUntilDocumentVersion() != null ? docRef
						.getUntilDocumentVersion().getVersionPart() : null,
				docRef.getSinceDocumentVersion() != null ? docRef
						.getSinceDocumentVersion().getId() : null, docRef
						.getUntilDocumentVersion() != null ? docRef
						.getUntilDocumentVersion().getId() : null, docRef
						.getAttachmentFilename() != null ? docRef
						.getAttachmentFilename() : null);

		return docRefDTO;
	}

	public static ReviewCycleNodeResultDTO getReviewCycleNodeResultDTO(
			ReviewCycleNodeResult nodeResult,
			ReviewCycleNodeInstanceDTO nodeInstance,
			List<ReviewCyclePositionResultDTO> positionResults,
			List<ReviewCyclePositionResultDTO> commentsOnPreviousReviews,
			List<ReviewCycleNodePositionDTO> emptyPositions,
			DocumentVersionDTO documentVersionDTO,
			ReviewCycleResultOptionDTO reviewCycleResultOption) {
		
		// Pure assembly: only the id, finished flag and the two document dates come from
		// nodeResult, while every other part is built by the caller and embedded as given.
		ReviewCycleNodeResultDTO nodeResultDTO = new ReviewCycleNodeResultDTO(
				nodeResult.getId(), nodeResult.isFinished(), nodeResult
						.getDocumentArrivalDate(), nodeResult
						.getDocumentDepartureDate(), nodeInstance,
				positionResults, commentsOnPreviousReviews, emptyPositions, documentVersionDTO,
				reviewCycleResultOption);

		return nodeResultDTO;
	}

	public static DocumentDTO getDocumentDTO(Document doc, List<DocumentVersionDTO> documentVersionDTOs) {
		// A released document is unwrapped to its underlying DocumentImpl for the modified date,
		// invalidated flag and as-built reference; any other Document must itself be a
		// DocumentImpl or the cast throws ClassCastException.
		DocumentImpl docImpl = null;
		if (doc instanceof ReleasedDocument) {
			docImpl = ((ReleasedDocument) doc).getDocument();
		} else {
			docImpl = (DocumentImpl) doc;
		}
		

		// Number, name, content and the date fields are still read from the document as passed,
		// whether released or not; only the content is localized.
		String rawContent= doc.getContent();
		String content= TapestryI18nHelper.getLocalizedString(rawContent);
		
		// The object planner is cast to ObjectPlannerImpl and converted with its object, so a
		// document must have an object planner of that type.
		DocumentDTO docDTO = new DocumentDTO(doc.getId(),
				doc.getNumber(), doc.getName(), content,
				doc.getScale(), doc.getComment(), doc.getStartDate(), doc
						.getEndDate(), doc.getDuration(), docImpl.getModified(), 
						
						docImpl.isInvalidated(),
						
						docImpl.getAsBuiltReference()!=null?docImpl.getAsBuiltReference().getId():null,
						getObjectPlannerDTO((ObjectPlannerImpl)doc.getObjectPlanner()),
						documentVersionDTOs);

		return docDTO;
	}

	public static DocumentVersionDTO getDocumentVersionDTO(DocumentVersion dv,
			List<ReviewCycleNodePositionDTO> positionDTOs,
			List<VersionStatementDTO> versionStatementDTOs, boolean asBuiltReference) {
		
		// comparable if a previewable version (or a previewable as-built reference) precedes this version
		List<DocumentVersion> versions = dv.getDocument().getDocumentVersionsSortedByVersion();
		boolean comparable = false;
		if (!versions.isEmpty()) {
			int renderable = 0;
			int count = 0;
			DocumentVersion firstVersion = versions.get(0);
			// A previewable as-built reference on the first version sets count and renderable to
			// one; the loop then marks the version comparable on its first pass whatever the
			// position of dv.
			if (firstVersion.getAsBuiltReference() != null) {
				if (ConfigurationHelper.isFileTypeSupportedForPreview(firstVersion.getAsBuiltReference().getFileType())){
					count++;
					renderable++;
				}
			}
			// Without such a reference, versions are walked until dv is reached, and any
			// previewable file type before it makes dv comparable. For versions [v1 not
			// previewable, v2 previewable, v3] and dv = v3, v2 sets renderable to 1 and comparable
			// becomes true; with dv = v2 the loop stops at v2 and comparable stays false.
			for (DocumentVersion version : versions) {
				// This stop check runs before the preview check, so dv's own file type never
				// counts towards comparable.
				if (count == 0 && version.getId().equals(dv.getId()))
					break;
				if (ConfigurationHelper.isFileTypeSupportedForPreview(version.getFileType()))
					renderable++;
				if (renderable >= 1) {
					comparable = true;
					break;
				}
			}
		}
		
		
		// The version counts as an unchanged as-built version when its file name equals the
		// as-built reference's file name; dv's file name must be non-null whenever an as-built
		// reference exists.
		boolean unchangedAsBuiltVersion = false;
		if (dv.getAsBuiltReference() != null) {
			if (dv.getFileName().equals(dv.getAsBuiltReference().getFileName())) {
				unchangedAsBuiltVersion = true;
			}
		}
		

		// The sub project invalidated flag is read through document, document list and sub
		// project, and the preview flag reflects only dv's own file type; the position DTOs are
		// handed on to the node instance DTO.
		DocumentVersionDTO dvDTO = new DocumentVersionDTO(
				dv.getId(),
				dv.getVersionPartA(), dv.getVersionPartB(), dv.getVersionPartSeperator(),
				
				dv.getName(), dv.getAlternativeName(), dv.getComment(), dv
						.getUploaded(), dv.getRevisedDocumentVersion() != null ? dv
						.getRevisedDocumentVersion().getId()
						: null,
				dv.getReactivatedDocumentVersion()!=null?dv.getReactivatedDocumentVersion().getId():null,
				dv.getAsBuiltReference() != null ? dv.getAsBuiltReference()
						.getId() : null, dv.getDocument().getId(), dv
						.getStatus(), dv.getDocument().getDocumentList().getSubProject().isInvalidated(), ConfigurationHelper.isFileTypeSupportedForPreview(dv.getFileType()),
				getReviewCycleNodeInstanceDTO(dv
						.getActualReviewCycleNodeInstance(), positionDTOs),
				versionStatementDTOs, asBuiltReference, comparable, unchangedAsBuiltVersion);

		return dvDTO;
	}

	public static DocumentVersionDTO getDocumentVersionDTO(DocumentVersion dv,
			List<ReviewCycleNodePositionDTO> positionDTOs, List<VersionStatementDTO> versionStatementDTOs,
			List<ReviewCycleNodeResultDTO> nodeResultDTOs, boolean asBuiltReference) {
		// Builds the version DTO first so that each node result DTO can then be pointed back at
		// it, linking versions and node results in both directions.
		DocumentVersionDTO dvDTO = getDocumentVersionDTO(dv, positionDTOs,
				versionStatementDTOs, asBuiltReference);
		dvDTO.setNodeResults(nodeResultDTOs);
		// nodeResultDTOs must be non-null; an empty list leaves only the node results set on the
		// version.
		for (ReviewCycleNodeResultDTO reviewCycleNodeResultDTO : nodeResultDTOs) {
			reviewCycleNodeResultDTO.setDocumentVersion(dvDTO);
		}
		return dvDTO;
	}

	public static VersionStatementDTO getVersionStatementDTO(
			ReviewCycleEntryStatementResultImpl entryStatement) {

		// Result options in version statements are always converted with isAuthorized and
		// isDisabled false.
		ReviewCycleResultOptionDTO resultOptionDTO = null;
		if (entryStatement.getReviewCycleResultOption() != null) {
			resultOptionDTO = getReviewCycleResultOptionDTO(
					entryStatement.getReviewCycleResultOption(), false, false);
		}

		// The signer is taken from the entry result's participant, and the issued date is that
		// result's date, not a date on the statement itself.
		ProjectParticipant projectParticipant = entryStatement
				.getReviewCycleEntryResult().getProjectParticipant();

		SignerDTO signerDTO = getSignerDTO(projectParticipant);
		Date issued = entryStatement.getReviewCycleEntryResult()
				.getResultDate();

		RealmDTO realmDTO = null;
		if (entryStatement.getRealm() != null) {
			realmDTO = getRealmDTO(entryStatement.getRealm());
		}

		// The leading 1 marks a statement that comes from an entry result, where the cell
		// connection overload passes 0; the fourth argument is always null here.
		VersionStatementDTO dto = new VersionStatementDTO(
				1, entryStatement
						.getId(), entryStatement.getComment(),
						null, issued, signerDTO, resultOptionDTO, realmDTO);

		return dto;
	}

	/**
	 * Mirrors the entry statement overload, but reads participant and date from the cell
	 * connection result and passes 0 as the leading value.
	 */
	public static VersionStatementDTO getVersionStatementDTO(
			ReviewCycleCellConnectionStatementResultImpl cellConnectionStatement) {

		ReviewCycleResultOptionDTO resultOptionDTO = null;
		if (cellConnectionStatement.getReviewCycleResultOption() != null) {
			resultOptionDTO = getReviewCycleResultOptionDTO(
					cellConnectionStatement.getReviewCycleResultOption(),
					false, false);
		}

		RealmDTO realmDTO = null;
		if (cellConnectionStatement.getRealm() != null) {
			realmDTO = getRealmDTO(cellConnectionStatement.getRealm());
		}

		SignerDTO signerDTO = getSignerDTO(cellConnectionStatement
				.getReviewCycleCellConnectionResult()
				.getProjectParticipant());
		Date issued = cellConnectionStatement
				.getReviewCycleCellConnectionResult().getResultDate();

		VersionStatementDTO dto = new VersionStatementDTO(
				0,
				cellConnectionStatement.getId(),
				cellConnectionStatement.getComment(), null, issued, signerDTO,
				resultOptionDTO, realmDTO);

		return dto;
	}

	public static ReviewCycleNodeInstanceDTO getReviewCycleNodeInstanceDTO(
			ReviewCycleNodeInstanceImpl nodeInstance,
			List<ReviewCycleNodePositionDTO> positionDTOs) {
		
		// Both the node name and its cell's name are localized; the node must belong to a cell,
		// since the cell is dereferenced without a check.
		String reviewCycleNodeNameRaw= nodeInstance.getReviewCycleNode().getName();
		String reviewCycleNodeName= TapestryI18nHelper.getLocalizedString(reviewCycleNodeNameRaw);
		

		String reviewCycleCellNameRaw = nodeInstance.getReviewCycleNode().getReviewCycleCell().getName();
		String reviewCycleCellName = TapestryI18nHelper.getLocalizedString(reviewCycleCellNameRaw);

		// The position DTOs are embedded as passed and may be null, as with the reference and
		// version conversions above.
		ReviewCycleNodeInstanceDTO nodeInstanceDTO = new ReviewCycleNodeInstanceDTO(
				nodeInstance.getId(), nodeInstance.getReviewCycleNode().getId(), reviewCycleCellName,
				reviewCycleNodeName, nodeInstance.isFree(),
				nodeInstance.getDuration(), nodeInstance.getDurationMin(),
				nodeInstance.getReviewCycleNode().getPosition(),
				nodeInstance.getReviewCycleNode().getReviewType(), positionDTOs);
		
		return nodeInstanceDTO;
	}
	
	/**
	 * Same conversion as the ReviewCycleNodeInstanceImpl overload, applied to a released node
	 * instance; overload resolution picks one by the static type of the argument.
	 */
	public static ReviewCycleNodeInstanceDTO getReviewCycleNodeInstanceDTO(
			ReviewCycleNodeInstanceRelease nodeInstance,
			List<ReviewCycleNodePositionDTO> positionDTOs) {
		String reviewCycleNodeNameRaw= nodeInstance.getReviewCycleNode().getName();
		String reviewCycleNodeName= TapestryI18nHelper.getLocalizedString(reviewCycleNodeNameRaw);
		
		String reviewCycleCellNameRaw = nodeInstance.getReviewCycleNode().getReviewCycleCell().getName();
		String reviewCycleCellName = TapestryI18nHelper.getLocalizedString(reviewCycleCellNameRaw);
	
		ReviewCycleNodeInstanceDTO nodeInstanceDTO = new ReviewCycleNodeInstanceDTO(
				nodeInstance.getId(), nodeInstance.getReviewCycleNode().getId(), reviewCycleCellName,
				reviewCycleNodeName, nodeInstance.isFree(),
				nodeInstance.getDuration(), nodeInstance.getDurationMin(),
				nodeInstance.getReviewCycleNode().getPosition(),
				nodeInstance.getReviewCycleNode().getReviewType(), positionDTOs);
		
		return nodeInstanceDTO;
	}	

	public static ObjectPlannerDTO getObjectPlannerDTO(ObjectPlannerImpl op) {
		
		// The planner's main participant is converted with its participation's organisation person
		// ids included; an object planner without a planner gets a null planner DTO.
		ProjectParticipantDTO planner = op.getPlanner() != null ? getProjectParticipantDTO(op.getPlanner().getMainParticipant(), true) : null;
		// Review cycle instance id and name are both null when no instance is set, and the object
		// is cast to CDESObjectImpl, so it must be of that type.
		ObjectPlannerDTO opDTO = new ObjectPlannerDTO(op.getId(), op.getCode(),
				op.getArea(), 
				
				op.getReviewCycleInstance() != null ? op.getReviewCycleInstance().getId() : null,
				op.getReviewCycleInstance() != null ? op.getReviewCycleInstance().getName() : null, 
						
						planner,
				op.isInactive(), op.getChanged(), op.getAsBuiltReference()!=null?op.getAsBuiltReference().getId():null,
				getObjectDTO((CDESObjectImpl) op
						.getObject()));

		return opDTO;
	}

	public static ObjectDTO getObjectDTO(CDESObjectImpl o) {

		// Concatenating with an empty string turns the kilometre values into text with
		// String.valueOf semantics, so a value of 12.5 becomes "12.5".
		ObjectDTO oDTO = new ObjectDTO(o.getId(), o.getCode(), o.getName(), ""
				+ o.getStretchKmFrom(), ""
				+ o.getStretchKmTo());

		return oDTO;
	}

	public static CDESContext getContext(OrganisationPerson op) {

		// The eleven constructor slots hold, in order, organisation person id, network id, project
		// id, sub project id, person common name, organisation name, network name, project code,
		// project name, sub project code and sub project name; this overload fills only the person
		// and organisation slots.
		CDESContext context = new CDESContext(op.getId(), null, null, null, op
				.getPerson().getCommonName(), op.getOrganisation().getName(),
				null, null, null, null, null);

		return context;
	}

	public static CDESContext getContext(Network nw, OrganisationPerson op) {

		// Adds the network id and name to the person-only context, leaving the project and sub
		// project slots null.
		CDESContext context = new CDESContext(op.getId(), nw.getId(), null,
				null, op.getPerson().getCommonName(), op.getOrganisation()
						.getName(), nw.getName(), null, null, null, null);

		return context;
	}

	public static CDESContext getContext(Project p, OrganisationPerson op) {

		// Network fields are read through the project, so the project must have a network; only
		// the sub project slots remain null.
		CDESContext context = new CDESContext(op.getId(), p.getNetwork().getId(),
				p.getId(), null, op.getPerson().getCommonName(), op
						.getOrganisation().getName(), p.getNetwork().getName(),
				p.getCode(), p.getName(), null, null);

		return context;
	}

	public static CDESContext getContext(SubProject sp, OrganisationPerson op) {

		// Fills all eleven slots by walking from the sub project to its project and network.
		CDESContext context = new CDESContext(op.getId(), sp.getProject().getNetwork().getId(),
				sp.getProject().getId(), sp.getId(), op.getPerson()
						.getCommonName(), op.getOrganisation().getName(),
				sp.getProject().getNetwork().getName(), sp.getProject()
						.getCode(), sp.getProject().getName(), sp.getCode(), sp
						.getName());

		return context;
	}

	public static ReviewContextDTO getReviewContextDTO(
			ReviewableTask reviewableTask, DocumentVersion dv, SubProject sp,
			OrganisationPerson op, ReleasedObjectPlanner rop, ReviewHistoryDTO reviewHistory) {
		
		
		// The document version must have an actual review cycle node, since its name is read
		// without a check.
		String reviewCycleNodeNameRaw= TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNode().getName());
		String reviewCycleNodeName= TapestryI18nHelper.getLocalizedString(reviewCycleNodeNameRaw);
		
		// Starts from the sub project context and then layers task, document and released object
		// planner details on top.
		ReviewContextDTO context = new ReviewContextDTO(getContext(sp, op));
		context.setTaskId(reviewableTask.getId());
		context.setSampleControlReview(reviewableTask.isSampleControlReview()); 
		context.setTaskInSignatureFolder(reviewableTask.isTaskInSignatureFolder()); 
		context.setDocumentVersionName(dv.getName());
		context.setDocumentContent(dv.getDocument().getContent());
		context.setDocumentNumber(dv.getDocument().getNumber());
		context.setDocumentVersionId(dv.getId());
		context.setDocumentId(dv.getDocument().getId());
		// The released object planner must have an object, a planner with a main participant and
		// organisation, and a review cycle instance, since all are dereferenced below.
		context.setObjectPlannerReleaseId(rop.getId());
		context.setKms(rop.getObject().getKms());
		context.setNodeName(reviewCycleNodeName);
		context.setNodeStatus("--knotenstatus--");
		// Object name is code, a space and name, so code "A1" and name "Bridge" give "A1 Bridge";
		// the object planner name joins code and area the same way.
		context.setObjectName(rop.getObject().getCode() + " " + rop.getObject().getName());
		context.setObjectPlannerName(rop.getCode() + " " + rop.getArea());
		context.setPlannerName(rop.getPlanner().getMainParticipant().getOrganisationPerson().getPerson().getCommonName());
		context.setPlannerOrganisationName(rop.getPlanner().getOrganisation().getName());
		context.setReviewCycleInstanceName(rop.getReviewCycleInstance().getName());
		context.setScale(dv.getDocument().getScale());
		context.setReviewHistory(reviewHistory);
		return context;
	}

	public static RealmDTO getRealmDTO(Realm realm) {
		
		// A null realm gives null, which lets callers convert optional realms directly.
		if (realm == null)
			return null;
		// Name and description are localized; label text, colour, signature flag and validity
		// dates are copied unchanged.
		String realmName= TapestryI18nHelper.getLocalizedString(realm.getName());
		String realmDescription= TapestryI18nHelper.getLocalizedString(realm.getDescription());
		
		RealmDTO realmDTO = new RealmDTO(realm.getId(), realm.getCode(), realmName, realmDescription,
				realm.getLabelText(), realm.getRedliningColor(), realm
						.isSignatureOnLabel(), realm.getValidFromDate(), realm
						.getValidToDate());
		return realmDTO;
	}

	public static ReviewCycleResultOptionDTO getReviewCycleResultOptionDTO(
			ReviewCycleResultOption option, boolean isAuthorized, boolean isDisabled) {
		// A null option gives null; otherwise authorized and disabled come from the caller, while
		// the option's own authorization-needed flag is copied separately.
		if (option == null) {
			return null;
		}
			
		String optionName= TapestryI18nHelper.getLocalizedString(option.getName());	
		
		ReviewCycleResultOptionDTO optionDTO = new ReviewCycleResultOptionDTO(
				option.getId(), optionName, option
						.getDescription(), option.getValue(), option
						.isFinishCell(), option.isAuthorizationNeeded(), isAuthorized, isDisabled);
		return optionDTO;
	}

	public static ProjectParticipantDTO getProjectParticipantDTO(
			ProjectParticipant participant, boolean includeParticipationParticipantsOrgPersonIds) {
		// A null participant gives null, which the upload result and signer conversions rely on.
		if (participant == null) {
			return null;
		}
			
		// Reads the participation id and the person's given and surname through the organisation
		// person, which must have a person and an organisation.
		ProjectParticipantDTO participantDTO = new ProjectParticipantDTO(
				participant.getId(), participant.getParticipation().getId(),
				participant.getOrganisationPerson().getId(), participant
						.getOrganisationPerson().getPerson().getGivenName(),
				participant.getOrganisationPerson().getPerson().getSurName(),
				participant.getOrganisationPerson().getOrganisation().getName(),
				participant.isMainParticipant());
		// With the flag set, the participation's participant map must be non-null; the collected
		// ids include this participant's own organisation person, in the map's iteration order.
		if (includeParticipationParticipantsOrgPersonIds && participant.getParticipation().getProjectParticipants().values() != null && !participant.getParticipation().getProjectParticipants().values().isEmpty()) {
			List<Integer> orgPersonIds = new ArrayList<Integer>();

			Iterator it = participant.getParticipation().getProjectParticipants().values().iterator();
			while (it.hasNext()) {
				ProjectParticipant projectParticipant = (ProjectParticipant) it.next();
				orgPersonIds.add(projectParticipant.getOrganisationPerson().getId());
			}
			participantDTO.setParticipationParticipantsOrgPersonIds(orgPersonIds);
		}
		return participantDTO;
	}

	public static SignerDTO getSignerDTO(ProjectParticipant part) {

		// The signer's own participant DTO always carries the organisation person ids of its whole
		// participation.
		ProjectParticipantDTO participantDTO = getProjectParticipantDTO(part, true);

		ProjectParticipantDTO mainParticipantDTO = null;
		// The main participant is added only when the signer is not the main participant or is
		// inactive, otherwise it stays null; part must be non-null since its flags are read
		// directly.
		if (!part.isMainParticipant() || part.isInactive()) {
			mainParticipantDTO = getProjectParticipantDTO(part
					.getParticipation().getMainParticipant(), false);
		}
		SignerDTO signerDTO = new SignerDTO(participantDTO, mainParticipantDTO);
		return signerDTO;
	}

	public static ReviewCyclePositionResultDTO getReviewCyclePositionResultDTO(
			ReviewCyclePositionResult result, boolean attachedPositionResult) {

		ReviewCycleResultOptionDTO resultOptionDTO = null;
		if (result.getReviewCycleResultOption() != null) {
			// The result option takes its authorized flag from the result itself, and disabled is
			// always false.
			resultOptionDTO = getReviewCycleResultOptionDTO(result
					.getReviewCycleResultOption(), result.isAuthorized(), false);
		}

		ReviewCycleCommentOptionDTO commentOptionDTO = null;
		if (result.getReviewCycleCommentOption() != null) {
			commentOptionDTO = getReviewCycleCommentOptionDTO(result
					.getReviewCycleCommentOption());
		}

		SignerDTO signerDTO = null;
		if (result.getProjectParticipant() != null) {
			signerDTO = getSignerDTO(result.getProjectParticipant());
		}

		SignerDTO overridingParticipantDTO = null;
		if (result.getOverridingProjectParticipant() != null) {
			overridingParticipantDTO = getSignerDTO(result
					.getOverridingProjectParticipant());
		}

		// A referenced result is converted by a recursive call with attachedPositionResult false,
		// so a chain of n references produces n nested DTOs.
		ReviewCyclePositionResultDTO commentReferenceDTO = null;
		if (result.getCommentReference() != null) {
			commentReferenceDTO = getReviewCyclePositionResultDTO(result
					.getCommentReference(), false);
		}

		// Attachments are copied from the map's values into a list in iteration order; a null
		// attachment map gives an empty list.
		List<AttachmentDTO> attachmentDTOs = new ArrayList<AttachmentDTO>();
		if (result.getAttachments() != null) {
			List<Attachment> attachments = new ArrayList<Attachment>(result
					.getAttachments().values());
			if (attachments != null && !attachments.isEmpty()) {
				for (Attachment attachment : attachments) {
					attachmentDTOs.add(getAttachmentDTO(attachment));
				}
			}

		}
		// The node is read from the result and must be set; the document version must be set too,
		// since its version part is read without a check.
		String reviewCycleNodeNameRaw= result.getReviewCycleNode().getName();
		String reviewCycleNodeName= TapestryI18nHelper.getLocalizedString(reviewCycleNodeNameRaw);
		
		// getRealmDTO returns null for a result without a realm, so no check is needed here.
		ReviewCyclePositionResultDTO resultDTO = new ReviewCyclePositionResultDTO(
				result.getId(), result.getComment(), result
						.getDocumentVersion().getVersionPart(),
				reviewCycleNodeName, resultOptionDTO,
				commentOptionDTO, result.getResultDate(), signerDTO,
				getRealmDTO(result.getRealm()), commentReferenceDTO, result
						.isAuthorized(), overridingParticipantDTO,
				attachedPositionResult, attachmentDTOs);
		return resultDTO;
	}

	public static ReviewCycleNodePositionDTO getReviewCycleNodePositionDTO(
			ReviewCyclePositionRelease position,
			ReviewCyclePositionResult unsignedResult,
			List<ReviewCycleResultOption> resultOptions) {
		// A null position gives null.
		if (position == null)
			return null;

		List<ReviewCycleResultOptionDTO> resultOptionDTOs = new ArrayList<ReviewCycleResultOptionDTO>();
		if (resultOptions != null) {
			// Every offered result option carries the unsigned result's authorized flag, or false
			// when there is no unsigned result; disabled is always false.
			for (ReviewCycleResultOption option : resultOptions) {
				resultOptionDTOs.add(getReviewCycleResultOptionDTO(option,
						(unsignedResult != null ? unsignedResult.isAuthorized(): false), false));
			}
		}

		ReviewCyclePositionResultDTO unsignedResultDTO = null;
		// Attachment is decided by the concrete class of the position and is passed both to the
		// unsigned result DTO and to the position DTO.
		boolean isAttachedPosition = position instanceof AttachedReviewCyclePositionImpl;
		if (unsignedResult != null) {
			unsignedResultDTO = getReviewCyclePositionResultDTO(unsignedResult, isAttachedPosition);
		}
		String reviewCycleNodeNameRaw= position.getReviewCycleNodeInstance().getReviewCycleNode().getName();
		String reviewCycleNodeName= TapestryI18nHelper.getLocalizedString(reviewCycleNodeNameRaw);
		
		// The main participant of the position's participation is converted without sibling
		// organisation person ids.
		ReviewCycleNodePositionDTO positionDTO = new ReviewCycleNodePositionDTO(position.getId(), getRealmDTO(
						position.getRealm()), getProjectParticipantDTO(position
						.getProjectParticipation().getMainParticipant(), false),
				unsignedResultDTO, resultOptionDTOs, isAttachedPosition, reviewCycleNodeName);

		return positionDTO;
	}

	public static AttachmentDTO getAttachmentDTO(Attachment attachment) {
		if (attachment == null)
			return null;

		// The last argument is always null.
		return new AttachmentDTO(attachment.getId(), attachment
				.getDocumentVersionId(), attachment.getFileName(), attachment
				.getOriginalName(), attachment.isRedliningDelta(), attachment
				.getCreated(), null);
	}

	public static PlanningNotificationAttachmentDTO getPlanningNotificationAttachmentDTO(
			PlanningNotificationAttachment pna) {
		// A null attachment gives null.
		if (pna == null)
			return null;

		return new PlanningNotificationAttachmentDTO(pna.getId(), pna
				.getFileName(), pna.getFileType(), pna.getOriginalName());
	}

	public static WorkflowEntityStatusDTO getWorkflowEntitiyStatusDTO(
			WorkflowEntityStatus status) {
		// A null status gives null, so actions and preconditions without a target status still
		// convert.
		if (status == null) {
			return null;
		}
		return new WorkflowEntityStatusDTO(status.getId(), status.getName(),
				status.getDescription(), status.isInitialStatus());

	}

	public static WorkflowNodePositionResultOptionDTO getWorkflowNodePositionResultOptionDTO(
			WorkflowNodePositionResultOption option,
			WorkflowNodeTemplateDTO nodeTemplateDTO) {
		if (option == null) {
			return null;
		}
		// The action map starts empty and is filled afterwards; every action is converted with the
		// same node template DTO the option received.
		WorkflowNodePositionResultOptionDTO optionDTO = new WorkflowNodePositionResultOptionDTO(
				option.getId(), option.getTitle(), option.getDescription(),
				nodeTemplateDTO, new HashMap());
		if (option.getWorkflowActions() != null) {
			for (WorkflowAction action : option.getWorkflowActions().values()) {
				optionDTO.getWorkflowActions().put(action.getId(),
						getWorkflowActionDTO(action, nodeTemplateDTO));
			}
		}
		return optionDTO;
	}

	/**
	 * Each action type is checked in turn and the first matching branch wins; an action of any
	 * other type yields null.
	 */
	public static WorkflowActionDTO getWorkflowActionDTO(
			WorkflowAction workflowAction, WorkflowNodeTemplateDTO nodeTemplateDTO) {
		if (workflowAction == null) {
			return null;
		}
		WorkflowActionDTO actionDTO = null;
		if (workflowAction instanceof WorkflowActionEntityStatusChange) {
			WorkflowActionEntityStatusChange action = (WorkflowActionEntityStatusChange) workflowAction;
			actionDTO = new WorkflowActionEntityStatusChangeDTO(
					action.getId(), action.getName(),
					getWorkflowEntitiyStatusDTO(action.getTargetStatus()));
		} else if (workflowAction instanceof WorkflowActionNodeEmailNotification) {
			WorkflowActionNodeEmailNotification action = (WorkflowActionNodeEmailNotification) workflowAction;
			actionDTO = new WorkflowActionNodeEmailNotificationDTO(
					action.getId(), action.getName(), action.getEmailSubject(),
					action.getEmailBody(), nodeTemplateDTO);
		} else if (workflowAction instanceof WorkflowActionNodeTransition) {
			WorkflowActionNodeTransition action = (WorkflowActionNodeTransition) workflowAction;
			actionDTO = new WorkflowActionNodeTransitionDTO(action.getId(),
					action.getName(), nodeTemplateDTO);
		} else if (workflowAction instanceof WorkflowActionTokenEmailNotification) {
			WorkflowActionTokenEmailNotification action = (WorkflowActionTokenEmailNotification) workflowAction;
			// Token email notifications convert their own result option, which in turn converts
			// its actions, so getWorkflowActionDTO and getWorkflowNodePositionResultOptionDTO call
			// each other for nested options.
			actionDTO = new WorkflowActionTokenEmailNotificationDTO(action.getId(),
					action.getName(), action.getEmailSubject(),
					action.getEmailBody(),
					getWorkflowNodePositionResultOptionDTO(action.getWorkflowNodePositionResultOption(), nodeTemplateDTO), action.getRecipientType());
				
		} else if (workflowAction instanceof WorkflowActionTokenTransition) {
			WorkflowActionTokenTransition action = (WorkflowActionTokenTransition) workflowAction;
			actionDTO = new WorkflowActionTokenTransitionDTO(action.getId(),
					action.getName(), nodeTemplateDTO);
		}
		return actionDTO;
	}
	
	public static WorkflowActionPreconditionDTO getWorkflowActionPreconditionDTO(
			WorkflowActionPrecondition precondition, WorkflowNodeTemplateDTO nodeTemplateDTO) {
		if (precondition == null) {
			return null;
		}

		// The target status is converted through getWorkflowEntitiyStatusDTO, which tolerates a
		// missing status.
		return new WorkflowActionPreconditionDTO(precondition.getId(), precondition
				.getType(), nodeTemplateDTO, getWorkflowEntitiyStatusDTO(precondition.getTargetWorkflowEntityStatus()));
	}
	
	public static WorkflowActionListenerDTO getWorkflowActionListenerDTO(
			WorkflowActionListener listener, WorkflowNodeTemplateDTO nodeTemplateDTO) {
		if (listener == null) {
			return null;
		}
		// Both maps start empty and are filled below, preconditions first and then actions, each
		// keyed by its own id and sharing the given node template DTO.
		WorkflowActionListenerDTO listenerDTO = new WorkflowActionListenerDTO(listener.getId(), nodeTemplateDTO,
				new HashMap(), new HashMap());
		if (listener.getWorkflowActionPreconditions() != null) {
			for (WorkflowActionPrecondition precondition : listener.getWorkflowActionPreconditions().values())
				listenerDTO.getWorkflowActionPreconditions().put(precondition.getId(), getWorkflowActionPreconditionDTO(precondition, nodeTemplateDTO));
		}
		if (listener.getWorkflowActions() != null) {
			for (WorkflowAction action : listener.getWorkflowActions().values()) 
				listenerDTO.getWorkflowActions().put(action.getId(),
						getWorkflowActionDTO(action, nodeTemplateDTO));
		}
		return listenerDTO;
	}
	
	public static WorkflowTemplateDTO getWorkflowTemplateDTO(
			WorkflowTemplate template) {
		if (template == null) {
			return null;
		}
		// The node template map is filled after construction so each node template DTO can
		// reference this template DTO; a null map gives an empty one.
		WorkflowTemplateDTO templateDTO = new WorkflowTemplateDTO(
				template.getId(), template.getName(), template.getComment(), new HashMap());
		if (template.getWorkflowNodeTemplates() != null) {
			for (WorkflowNodeTemplate node : template
					.getWorkflowNodeTemplates().values()) {
				templateDTO.getWorkflowNodeTemplates().put(node.getId(),
						getWorkflowNodeTemplateDTO(node, templateDTO));
			}
		}

		return templateDTO;

	}

	public static WorkflowNodeTemplateDTO getWorkflowNodeTemplateDTO(
			WorkflowNodeTemplate template, WorkflowTemplateDTO workflowTemplateDTO) {
		if (template == null) {
			return null;
		}
		// The third argument is an empty map that this method never fills.
		WorkflowNodeTemplateDTO templateDTO = new WorkflowNodeTemplateDTO(
				template.getId(), workflowTemplateDTO, new HashMap(), template.getName(), template
						.isStartNode(), template.getPosition(), template
						.isWithMultiplePositions());
		// The template's role type must be non-null, since its id is read without a check.
		templateDTO.setRoleTypeId(template.getRoleType().getId());

		return templateDTO;

	}

	public static WorkflowActivityDTO getWorkflowActivityDTO(
			WorkflowActivity workflowActivity) {
		if (workflowActivity == null) {
			return null;
		} 
		// Dispatches on the concrete activity type; any other subtype, like a null activity, gives
		// null.
		if (workflowActivity instanceof WorkflowActivityHistoryEntry) {
			return getWorkflowActivityHistoryEntry((WorkflowActivityHistoryEntry) workflowActivity);
		} else if (workflowActivity instanceof WorkflowActivityPositionResult) {
			return getWorkflowActivityPositionResultDTO((WorkflowActivityPositionResult) workflowActivity);
		}
		
		return null;
	}

	public static WorkflowActivityHistoryEntryDTO getWorkflowActivityHistoryEntry(
			WorkflowActivityHistoryEntry workflowActivity) {
		return new WorkflowActivityHistoryEntryDTO(workflowActivity.getId(), workflowActivity.getIssued(), workflowActivity.getDescription(), workflowActivity.getWorkflowNodeName(), workflowActivity.getTokenOwner(), workflowActivity.getTokenInitiator(), workflowActivity.isAdministrative());
	}

	public static WorkflowActivityPositionResultDTO getWorkflowActivityPositionResultDTO(
			WorkflowActivityPositionResult activityPositionResult) {
		// Planning notification attachments are copied in map iteration order; a null map gives an
		// empty list.
		List<PlanningNotificationAttachmentDTO> pnaDTO = new ArrayList<PlanningNotificationAttachmentDTO>();
		if (activityPositionResult.getPlanningNotificationAttachments() != null) {
			List<PlanningNotificationAttachment> pnas = new ArrayList<PlanningNotificationAttachment>(
					activityPositionResult.getPlanningNotificationAttachments().values());
			if (pnas != null && !pnas.isEmpty()) {
				for (PlanningNotificationAttachment pna : pnas) {
					pnaDTO.add(getPlanningNotificationAttachmentDTO(pna));
				}
			}
		}
		
		List<PlanningNotificationMetaInformationDTO> pnmiDTO = new ArrayList<PlanningNotificationMetaInformationDTO>();
		if (activityPositionResult.getMetaInformations() != null) {
			List<PlanningNotificationMetaInformation> pnmis = new ArrayList<PlanningNotificationMetaInformation>(
					activityPositionResult.getMetaInformations().values());
			if (pnmis != null && !pnmis.isEmpty()) {
				for (PlanningNotificationMetaInformation pnmi : pnmis) {
					// Each meta information gets its own freshly built planning notification DTO
					// with orders skipped, so meta infos from the same notification do not share a
					// parent DTO.
					pnmiDTO.add(getPlanningNotificationMetaInformationDTO(pnmi, getPlanningNotificationDTO(pnmi.getPlanningNotification(), true)));
				}
			}
		}
		
		HashMap<Integer,PlanningNotificationMetaInformationDTO> pnmiDTOMap = new HashMap<Integer,PlanningNotificationMetaInformationDTO>();
		// The token initiator object is dereferenced without a check and must be set; its meta
		// information is keyed by id for the node position DTO.
		if (activityPositionResult.getTokenInitiatorObj().getMetaInformations() != null) {
			List<PlanningNotificationMetaInformation> pnmis = new ArrayList<PlanningNotificationMetaInformation>(
					(Collection) activityPositionResult.getTokenInitiatorObj().getMetaInformations().values());
			if (pnmis != null && !pnmis.isEmpty()) {
				for (PlanningNotificationMetaInformation pnmi : pnmis) {
					pnmiDTOMap.put(pnmi.getId(), getPlanningNotificationMetaInformationDTO(pnmi, getPlanningNotificationDTO(pnmi.getPlanningNotification(), true)));
				}
			}
		}
		
		
		// Builds the initiator's node position inline, rebuilding the node's whole workflow DTO,
		// and unlike getWorkflowNodePositionDTO its meta information carries a planning
		// notification back-reference.
		WorkflowNodePositionDTO nodePositionDTO = new WorkflowNodePositionDTO(
				activityPositionResult.getTokenInitiatorObj().getId(), 
				getWorkflowNodeDTO( activityPositionResult.getTokenInitiatorObj().getWorkflowNode(), getWorkflowDTO(activityPositionResult.getTokenInitiatorObj().getWorkflowNode().getWorkflow())), 
				
				getProjectParticipationDTO(activityPositionResult.getTokenInitiatorObj().getProjectParticipation()),
				pnmiDTOMap,
				activityPositionResult.getTokenInitiatorObj().getDueDate() != null ? activityPositionResult.getTokenInitiatorObj().getDueDate() : null,
				activityPositionResult.getTokenInitiatorObj().getOptionalDueDate() != null ? activityPositionResult.getTokenInitiatorObj().getOptionalDueDate() : null,
				activityPositionResult.getTokenInitiatorObj().getDueDateRemark(),
				activityPositionResult.getTokenInitiatorObj().isHasOwnerToken());
		
		// The eighth argument is always null.
		return new WorkflowActivityPositionResultDTO(activityPositionResult.getId(), 
				activityPositionResult.getIssued(), 
				activityPositionResult.getDescription(), 
				activityPositionResult.getWorkflowNodeName(), 
				activityPositionResult.getTokenOwner(), 
				activityPositionResult.getTokenInitiator(),
				nodePositionDTO,
				null,
				activityPositionResult.getReviewer(),
				activityPositionResult.getResult(),
				activityPositionResult.getEntityStatus(),
				activityPositionResult.getComment(),
				activityPositionResult.getAttachmentFilePath(),
				pnaDTO,
				pnmiDTO);
	}

	public static PlanningNotificationTaskDTO getPlanningNotificationTaskDTO(
			PlanningNotificationOrder order, WorkflowToken token) {

		Map<Integer, ProjectDTO> projects = new HashMap<Integer, ProjectDTO>();
		// Projects are converted with a null network DTO, and the order's planning notification
		// must have a non-null associated project map.
		for (Project project : order.getPlanningNotification()
				.getAssociatedProjects().values()) {
			projects.put(project.getId(), getProjectDTO(project, null));
		}
		// BAULOS
		List<PlanningNotificationMetaInformation> tagsMetaInformations = new ArrayList<PlanningNotificationMetaInformation>();
		Collection<PlanningNotificationMetaInformation> metaInfos = order
				.getPlanningNotification()
				.getPlanningNotificationMetaInformations().values();
		// Only meta information whose tag name is exactly "Baulos" is collected, in map iteration
		// order.
		for (PlanningNotificationMetaInformation metaInfo : metaInfos) {
			if (metaInfo.getMetaTag().getName().equals("Baulos")) {
				tagsMetaInformations.add(metaInfo);
			}
		}

		// Title and each collected value are appended with a line break. A title "A&B" with one
		// text value "X<1" gives "<b>A&amp;B:</b><br>X&lt;1"; dates go through
		// DateHelper.formatDefaultDate, and other meta information types add nothing.
		String planningNotificationString = "<b>"
				+ escapeHtml(order.getPlanningNotification().getTitle()) + ":</b>";
		if (!tagsMetaInformations.isEmpty()) {
			for (PlanningNotificationMetaInformation tagsMetaInformation : tagsMetaInformations) {
				if (tagsMetaInformation instanceof PlanningNotificationDateMetaInformation) {
					planningNotificationString += ("<br>" + DateHelper
							.formatDefaultDate(((PlanningNotificationDateMetaInformation) tagsMetaInformation)
									.getValue().getTime()));
				} else if (tagsMetaInformation instanceof PlanningNotificationTextMetaInformation) {
					planningNotificationString += ("<br>" + escapeHtml(((PlanningNotificationTextMetaInformation) tagsMetaInformation)
							.getValue()));
				}
			}
		}

		String taskName = token.getOwner().getWorkflowNode()
				.getWorkflowNodeTemplate().getName();

		// constructionPhase stays an empty string and its id null when no matching initiator meta
		// information is found.
		String constructionPhase = "";
		Integer constructionPhaseId = null;
		Collection<MetaInformation> initiatorsMetaInfos = token.getInitiator().getMetaInformations().values();
		// The loop over the initiator's meta information runs only when the planning
		// notification's own meta information collection is non-empty.
		if (metaInfos.size() > 0) {
			// The loop never breaks, so when several initiator entries carry the tag, the last one
			// in iteration order sets both phase and id.
			for (MetaInformation initiatorsMeta : initiatorsMetaInfos) {
				if (initiatorsMeta.getMetaTag().getName().equals("Baulos")) {
					if (initiatorsMeta instanceof PlanningNotificationDateMetaInformation) {
						constructionPhase = DateHelper
								.formatDefaultDate(((PlanningNotificationDateMetaInformation) initiatorsMeta)
										.getValue().getTime());
						constructionPhaseId = ((PlanningNotificationDateMetaInformation) initiatorsMeta).getId();
					} else if (initiatorsMeta instanceof PlanningNotificationTextMetaInformation) {
						constructionPhase = ((PlanningNotificationTextMetaInformation) initiatorsMeta)
								.getValue();
						constructionPhaseId = ((PlanningNotificationTextMetaInformation) initiatorsMeta).getId();
					}
				}
			}

		}

		// The reviewer reads as the organisation name followed by the person's inverse common name
		// in parentheses, so organisation "X" and person "Y" give "X (Y)".
		String reviewer = token.getOwner().getProjectParticipation()
				.getMainParticipant().getOrganisationPerson()
				.getOrganisation().getName()
				+ " ("
				+ token.getOwner().getProjectParticipation()
						.getMainParticipant().getOrganisationPerson()
						.getPerson().getInverseCommonName() + ")";

		PlanningNotificationTaskDTO taskDTO = new PlanningNotificationTaskDTO(
				taskName, reviewer, token.getOwner().getProjectParticipation()
						.getMainParticipant().getId(),
						
				token.getOwner().getId(), 
				token.getInitiator().getId(),
						
				constructionPhase,
				constructionPhaseId,
				order.getText(), planningNotificationString,
				order.getDocumentPosition(), order.getAuthorizedInspector(),
				order.isStatutoryDuty(), order.getComment(), order.getStatus() != null ? order.getStatus().getName() : null, token
						.getInitiator().getDueDate() != null ? token
						.getInitiator().getDueDate() : null, token
						.getInitiator().getOptionalDueDate() != null ? token
						.getInitiator().getOptionalDueDate()
						: null,
				token.getInitiator().getDueDateRemark(), order
						.getPlanningNotification().getNetwork().getName(), "",
				projects, token.getId(), token.getOwner().getWorkflowNode()
						.getId(), order.getId(), token.getOwner()
						.getWorkflowNode().getWorkflow().getId());
		// The statutory duty id is widened from Integer to Long the same way as in
		// getPlanningNotificationOrderDTO, keeping null as null.
		taskDTO.setStatutoryDutyId(order.getStatutoryDutyId() != null ? new Long(order.getStatutoryDutyId().intValue()): null);
		taskDTO.setSerialNumber(order.getSerialNumber());
		
		return taskDTO;
	}

	private static String escapeHtml(String s) {
		// A null string gives null.
		if (s == null) {
			return null;
		}
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; doing it last would turn "<" into "&amp;lt;" instead of "&lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * One message DTO per info message, in list order, with headline and content localized; the
	 * list must be non-null.
	 */
	public static ArrayList<MessageDTO>getMessagesDTO(List<InfoMessage> infoMessages){
		ArrayList<MessageDTO> list = new ArrayList<MessageDTO>();
		for (InfoMessage i : infoMessages) {
			list.add(new MessageDTO(i.getId(), i.getRecordDate(), i.getStartDate(), i.getEndDate(), TapestryI18nHelper.getLocalizedString(i.getHeadline()), TapestryI18nHelper.getLocalizedString(i.getContent())));
		}
		return list;
	}
}
