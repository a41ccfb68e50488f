package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertTrue;

import at.cdes.service.ProjectOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * The to-do lists of a participation without tasks are empty.
 */
public class ProjectOperationsImplTodosTest {

	@Test
	public void newParticipationHasNothingToDo() throws Exception {
		Fixtures.World w = Fixtures.world();
		ProjectOperations ops = Fixtures.service("projectOperations");
		Integer part = w.participation.getId();
		// implementation: each takes the participation id; getAllParticipationTodos an org person id
		assertTrue(ops.getParticipationReviewTodos(part).isEmpty());
		assertTrue(ops.getParticipationSelectCellConnectionTodos(part).isEmpty());
		assertTrue(ops.getParticipationReviewCycleEntryTodos(part).isEmpty());
		assertTrue(ops.getParticipationAttachedReviewTodos(part).isEmpty());
		assertTrue(ops.getParticipationReviewCyclePlottTodos(part).isEmpty());
		assertTrue(ops.getParticipationOriginalDocumentTodos(part).isEmpty());
		assertTrue(ops.getAllParticipationTodos(w.organisationPerson.getId()).isEmpty());
	}
}
