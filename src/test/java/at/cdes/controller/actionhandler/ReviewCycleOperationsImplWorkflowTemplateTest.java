package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.oldGwtDto.WorkflowEntityStatusDTO;
import at.cdes.oldGwtDto.WorkflowNodeTemplateDTO;
import at.cdes.oldGwtDto.WorkflowTemplateDTO;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.test.Fixtures;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * Job D5: planning-notification workflow templates and entity statuses.
 */
public class ReviewCycleOperationsImplWorkflowTemplateTest {

	@Test
	public void templatesAndStatusesAreSavedUpdatedAndDeleted() throws Exception {
		ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
		String status = Fixtures.unique("Offen");
		WorkflowTemplateDTO template = rco.saveOrUpdateWorkflowTemplateDTO(
				new WorkflowTemplateDTO(null, Fixtures.unique("Ablauf"), "", new HashMap<Integer, WorkflowNodeTemplateDTO>()),
				Collections.singletonList(new WorkflowEntityStatusDTO(null, status, "", true)));
		WorkflowEntityStatusDTO saved = rco.getAllWorkflowEntityStatusDTOs().stream().filter(s -> status.equals(s.getName())).findFirst().get();
		assertTrue(saved.isInitialStatus());

		String renamed = Fixtures.unique("Umbenannt");
		template.setName(renamed);
		saved.setInitialStatus(false);
		rco.saveOrUpdateWorkflowTemplateDTO(template, Collections.singletonList(saved));
		assertEquals(1, rco.getAllWorkflowTemplateDTOs().stream().filter(t -> template.getId().equals(t.getId()) && renamed.equals(t.getName())).count());
		assertFalse(rco.getAllWorkflowEntityStatusDTOs().stream().filter(s -> saved.getId().equals(s.getId())).findFirst().get().isInitialStatus());

		rco.deleteWorkflowEntityStatus(saved.getId());
		rco.deleteWorkflowTemplate(template.getId());
		assertFalse(rco.getAllWorkflowTemplateDTOs().stream().anyMatch(t -> template.getId().equals(t.getId())));
		assertFalse(rco.getAllWorkflowEntityStatusDTOs().stream().anyMatch(s -> saved.getId().equals(s.getId())));
	}
}
