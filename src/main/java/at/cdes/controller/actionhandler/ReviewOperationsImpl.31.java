package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.meta.MetaTag;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkNameComparator;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.planningNotification.PlanningNotificationTemplate;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.workflow.Workflow;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityHistoryEntry;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.data.workflow.WorkflowNode;
import at.cdes.bo.data.workflow.WorkflowNodePosition;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowToken;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.db.dao.MetaTagDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.db.dao.WorkflowDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.db.dao.WorkflowNodeDAO;
import at.cdes.db.dao.WorkflowNodePositionDAO;
import at.cdes.db.dao.WorkflowTokenDAO;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PNFilterDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.ProjectParticipantDTO;
import at.cdes.oldGwtDto.WorkflowActivityDTO;
import at.cdes.oldGwtDto.WorkflowActivityHistoryEntryDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionResultOptionDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.service.ReviewOperations;
import at.cdes.util.DateHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * Review and planning notification operations. Entities are loaded through the DAOs and returned
 * as DTOs built by CdesDTOHelper, and the DAOs are supplied through setters.
 */
public class ReviewOperationsImpl implements ReviewOperations {

	private OrganisationPersonDAO organisationPersonDAO;
	private ProjectDAO projectDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private PlanningNotificationDAO planningNotificationDAO;
	private WorkflowEntityDAO workflowEntityDAO;
	private MetaInformationDAO metaInformationDAO;
	private MetaTagDAO metaTagDAO;
	private WorkflowDAO workflowDAO;
	private WorkflowNodeDAO workflowNodeDAO;
	private WorkflowNodePositionDAO workflowNodePositionDAO;
	private NetworkDAO networkDAO;
	private LabelDAO labelDAO;
	private WorkflowTokenDAO workflowTokenDAO;
	private WorkflowActivityDAO workflowActivityDAO;

	private static final Logger log = Logger
			.getLogger(ReviewOperationsImpl.class);

	private WorkflowActivity recordIntermediateResultRequested(
			WorkflowToken token) {
		WorkflowActivityHistoryEntry activity = new WorkflowActivityHistoryEntry();
		OrganisationPerson initiator = token.getInitiator()
				.getProjectParticipation().getMainParticipant()
				.getOrganisationPerson();
		OrganisationPerson owner = token.getOwner().getProjectParticipation()
				.getMainParticipant().getOrganisationPerson();
		String node = token.getOwner().getWorkflowNode()
				.getWorkflowNodeTemplate().getName();
		String ownerString = owner.getOrganisation().getName() + " ("
				+ owner.getPerson().getInverseCommonName() + ")";
		String optionalDueDate = DateHelper.formatDefaultDate(token.getOwner()
				.getOptionalDueDate());

		activity.setAdministrative(false);
		activity.setDescription("Zwischenergebnis zum " + optionalDueDate
				+ " für Knoten " + node + " - " + ownerString + " angefordert");
		activity.setIssued(Calendar.getInstance().getTime());
		activity.setTokenInitiator(initiator.getOrganisation().getName() + " ("
				+ initiator.getPerson().getInverseCommonName() + ")");
		activity.setTokenOwner(owner.getOrganisation().getName() + " ("
				+ owner.getPerson().getInverseCommonName() + ")");
		activity.setWorkflow(token.getInitiator().getWorkflowNode()
				.getWorkflow());
		activity.setWorkflowNodeName(token.getInitiator().getWorkflowNode()
				.getWorkflowNodeTemplate().getName());
		activity.setType(3);
		activity = (WorkflowActivityHistoryEntry) workflowActivityDAO
				.save(activity);
		return activity;
	}

	/**
	 * Builds the review view for the token's owning node as seen by the active organisation
	 * person. It holds the possible result options, that person's positions in the node and the
	 * tokens those positions own. Throws WorkflowException if there is no signer, no result option
	 * or no owned token.
	 */
	@Override
	public WorkflowReviewContainerDTO getPlanningNotificationReviewContainerDTO(
			Integer workflowTokenId, Integer activeOrganisationPersonId)
					throws WorkflowException {
		WorkflowToken workflowToken = workflowTokenDAO.get(workflowTokenId);
		WorkflowNode workflowNode = workflowToken.getOwner().getWorkflowNode();
		Workflow workflow = workflowNode.getWorkflow();
		WorkflowNodeDTO workflowNodeDTO = CdesDTOHelper
				.getWorkflowNodeDTO(workflowNode, CdesDTOHelper.getWorkflowDTO(workflow));
		WorkflowEntity workflowEntity = workflowToken.getWorkflowEntity();
		OrganisationPerson orgPerson = organisationPersonDAO
				.get(activeOrganisationPersonId);
		WorkflowTemplateDTO workflowTemplateDTO = CdesDTOHelper.getWorkflowTemplateDTO(workflow
				.getWorkflowTemplate());
		WorkflowNodeTemplateDTO nodeTemplateDTO = CdesDTOHelper.getWorkflowNodeTemplateDTO(
				workflowNode.getWorkflowNodeTemplate(),
				workflowTemplateDTO);
		ProjectParticipant signer = null;
		Collection<ProjectParticipant> tokenOwnerParticipants = workflowToken
				.getOwner().getProjectParticipation()
				.getProjectParticipants().values();
		// Every participant of the owner's participation is checked without stopping, so if
		// several belong to the active organisation person, the last one found becomes the signer.
		// The signer is reloaded through the DAO by participation id and organisation person id.
		for (ProjectParticipant p : tokenOwnerParticipants)
			if (p.getOrganisationPerson().getId()
					.equals(activeOrganisationPersonId)) {
				signer = projectParticipantDAO.get(p.getParticipation().getId(),
						activeOrganisationPersonId);
			}
		// Without a matching participant the review cannot be signed, so the request fails here
		// instead of returning a container without a signer.
		if (signer == null) {
			throw new WorkflowException(
					"Could not find any possible signer participations.");
		}
		ProjectParticipantDTO signerDTO = CdesDTOHelper.getProjectParticipantDTO(signer, false);
		List<WorkflowNodePosition> workflowNodePositions = workflowNodePositionDAO
				.getPositionsForNode(workflowNode.getId(), activeOrganisationPersonId);
		WorkflowReviewContainerDTO container = new WorkflowReviewContainerDTO();
		container.setWorkflowEntityId(workflowEntity.getId());
		container.setWorkflowNodeId(workflowNode.getId());
		container.setSignerParticipantDTO(signerDTO);
		// A node template without result options cannot be reviewed, so a null or empty option map
		// leads to the exception in the else branch.
		if (workflowNode.getWorkflowNodeTemplate()
				.getWorkflowNodePositionResultOptions() != null
				&& !workflowNode.getWorkflowNodeTemplate()
				.getWorkflowNodePositionResultOptions().isEmpty()) {
			Collection<WorkflowNodePositionResultOption> resultOptions = workflowNode
					.getWorkflowNodeTemplate()
					.getWorkflowNodePositionResultOptions().values();
			for (WorkflowNodePositionResultOption resultOption : resultOptions) {
				WorkflowNodePositionResultOptionDTO workflowNodePositionResultOptionDTO = CdesDTOHelper
						.getWorkflowNodePositionResultOptionDTO(resultOption,
								nodeTemplateDTO);
				container
				.getPossibleResultOptions()
				.add(workflowNodePositionResultOptionDTO);
			}
			// Only positions of this node that belong to the active organisation person are
			// returned by the DAO. The tokens owned by each of those positions are collected into
			// one flat list.
			for (WorkflowNodePosition position : workflowNodePositions) {
				WorkflowNodePositionDTO workflowNodePositionDTO = CdesDTOHelper
						.getWorkflowNodePositionDTO(
								workflowNodePositionDAO.get(position.getId()),
								workflowNodeDTO);
				container.getWorkflowNodePositions().add(
						workflowNodePositionDTO);
				List<WorkflowToken> tokens = workflowTokenDAO
						.getAllTokensByOwnerPosition(position.getId());
				if (tokens != null && !tokens.isEmpty()) {
					for (WorkflowToken token : tokens) {
						container.getWorkflowTokens().add(
								CdesDTOHelper.getWorkflowTokenDTO(token));
					}
				}
			}
			// If none of the person's positions owns a token, the person has nothing to review in
			// this node. The partly filled container is then discarded and the exception is
			// thrown.
			if (container.getWorkflowTokens() == null
					|| container.getWorkflowTokens().isEmpty()) {
				throw new WorkflowException(orgPerson.getPerson()
						.getInverseCommonName()
						+ " does not own a Token in Node "
						+ workflowNode.getWorkflowNodeTemplate().getName());
			}
			return container;
		} else {
			throw new WorkflowException(
					"WorkflowNode does not contain any ResultOptions");
		}

	}

	@Override
	public PlanningNotificationDTO getPlanningNotificationDTO(
			Integer planningNotificationId) {
		PlanningNotification pn = planningNotificationDAO.get(planningNotificationId);
		return CdesDTOHelper.getPlanningNotificationDTO(pn, false);
	}

	/**
	 * Converts every planning notification matching the filter in the network, passing true to the
	 * helper, whereas the other lookups here pass false.
	 */
	@Override
	public List<PlanningNotificationDTO> getPlanningNotifications(PNFilterDTO filter, Integer networkId) {
		List<PlanningNotification> pns = workflowEntityDAO.getPlanningNotifications(filter, networkId);
		List<PlanningNotificationDTO> pnDTOs = new ArrayList<PlanningNotificationDTO>();
		for (PlanningNotification pn : pns) {
			// The check avoids building the message string for every notification when debug
			// logging is off.
			if (log.isDebugEnabled()) {
				log.debug("Processing dto [" + pn.getId() + "]");
			}
			pnDTOs.add(CdesDTOHelper.getPlanningNotificationDTO(pn, true));
		}
		log.info("Finished at.cdes.controller.actionhandler.ReviewOperationsImpl.getPlanningNotifications(PNFilterDTO, Integer)");
		return pnDTOs;
	}

	@Override
	public List<PlanningNotificationDTO> getPlanningNotificationsByNetworkAndProject(
			Integer networkId, Integer projectId)
	{
		List<PlanningNotification> pns = planningNotificationDAO.getByNetworkAndProject(networkId, projectId);
		List<PlanningNotificationDTO> pnDTOs = new ArrayList<PlanningNotificationDTO>();
		for (PlanningNotification pn : pns) {
			pnDTOs.add(CdesDTOHelper.getPlanningNotificationDTO(pn, false));
		}
		return pnDTOs;
	}

	public void setPlanningNotificationDAO(
			PlanningNotificationDAO planningNotificationDAO) {
		this.planningNotificationDAO = planningNotificationDAO;
	}

	public void setMetaInformationDAO(MetaInformationDAO metaInformationDAO) {
		this.metaInformationDAO = metaInformationDAO;
	}

	public void setMetaTagDAO(MetaTagDAO metaTagDAO) {
		this.metaTagDAO = metaTagDAO;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setLabelDAO(LabelDAO labelDAO) {
		this.labelDAO = labelDAO;
	}

	/**
	 * Replaces the whole comment of the position result with the given text and writes it back at
	 * once.
	 */
	@Override
	public void updateReviewCyclePositionResultComment(Integer positionResultId,
			String comment) {
		ReviewCyclePositionResult reviewCyclePositionResult = reviewCyclePositionResultDAO
				.get(positionResultId);
		reviewCyclePositionResult.setComment(comment);
		reviewCyclePositionResultDAO.update(reviewCyclePositionResult);
	}

	/**
	 * Lists the organisation's networks sorted by name, each carrying only its planning
	 * notification projects.
	 */
	@Override
	public List<NetworkDTO> getVisibleNetworksForPlanningNotificationCatalogue(
			Integer orgPersonId) {

		OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>();
		// The organisation's networks are copied into a list so they can be sorted by name without
		// touching the organisation's own map.
		List<Network> networks = new ArrayList<>(orgPerson.getOrganisation().getNetworks().values());
		Collections.sort(networks, new NetworkNameComparator());
		for (Network network : networks) {
			networkDTOs.add(CdesDTOHelper.getNetworkDTO(network,
					projectDAO
					.getAllPlanningNotificationProjectsFromNetwork(network.getId())));
		}

		return networkDTOs;
	}

	/**
	 * Lists the organisation's networks sorted by name, each carrying its active projects and its
	 * planning notification projects.
	 */
	@Override
	public List<NetworkDTO> getVisibleNetworks(Integer orgPersonId) {

		OrganisationPerson orgPerson = organisationPersonDAO.get(orgPersonId);
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>();
		List<Network> networks = new ArrayList<>(orgPerson.getOrganisation().getNetworks().values());
		Collections.sort(networks, new NetworkNameComparator());
		for (Network network : networks) {
			// Active projects come first, followed by the planning notification projects. The
			// lists are only concatenated, so a project returned by both queries appears twice.
			List<Project> projects = new ArrayList<>(projectDAO.getAllActiveFromNetwork(network.getId()));
			projects.addAll(projectDAO
					.getAllPlanningNotificationProjectsFromNetwork(network.getId()));
			networkDTOs.add(CdesDTOHelper.getNetworkDTO(network, projects));
		}
		return networkDTOs;
	}

	@Override
	public at.cdes.oldGwtDto.Triple<List<NetworkDTO>, PlanningNotificationTemplateDTO, Map<Integer, List<String>>>
	getNetworksAndTemplateForPlanningNotificationUpload(
			Integer orgPersonId, Integer activeNetworkId, Integer activeProjectId) {
		// The returned network list always holds all visible networks. The active network only
		// limits which projects get notification titles.
		List<NetworkDTO> networkDTOs = new ArrayList<NetworkDTO>(getVisibleNetworksForPlanningNotificationCatalogue(orgPersonId));
		PlanningNotificationTemplate globalTemplate = planningNotificationDAO.getGlobalTemplate();

		Map<Integer, List<String>> projectIdToPlanningNotificationTitles = new HashMap<Integer, List<String>>();

		for (NetworkDTO networkDTO : networkDTOs) {
			// With no active network every visible network is scanned. Otherwise only the matching
			// network is scanned and the loop stops right after it, because ids are unique.
			if(activeNetworkId != null && !networkDTO.getId().equals(activeNetworkId)) continue;
			for (ProjectDTO project : networkDTO.getProjects()) {
				Integer projectId = project.getId();
				List<PlanningNotification> planningNotifications =
						planningNotificationDAO.getByNetworkAndProject(networkDTO.getId(), projectId);
				for (PlanningNotification planningNotification : planningNotifications) {
					// A project gets a key only when it has at least one planning notification.
					// Projects without notifications are absent from the map, not mapped to an
					// empty list.
					if (!projectIdToPlanningNotificationTitles.containsKey(projectId)) {
						projectIdToPlanningNotificationTitles.put(projectId, new ArrayList<String>());
					}
					projectIdToPlanningNotificationTitles.get(projectId).add(planningNotification.getTitle());
				}
			}
			if(activeNetworkId != null) break;
		}

		return new at.cdes.oldGwtDto.Triple<List<NetworkDTO>, PlanningNotificationTemplateDTO,
				Map<Integer, List<String>>>(networkDTOs,
						CdesDTOHelper.getPlanningNotificationTemplateDTO(globalTemplate),
						projectIdToPlanningNotificationTitles);
	}

	@Override
	public List<PlanningNotificationTemplateDTO> getAllPlanningNotificationTemplateDTOs() {
		List<PlanningNotificationTemplate> allPlanningNotificationTemplates = planningNotificationDAO
				.getAllPlanningNotificationTemplates();
		List<PlanningNotificationTemplateDTO> ret = new ArrayList<PlanningNotificationTemplateDTO>();
		for (PlanningNotificationTemplate templ : allPlanningNotificationTemplates) {
			ret.add(CdesDTOHelper.getPlanningNotificationTemplateDTO(templ));
		}
		return ret;
	}

	@Override
	public List<MetaTagDTO> getAvaillablePlanningNotificationMetaTags() {
		List<MetaTag> tags = metaTagDAO.getAll();
		List<MetaTagDTO> tagDTOs = new ArrayList<MetaTagDTO>();
		for (MetaTag tag : tags) {
			tagDTOs.add(CdesDTOHelper.getPlanningNotificationMetaTagDTO(tag));
		}
		return tagDTOs;
	}

	@Override
	public PlanningNotificationTemplateDTO getDefaultPlanningNotificationTemplate() {
		return CdesDTOHelper.getPlanningNotificationTemplateDTO(planningNotificationDAO.getGlobalTemplate());
	}

	@Override
	public PlanningNotificationTemplateDTO getPlanningNotificationTemplateDTO(Integer id) {
		return CdesDTOHelper.getPlanningNotificationTemplateDTO(planningNotificationDAO.getTemplate(id));
	}

	/**
	 * An existing template has its meta tag map replaced by an empty one, so afterwards it keeps
	 * only the tags passed in this call. A new template is saved first and gets its tags attached
	 * by the update at the end.
	 */
	@Override
	public PlanningNotificationTemplateDTO saveOrUpdatePlanningNotificationTemplate(
			PlanningNotificationTemplateDTO template, List<MetaTagDTO> metaTags) {
		PlanningNotificationTemplate templateImpl = null;
		if (template.getId() != null) {
			templateImpl = planningNotificationDAO.getTemplate(template.getId());
			templateImpl.setName(template.getName());
			templateImpl.setComment(template.getComment());
			templateImpl.setGlobalTemplate(template.isGlobalTemplate());
			templateImpl.setMetaTags(new HashMap<Integer, MetaTag>());
		}
		else {
			templateImpl = new PlanningNotificationTemplate();
			templateImpl.setName(template.getName());
			templateImpl.setComment(template.getComment());
			templateImpl.setGlobalTemplate(template.isGlobalTemplate());
			templateImpl.setMetaTags(new HashMap<Integer, MetaTag>());
			templateImpl = planningNotificationDAO.saveTemplate(templateImpl);
		}

		// save meta tags
		for (MetaTagDTO tagDTO: metaTags) {
			// Tags with a null or empty name are ignored and are not linked to the template.
			if (tagDTO.getName() == null || tagDTO.getName().isEmpty()) continue;
			MetaTag tag = null;
			if(tagDTO.getId() != null) {
				tag = metaTagDAO.get(tagDTO.getId());
			}
			// A tag with no id, or with an id the DAO does not find, is created as a new tag.
			if (tag == null) {
				tag = new MetaTag();
				tag.setName(tagDTO.getName());
				tag.setSharepointReferenceName(tagDTO.getSharepointReferenceName());
				tag.setTagFormat(tagDTO.getTagFormat());
				tag.setMultiple(tagDTO.isMultiple());
				tag.setPosition(tagDTO.getPosition());
				tag.setType(tagDTO.getType());
				tag = metaTagDAO.save(tag);
			}
			else {
				tag.setName(tagDTO.getName());
				tag.setSharepointReferenceName(tagDTO.getSharepointReferenceName());
				tag.setMultiple(tagDTO.isMultiple());
				tag.setPosition(tagDTO.getPosition());
				tag.setType(tagDTO.getType());

                tag = metaTagDAO.update(tag);
			}
			// The map is keyed by tag id, so the same tag passed twice is linked only once, and
			// the later DTO's values are the ones saved.
			templateImpl.getMetaTags().put(tag.getId(), tag);
		}
		// This update persists the tag links for both new and existing templates.
		templateImpl = planningNotificationDAO.updateTemplate(templateImpl);

		return CdesDTOHelper.getPlanningNotificationTemplateDTO(templateImpl);
	}

	public void setWorkflowNodeDAO(WorkflowNodeDAO workflowNodeDAO) {
		this.workflowNodeDAO = workflowNodeDAO;
	}

	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	public void setWorkflowActivityDAO(WorkflowActivityDAO workflowActivityDAO) {
		this.workflowActivityDAO = workflowActivityDAO;
	}

	@Override
	public List<WorkflowActivityDTO> getWorkflowActivityDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityDTO> list = new ArrayList<WorkflowActivityDTO>();
		for (WorkflowActivity activity : workflowActivityDAO
				.getByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityDTO(activity));
		}
		return list;
	}

	@Override
	public List<WorkflowActivityPositionResultDTO> getWorkflowActivityPositionResultDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityPositionResultDTO> list = new ArrayList<WorkflowActivityPositionResultDTO>();
		for (WorkflowActivityPositionResult activity : workflowActivityDAO
				.getPositionResultsByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityPositionResultDTO(activity));
		}
		return list;
	}

	@Override
	public List<WorkflowActivityHistoryEntryDTO> getWorkflowActivityHistoryEntryDTOsByWorkflow(
			Integer workflowId) {
		List<WorkflowActivityHistoryEntryDTO> list = new ArrayList<WorkflowActivityHistoryEntryDTO>();
		for (WorkflowActivityHistoryEntry activity : workflowActivityDAO
				.getWorkflowActivityHistoryEntriesByWorkflow(workflowId)) {
			list.add(CdesDTOHelper.getWorkflowActivityHistoryEntry(activity));
		}
		return list;
	}

	@Override
	public WorkflowDTO getWorkflowDTO(Integer workflowId) {
		return CdesDTOHelper
				.getWorkflowDTO(workflowDAO.get(workflowId));
	}

	public void setWorkflowEntityDAO(WorkflowEntityDAO workflowEntityDAO) {
		this.workflowEntityDAO = workflowEntityDAO;
	}

	public void setWorkflowNodePositionDAO(
			WorkflowNodePositionDAO workflowNodePositionDAO) {
		this.workflowNodePositionDAO = workflowNodePositionDAO;
	}
}
