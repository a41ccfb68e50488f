/*
 * Reads the task overview of the review world's organisation person through two tab selections. It
 * then checks the single upload task of the catalogue document and the matching counter.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.task.TaskTO;
import at.cdes.bo.data.task.TaskTOContainer;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.Locale;

import org.junit.Test;

/**
 * The task overview (task list and counters) of an organisation person.
 */
public class TaskOperationsImplTaskOverviewTest {

	@Test
	public void theUploadTaskOfACatalogueDocumentIsListedAndCounted() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		TaskOperations tasks = Fixtures.service("taskOperations");
		TaskTOContainer all = tasks.evalGetAllTaskTOs(w.organisationPerson.getId(), TaskTOContainer.SELECTED_TAB_ALL, TaskTOContainer.SELECTED_TAB_ALL,
				Locale.GERMAN, false, false, false, false, null, null);
		// One task counted and one entry listed, which the following lines tie to the world's
		// document and participation.
		assertEquals(1, all.getAllTasks());
		assertEquals(1, all.getTaskEntries().size());
		TaskTO task = all.getTaskEntries().get(0);
		assertEquals(TaskTOContainer.REVIEWCYCLEENTRYTASK, task.getType());
		assertEquals(w.document.getId(), task.getDocumentId());
		assertEquals(w.participation.getId(), task.getProjectParticipationId());
		// evalNumberOfTaskTOs gives the same total of one without building the list.
		assertEquals(1, tasks.evalNumberOfTaskTOs(w.organisationPerson.getId()).getAllTasks());

		// The no-date tab, with "none" as second selector, lists nothing, so the upload task is
		// not treated as dateless.
		TaskTOContainer dateless = tasks.evalGetAllTaskTOs(w.organisationPerson.getId(), TaskTOContainer.SELECTED_TAB_NODATE, "none", Locale.GERMAN,
				false, false, false, false, null, null);
		assertTrue(dateless.getTaskEntries().isEmpty());
	}
}
