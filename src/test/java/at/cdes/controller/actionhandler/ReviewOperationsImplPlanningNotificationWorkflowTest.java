/*
 * Integration tests of planning-notification orders and the workflows the service creates for
 * them. setUp builds a network, its planning-notification project and a notification, and reads
 * one participation id that the tests use to staff every node position. It then makes sure a
 * workflow template exists, with nodes at positions 1 to 3 and a start-node option titled FORWARD.
 * Each test creates orders with order(), finds node ids by position with node() and staffs
 * positions before initializeWorkflow. The tests then check serial numbers, the start rules,
 * tokens, and signing, which moves the token, sets the order's status and keeps attachments and
 * meta informations.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.role.RoleType;
import at.cdes.bo.data.workflow.WorkflowAction;
import at.cdes.bo.data.workflow.WorkflowActionEntityStatusChange;
import at.cdes.bo.data.workflow.WorkflowActionTokenTransition;
import at.cdes.bo.data.workflow.WorkflowEntityStatus;
import at.cdes.bo.data.workflow.WorkflowNodePositionResultOption;
import at.cdes.bo.data.workflow.WorkflowNodeTemplate;
import at.cdes.bo.data.workflow.WorkflowTemplate;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.PlanningNotificationAttachmentDAO;
import at.cdes.db.dao.WorkflowActionDAO;
import at.cdes.db.dao.WorkflowEntityStatusDAO;
import at.cdes.db.dao.WorkflowNodePositionResultOptionDAO;
import at.cdes.db.dao.WorkflowNodeTemplateDAO;
import at.cdes.db.dao.WorkflowTemplateDAO;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationAttachmentDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationMetaInformationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.PlanningNotificationTaskDTO;
import at.cdes.oldGwtDto.PlanningNotificationTextMetaInformationDTO;
import at.cdes.oldGwtDto.ProjectParticipationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.WorkflowActivityPositionResultDTO;
import at.cdes.oldGwtDto.WorkflowReviewContainerDTO;
import at.cdes.oldGwtDto.WorkflowDTO;
import at.cdes.oldGwtDto.WorkflowException;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodePositionDTO;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.RoleOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Orders of a planning notification (statutory duties to fulfil), each with a workflow made from
 * the workflow template, staffed with project participations and started, through the published
 * reviewOperations.
 */
public class ReviewOperationsImplPlanningNotificationWorkflowTest {

	/**
	 * The static fields are shared by every test; all orders belong to the one notification, so
	 * serial numbers and tasks pile up across tests.
	 */
	private static ReviewOperations ops;
	private static Network network;
	private static PlanningNotificationDTO notification;
	private static Integer participationId;
	private static OrganisationPerson admin;

	/**
	 * This title must match the start node's result option from workflowTemplate, because the
	 * tests pick the option to sign by its title.
	 */
	private static final String FORWARD = "Weiterleiten";

	@BeforeClass
	public static void setUp() throws Exception {
		ops = Fixtures.service("reviewOperations");
		ProjectOperations projectOperations = Fixtures.service("projectOperations");
		network = Fixtures.network();
		// The network gets a role and a document-number part group before the project is inserted,
		// as in the upload tests.
		Fixtures.role(network, 8);
		DocumentNumberPartGroup numbers = new DocumentNumberPartGroup();
		numbers.setName(Fixtures.unique("Numbers"));
		numbers.setNetwork(network);
		((NetworkOperations) Fixtures.service("networkOperations")).insertDocumentNumberParts(new ArrayList(), numbers);
		admin = Fixtures.organisationPerson(network.getMaintainer());
		NetworkDTO networkDTO = new NetworkDTO(network.getId(), null, network.getName());
		ProjectDTO pnProject = projectOperations.insertPlanningNotificationProject(
				new ProjectDTO(null, Fixtures.unique("PN"), "Meldungen", null, null, null, 0, 0, 0, networkDTO), admin.getId());
		// The lookup runs inside a session and returns only the id of the new project's first
		// participation, so no loaded entity is used after the session ends.
		participationId = Fixtures.inSession(() -> ((ProjectParticipation) projectOperations.getProject(pnProject.getId())
				.getProjectParticipations().values().iterator().next()).getId());
		PlanningNotificationDTO dto = new PlanningNotificationDTO();
		dto.setTitle(Fixtures.unique("Meldung"));
		dto.setNetwork(networkDTO);
		// The notification's template is saved with an empty tag list, so this notification
		// carries no meta information.
		dto.setPlanningNotificationTemplate(ops.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap<Integer, MetaTagDTO>(), null, false),
				new ArrayList<MetaTagDTO>()));
		dto.setProjects(null);
		notification = ops.saveOrUpdatePlanningNotification(dto, null, null, null);
		// The workflow template is ensured after the notification is saved, and before any test
		// calls order(), which gives each new order a workflow.
		workflowTemplate();
	}

	/**
	 * The orders' workflows follow the first workflow template of the database: made here when
	 * there is none, with a start node, a review node and an end node at positions 1 to 3, where
	 * the start node's option "Weiterleiten" hands the token to the review node and sets the order
	 * to the status "Weitergeleitet"; and an initial entity status "Offen" when there is none.
	 */
	private static void workflowTemplate() throws Exception {
		Fixtures.inSession(() -> {
			WorkflowTemplateDAO templates = Fixtures.service("workflowTemplateDAO");
			WorkflowEntityStatusDAO statuses = Fixtures.service("workflowEntityStatusDAO");
			// If any template exists, nothing is created and the existing one is used as it is.
			if (!templates.getAll().isEmpty())
				return null;
			// An initial status "Offen" is added only if none exists, while "Weitergeleitet" is
			// saved every time this block creates a template.
			if (statuses.getInitialEntityStatus() == null)
				statuses.save(status("Offen", true));
			WorkflowEntityStatus forwarded = statuses.save(status("Weitergeleitet", false));
			WorkflowTemplate template = new WorkflowTemplate();
			template.setName("Rechtspflicht");
			template = templates.save(template);
			String[] names = { "Start", "Prüfung", "Ende" };
			WorkflowNodeTemplate[] nodes = new WorkflowNodeTemplate[names.length];
			for (int i = 0; i < names.length; i++) {
				WorkflowNodeTemplate node = new WorkflowNodeTemplate();
				node.setWorkflowTemplate(template);
				node.setName(names[i]);
				// Positions run from 1 to 3, which node() uses to find the start, review and end
				// nodes; only the first node is marked as the start node.
				node.setPosition(i + 1);
				node.setStartNode(i == 0);
				// Every node gets the first role type that roleOperations returns.
				node.setRoleType((RoleType) ((RoleOperations) Fixtures.service("roleOperations")).getRoleTypes().get(0));
				nodes[i] = ((WorkflowNodeTemplateDAO) Fixtures.service("workflowNodeTemplateDAO")).save(node);
			}
			WorkflowActionDAO actions = Fixtures.service("workflowActionDAO");
			WorkflowActionTokenTransition transition = new WorkflowActionTokenTransition();
			transition.setName("Zur Prüfung");
			transition.setTargetNode(nodes[1]);
			WorkflowActionEntityStatusChange change = new WorkflowActionEntityStatusChange();
			change.setName("Weitergeleitet");
			change.setTargetStatus(forwarded);
			Map<Integer, WorkflowAction> optionActions = new HashMap<Integer, WorkflowAction>();
			// Both actions are saved first, so that each has an id to key it by in the option's
			// action map.
			for (WorkflowAction action : new WorkflowAction[] { transition, change }) {
				action = actions.save(action);
				optionActions.put(action.getId(), action);
			}
			WorkflowNodePositionResultOption option = new WorkflowNodePositionResultOption();
			option.setTitle(FORWARD);
			// The option belongs to the start node, so choosing FORWARD there both moves the token
			// to the review node and sets the order's status.
			option.setWorkflowNodeTemplate(nodes[0]);
			option.setWorkflowActions(optionActions);
			((WorkflowNodePositionResultOptionDAO) Fixtures.service("workflowNodePositionResultOptionDAO")).save(option);
			return null;
		});
	}

	private static WorkflowEntityStatus status(String name, boolean initial) {
		WorkflowEntityStatus status = new WorkflowEntityStatus();
		status.setName(name);
		status.setInitialStatus(initial);
		return status;
	}

	private static PlanningNotificationOrderDTO order(String text) throws Exception {
		PlanningNotificationOrderDTO dto = new PlanningNotificationOrderDTO();
		dto.setPlanningNotification(notification);
		dto.setText(text);
		dto.setInvalidated(false);
		// The order is saved for the class notification and network, with null as the third
		// argument.
		return ops.saveOrUpdatePlanningNotificationOrder(dto, notification.getId(), null, network.getId());
	}

	private static Integer node(WorkflowDTO workflow, int position) {
		// The workflow is read again from the service, so that node ids come from the stored
		// workflow. Position numbers come from workflowTemplate.
		for (WorkflowNodeDTO node : ops.getWorkflowDTO(workflow.getId()).getWorkflowNodes().values())
			if (node.getPosition() == position)
				return node.getId();
		// An AssertionError fails the test when the workflow has no node at that position.
		throw new AssertionError("no node at position " + position);
	}

	@Test
	public void ordersGetTheNextFreeSerialNumberAndAWorkflowOfTheTemplate() throws Exception {
		PlanningNotificationOrderDTO first = order("Auflage 1");
		PlanningNotificationOrderDTO second = order("Auflage 2");

		// Consecutive saves get consecutive numbers: if the first order gets 5, the second gets 6.
		assertEquals(second.getSerialNumber().longValue(), first.getSerialNumber() + 1);
		WorkflowDTO workflow = ops.getWorkflowDTO(second.getWorkflowDTO().getId());
		assertTrue(workflow.getWorkflowNodes().size() >= 3);
		// A new order's workflow is created but not yet started.
		assertFalse(workflow.isInitialized());
		assertEquals("Auflage 2", ops.getPlanningNotificationOrder(second.getId()).getText());

		ops.deletePlanningNotificationOrder(first.getId());

		// The number of the deleted order is free again.
		assertEquals(first.getSerialNumber(), ops.getNextSerialNumber(notification.getId()));
	}

	@Test
	public void anUpdatedWorkflowKeepsTheChangedPositions() throws Exception {
		WorkflowDTO workflow = order("Auflage").getWorkflowDTO();
		Integer start = node(workflow, 1);
		// The start node is staffed with the shared participation, which gives it exactly one
		// position.
		ops.insertOrUpdateWorklfowNodePosition(start, participationId);
		workflow = ops.getWorkflowDTO(workflow.getId());
		WorkflowNodePositionDTO position = workflow.getWorkflowNodes().get(start).getWorkflowNodePositions().values().iterator().next();
		// The remark is set by the enum constant's name, and after the update it must come back as
		// "inOperation".
		position.setDueDateRemark(WorkflowNodePositionDTO.dateRemarks.inOperation.name());

		ops.updateWorkflow(workflow);

		assertEquals("inOperation", ops.getWorkflowDTO(workflow.getId()).getWorkflowNodes().get(start).getWorkflowNodePositions()
				.get(position.getId()).getDueDateRemarkValue());
	}

	@Test
	public void aWorkflowStartsOnlyWithStaffedStartAndEndNodes() throws Exception {
		WorkflowDTO workflow = order("Auflage").getWorkflowDTO();
		// Only the start node is staffed here; the end node stays empty.
		Integer start = ops.insertOrUpdateWorklfowNodePosition(node(workflow, 1), participationId).getId();
		try {
			// Starting without a position at the end node must throw WorkflowException and leave
			// the workflow uninitialized.
			ops.initializeWorkflow(workflow.getId());
			fail("a workflow without a position at its end node must not start");
		} catch (WorkflowException expected) {
		}
		assertFalse(ops.checkWorkflowIsInitialized(workflow.getId()));

		// Once the end node is staffed, the workflow starts even though the review node at
		// position 2 has no position.
		ops.insertOrUpdateWorklfowNodePosition(node(workflow, 3), participationId);
		ops.initializeWorkflow(workflow.getId());

		assertTrue(ops.checkWorkflowIsInitialized(workflow.getId()));
		// Starting puts a token on the start position and records exactly one activity.
		assertTrue(ops.checkWorkflowNodePositionHasTokens(start));
		assertEquals(1, ops.getWorkflowActivityDTOsByWorkflow(workflow.getId()).size());

		// The start position holds only its initial token, so it may go, and the token with it.
		assertTrue(ops.deleteWorkflowNodePosition(start));
		assertFalse(ops.checkWorkflowHasTokens(workflow.getId()));
	}

	/** The organisation person's task (token) in the workflow. */
	private static PlanningNotificationTaskDTO task(WorkflowDTO workflow) {
		// The admin's tasks are searched for the one in this workflow, since other tests leave
		// tasks in other workflows.
		for (PlanningNotificationTaskDTO task : ops.getPlanningNotificationTaskDTOs(admin.getId()))
			if (task.getWorkflowId().equals(workflow.getId()))
				return task;
		throw new AssertionError("no task in workflow " + workflow.getId());
	}

	@Test
	public void aSignedResultMovesTheTokenAndChangesTheOrdersStatus() throws Exception {
		// A certificate is issued for the admin in the network, so that signing with
		// Fixtures.PASSWORD can succeed.
		Fixtures.certificate(network, admin);
		PlanningNotificationOrderDTO order = order("Auflage");
		WorkflowDTO workflow = order.getWorkflowDTO();
		// All three nodes are staffed, so the workflow can start and the token has a review node
		// to move to.
		for (int position = 1; position <= 3; position++)
			ops.insertOrUpdateWorklfowNodePosition(node(workflow, position), participationId);
		ops.initializeWorkflow(workflow.getId());

		WorkflowReviewContainerDTO container = ops.getPlanningNotificationReviewContainerDTO(task(workflow).getWorkflowTokenId(), admin.getId());
		WorkflowActivityPositionResultDTO result = new WorkflowActivityPositionResultDTO();
		result.setWorkflowTokenId(container.getWorkflowTokens().get(0).getId());
		result.setWorkflowNodePositionResultOptionId(container.getPossibleResultOptions().stream()
				.filter(o -> FORWARD.equals(o.getTitle())).findFirst().get().getId());
		// The comment contains an HTML comment; after signing, the text "intern" must no longer
		// appear in the stored comment.
		result.setComment("<p>in Ordnung</p><!-- intern -->");
		result.setReviewer("Anna");
		container.getPositionResultDTOs().add(result);
		// A wrong password must throw WrongPasswordException. The same container is then signed
		// again with the correct password.
		container.setSignaturePassword("wrong");
		try {
			ops.signWorkflowNodePositionResult(container);
			fail("a wrong password must not sign");
		} catch (WrongPasswordException expected) {
		}
		container.setSignaturePassword(Fixtures.PASSWORD);

		WorkflowActivityPositionResultDTO signed = ops.signWorkflowNodePositionResult(container);

		assertEquals(FORWARD, signed.getResult());
		// The FORWARD option's status change sets the order to "Weitergeleitet", and its token
		// transition moves the task to the node at position 2.
		assertEquals("Weitergeleitet", signed.getEntityStatus());
		assertFalse(signed.getComment().contains("intern"));
		assertEquals(node(workflow, 2), task(workflow).getWorkflowNodeId());
		assertEquals(1, ops.getWorkflowActivityPositionResultDTOsByWorkflow(workflow.getId()).size());

		// The PDF is stored as an attachment of the signed result, under its original name and a
		// generated file name.
		ops.savePlanningNotificationAttachments(container, new ByteArrayMimeInputStream(Fixtures.pdf(), "protokoll.pdf", "application/pdf"),
				"protokoll.pdf", signed);

		List<PlanningNotificationAttachmentDTO> attachments = ops.getWorkflowActivityPositionResultDTOsByWorkflow(workflow.getId()).get(0)
				.getPlanningNotificationAttachments();
		assertEquals(1, attachments.size());
		assertEquals("protokoll.pdf", attachments.get(0).getOriginalName());
		assertNotNull(attachments.get(0).getFileName());
		// The stored file is located through the attachment repository, so that its removal can be
		// checked after the delete.
		File file = ((FileFinder) Fixtures.service("fileFinder")).findFile(attachments.get(0).getFileName(),
				CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY);

		((AttachmentOperations) Fixtures.service("attachmentOperations")).deletePlanningNotificationAttachment(attachments.get(0).getId());

		assertFalse(file.exists());
		// After the delete, both the file and the database row are gone; the DAO lookup runs
		// inside a session and returns null.
		assertNull(Fixtures.inSession(() -> ((PlanningNotificationAttachmentDAO) Fixtures.service("planningNotificationAttachmentDAO"))
				.get(attachments.get(0).getId())));
	}

	@Test
	public void aSignedResultKeepsEveryConstructionLotOfItsInitiator() throws Exception {
		Fixtures.certificate(network, admin);
		PlanningNotificationTemplateDTO template = ops.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap<Integer, MetaTagDTO>(), null, false),
				Collections.singletonList(new MetaTagDTO(null, "Baulos", 0, null, true, 1, 0)));
		MetaTagDTO lot = template.getMetaTags().values().iterator().next();
		PlanningNotificationDTO dto = new PlanningNotificationDTO();
		dto.setTitle(Fixtures.unique("Meldung"));
		dto.setNetwork(notification.getNetwork());
		dto.setPlanningNotificationTemplate(template);
		dto.setProjects(null);
		// Two text values for the same tag are both kept, so the notification ends up with two
		// meta informations.
		PlanningNotificationDTO lots = ops.saveOrUpdatePlanningNotification(dto, Arrays.asList(
				new PlanningNotificationTextMetaInformationDTO(null, null, lot, "Baulos 1"),
				new PlanningNotificationTextMetaInformationDTO(null, null, lot, "Baulos 2")), null, null);
		assertEquals(2, lots.getPlanningNotificationMetaInformations().size());
		PlanningNotificationOrderDTO orderDTO = new PlanningNotificationOrderDTO();
		orderDTO.setPlanningNotification(lots);
		orderDTO.setText("Auflage");
		orderDTO.setInvalidated(false);
		WorkflowDTO workflow = ops.saveOrUpdatePlanningNotificationOrder(orderDTO, lots.getId(), null, network.getId()).getWorkflowDTO();
		// The start position, the token's initiator, is tagged with both construction lots.
		WorkflowNodePositionDTO start = new WorkflowNodePositionDTO();
		start.setWorkflowNode(ops.getWorkflowDTO(workflow.getId()).getWorkflowNodes().get(node(workflow, 1)));
		start.setProjectParticipation(new ProjectParticipationDTO(participationId, null, null, null));
		// Both of the notification's meta informations are copied into a new map for the position.
		start.setMetaInfos(new HashMap<Integer, PlanningNotificationMetaInformationDTO>(lots.getPlanningNotificationMetaInformations()));
		ops.saveOrUpdateWorklfowNodePositions(Collections.singletonList(start));
		for (int position = 2; position <= 3; position++)
			ops.insertOrUpdateWorklfowNodePosition(node(workflow, position), participationId);
		ops.initializeWorkflow(workflow.getId());
		WorkflowReviewContainerDTO container = ops.getPlanningNotificationReviewContainerDTO(task(workflow).getWorkflowTokenId(), admin.getId());
		WorkflowActivityPositionResultDTO result = new WorkflowActivityPositionResultDTO();
		result.setWorkflowTokenId(container.getWorkflowTokens().get(0).getId());
		result.setWorkflowNodePositionResultOptionId(container.getPossibleResultOptions().stream()
				.filter(o -> FORWARD.equals(o.getTitle())).findFirst().get().getId());
		result.setComment("in Ordnung");
		result.setReviewer("Anna");
		container.getPositionResultDTOs().add(result);
		container.setSignaturePassword(Fixtures.PASSWORD);

		ops.signWorkflowNodePositionResult(container);

		// The signed result carries both construction lots of the start position, not just one of
		// them.
		assertEquals(2, ops.getWorkflowActivityPositionResultDTOsByWorkflow(workflow.getId()).get(0).getMetaInformations().size());
	}
}
