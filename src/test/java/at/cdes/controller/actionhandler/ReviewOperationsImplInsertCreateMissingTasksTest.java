/*
 * Tests insertCreateMissingTasks in check mode and in repair mode on a version whose review task
 * was removed. It also checks that a participation in a fresh world has no review tasks attached.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.Collection;

import org.junit.Test;

/**
 * An administrator finds and restores the missing review task of a version under review.
 */
public class ReviewOperationsImplInsertCreateMissingTasksTest {

	@Test
	public void checkModeCountsTheMissingTaskAndRepairModeRestoresIt() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		TaskOperations to = Fixtures.service("taskOperations");
		// Loads, within a session, the node result of the version's current node; only its id is
		// kept.
		Integer nodeResultId = Fixtures.inSession(() -> ro.getReviewCycleNodeResult(ro.getDocumentVersion(version.getId())
				.getActualReviewCycleNode(), ro.getDocumentVersion(version.getId())).getId());
		// Removes the one review task the upload made, which leaves that node result without a
		// task.
		to.removeTask(((ReviewTask) to.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());

		// With false, the call only counts: it reports 1, and no task appears.
		assertEquals(1, ro.insertCreateMissingTasks(nodeResultId, false, 0));
		assertTrue(to.getReviewTasksOfDocumentVersion(version.getId()).isEmpty());

		// With true, the task is restored for the world's participation.
		assertEquals(1, ro.insertCreateMissingTasks(nodeResultId, true, 0));
		Collection<ReviewTask> tasks = to.getReviewTasksOfDocumentVersion(version.getId());
		assertEquals(1, tasks.size());
		assertEquals(w.participation.getId(), tasks.iterator().next().getProjectParticipationId());

		// Nothing is missing any more, so a second repair returns 0 and adds no task.
		assertEquals(0, ro.insertCreateMissingTasks(nodeResultId, true, 0));
	}

	@Test
	public void aNewParticipationHasNoAttachedReviewTasks() throws Exception {
		Fixtures.World w = Fixtures.world();

		assertFalse(((ReviewOperations) Fixtures.service("reviewOperations")).hasProjectParticipationAttachedReviewTasks(w.participation.getId()));
	}
}
