/*
 * Checks which tasks of a review-world subproject count as deletable. With no upload yet, the only
 * one is the open upload task. deleteAllTasksOfSubProject removes it together with the
 * participation's review cycle entry to-dos. Once the world is reviewable and a version is
 * uploaded, no done upload task is offered for deletion.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.Task;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * The tasks of a subproject that is removed.
 */
public class TaskOperationsImplSubProjectTasksTest {

	@Test
	public void theSubProjectsUploadTaskIsDeletableAndDeleted() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		TaskOperations tasks = Fixtures.service("taskOperations");
		Fixtures.inSession(() -> {
			List<Task> deletable = tasks.getAllDeletableTasksOfSubProject(w.subProject.getId());
			assertEquals(1, deletable.size());
			assertTrue(deletable.get(0) instanceof ReviewCycleEntryTask);
			return null;
		});
		// Runs between two sessions, so the following checks read the result afresh instead of
		// through the first session.
		tasks.deleteAllTasksOfSubProject(w.subProject.getId());
		Fixtures.inSession(() -> {
			assertTrue(tasks.getAllDeletableTasksOfSubProject(w.subProject.getId()).isEmpty());
			// The to-dos of the world's participation are checked directly through the DAO as
			// well.
			assertTrue(((TaskDAO) Fixtures.service("taskDAO")).getAllProjectParticipationReviewCycleEntryTodos(w.participation.getId()).isEmpty());
			return null;
		});
	}

	@Test
	public void theSubProjectsDoneUploadTaskIsNotDeletable() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		// The loop below accepts any deletable tasks after the upload, as long as none is a done
		// upload task.
		Fixtures.documentVersion(w);
		TaskOperations tasks = Fixtures.service("taskOperations");
		Fixtures.inSession(() -> {
			for (Task task : tasks.getAllDeletableTasksOfSubProject(w.subProject.getId()))
				assertFalse(task instanceof ReviewCycleEntryTaskDone);
			return null;
		});
	}
}
