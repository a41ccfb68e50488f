/*
 * Tests workflow templates, their node templates and entity statuses through
 * ReviewCycleOperations, and checks that a planning-notification order built through
 * ReviewOperations gets workflow nodes that match a template. Calls here pass DTOs straight to the
 * services; of the code in this file, only roleType wraps its work in Fixtures.inSession. Names
 * come from Fixtures.unique so that the records of each run stay apart, and both tests delete the
 * template they saved.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.role.RoleType;
import at.cdes.db.dao.RoleDAO;
import at.cdes.oldGwtDto.MetaTagDTO;
import at.cdes.oldGwtDto.NetworkDTO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.PlanningNotificationOrderDTO;
import at.cdes.oldGwtDto.PlanningNotificationTemplateDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.oldGwtDto.WorkflowEntityStatusDTO;
import at.cdes.oldGwtDto.WorkflowNodeDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Planning-notification workflow templates and entity statuses.
 */
public class ReviewCycleOperationsImplWorkflowTemplateTest {

	/**
	 * One status is saved as initial together with the template; a second save renames the
	 * template and makes the status non-initial; then both are deleted.
	 */
	@Test
	public void templatesAndStatusesAreSavedUpdatedAndDeleted() throws Exception {
		ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
		String status = Fixtures.unique("Offen");
		WorkflowTemplateDTO template = rco.saveOrUpdateWorkflowTemplateDTO(
				new WorkflowTemplateDTO(null, Fixtures.unique("Ablauf"), "", new HashMap<Integer, WorkflowNodeTemplateDTO>()),
				Collections.singletonList(new WorkflowEntityStatusDTO(null, status, "", true)));
		// The save returns only the template, so the status is found again by its unique name.
		WorkflowEntityStatusDTO saved = rco.getAllWorkflowEntityStatusDTOs().stream().filter(s -> status.equals(s.getName())).findFirst().get();
		assertTrue(saved.isInitialStatus());

		String renamed = Fixtures.unique("Umbenannt");
		template.setName(renamed);
		saved.setInitialStatus(false);
		rco.saveOrUpdateWorkflowTemplateDTO(template, Collections.singletonList(saved));
		// A count of exactly 1 shows that saving the template again with its id updated it rather
		// than adding a copy.
		assertEquals(1, rco.getAllWorkflowTemplateDTOs().stream().filter(t -> template.getId().equals(t.getId()) && renamed.equals(t.getName())).count());
		assertFalse(rco.getAllWorkflowEntityStatusDTOs().stream().filter(s -> saved.getId().equals(s.getId())).findFirst().get().isInitialStatus());

		rco.deleteWorkflowEntityStatus(saved.getId());
		rco.deleteWorkflowTemplate(template.getId());
		assertFalse(rco.getAllWorkflowTemplateDTOs().stream().anyMatch(t -> template.getId().equals(t.getId())));
		assertFalse(rco.getAllWorkflowEntityStatusDTOs().stream().anyMatch(s -> saved.getId().equals(s.getId())));
	}

	/**
	 * Saves a new role type under a unique name in its own session and returns its id.
	 */
	private static Integer roleType() throws Exception {
		return Fixtures.inSession(() -> {
			RoleType type = new RoleType();
			type.setName(Fixtures.unique("Prüfer"));
			return ((RoleDAO) Fixtures.service("roleDAO")).save(type).getId();
		});
	}

	/**
	 * Planning-notification orders follow the first workflow template of the database: this one,
	 * unless another test made one before it. The order's nodes are matched against that first
	 * template, and the order and this template are removed again for the tests after.
	 */
	@Test
	public void nodeTemplatesAreMadeWithTheirRoleTypesAndAnOrderGetsTheirNodes() throws Exception {
		ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
		ReviewOperations ops = Fixtures.service("reviewOperations");
		WorkflowTemplateDTO template = rco.saveOrUpdateWorkflowTemplateDTO(
				new WorkflowTemplateDTO(null, Fixtures.unique("Ablauf"), "", new HashMap<Integer, WorkflowNodeTemplateDTO>()), null);
		Map<String, Integer> made = new HashMap<String, Integer>();
		// Two node templates, Knoten 0 and Knoten 1, each get their own role type; the boolean
		// argument is true only for i == 0, and the number after it is i + 1, so 1 and 2.
		for (int i = 0; i < 2; i++) {
			WorkflowNodeTemplateDTO node = new WorkflowNodeTemplateDTO(null, template, null, "Knoten " + i, i == 0, i + 1, false);
			node.setRoleTypeId(roleType());
			// Maps name to role type id, the same shape that is compared after reloading.
			made.put(node.getName(), node.getRoleTypeId());
			rco.saveOrUpdateWorkflowNodeTemplateDTO(node);
		}
		List<WorkflowTemplateDTO> templates = rco.getAllWorkflowTemplateDTOs();
		// Collectors.toMap throws on a repeated name; the two names here differ.
		assertEquals(made, templates.stream().filter(t -> template.getId().equals(t.getId())).findFirst().get()
				.getWorkflowNodeTemplates().values().stream().collect(Collectors.toMap(WorkflowNodeTemplateDTO::getName, WorkflowNodeTemplateDTO::getRoleTypeId)));

		Fixtures.World w = Fixtures.world();
		// Only the stored network's id and name are carried into the DTO.
		NetworkDTO network = new NetworkDTO(w.network.getId(), null, w.network.getName());
		PlanningNotificationDTO notification = new PlanningNotificationDTO();
		notification.setTitle(Fixtures.unique("Meldung"));
		notification.setNetwork(network);
		notification.setProjects(Collections.singletonMap(w.project.getId(), new ProjectDTO(w.project.getId(), null, null, null, null, null, 0, 0, 0, network)));
		notification.setPlanningNotificationTemplate(ops.saveOrUpdatePlanningNotificationTemplate(
				new PlanningNotificationTemplateDTO(null, Fixtures.unique("Vorlage"), new HashMap<Integer, MetaTagDTO>(), null, false),
				new ArrayList<MetaTagDTO>()));
		PlanningNotificationOrderDTO order = new PlanningNotificationOrderDTO();
		order.setPlanningNotification(ops.saveOrUpdatePlanningNotification(notification, null, null, null));
		order.setText("Auflage");
		order.setInvalidated(false);
		// The returned order carries the workflow whose nodes are compared next.
		order = ops.saveOrUpdatePlanningNotificationOrder(order, order.getPlanningNotification().getId(), null, network.getId());

		// templates.get(0) is the first template of the database, which the order follows; the
		// order's nodes must match its node names and role types.
		assertEquals(templates.get(0).getWorkflowNodeTemplates().values().stream()
				.collect(Collectors.toMap(WorkflowNodeTemplateDTO::getName, WorkflowNodeTemplateDTO::getRoleTypeId)),
				order.getWorkflowDTO().getWorkflowNodes().values().stream().collect(Collectors.toMap(WorkflowNodeDTO::getName, WorkflowNodeDTO::getRoleTypeId)));
		// The order is removed before the template.
		ops.deletePlanningNotificationOrder(order.getId());
		rco.deleteWorkflowTemplate(template.getId());
	}
}
