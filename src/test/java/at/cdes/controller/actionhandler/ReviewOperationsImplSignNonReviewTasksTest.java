/*
 * Checks that signing review tasks without a review records three things: the position type's
 * sample-control option, the given comment and a signature. The signing must also move the version
 * to the cell's end node and leave it no review tasks. The sample option is added to the world
 * node's position type in its own session before the version is uploaded, and its stored id is
 * kept for comparison. The signing call itself runs outside a session and gets only ids, a
 * comment, the password and "de".
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * Sign review tasks in one step without reviewing them, with the sample-control option of
 * the node's position type.
 */
public class ReviewOperationsImplSignNonReviewTasksTest {

	@Test
	public void tasksAreSignedWithTheSampleControlOption() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		ReviewCycleNode end = Fixtures.reviewable(w);
		Integer sampleId = Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			ReviewCyclePositionType type = rco.getReviewCyclePositionType(w.node.getReviewCyclePositionType().getId());
			ReviewCycleResultOption sample = new ReviewCycleResultOption();
			sample.setName("Nicht geprüft");
			sample.setValue(0);
			type.setSampleControlReviewCyclePositionType(sample);
			// The option's id exists only once the type is saved, so it is read from the returned
			// type.
			return rco.updateReviewCyclePositionType(type, new ArrayList(), new ArrayList()).getSampleControlReviewCyclePositionType().getId();
		});
		DocumentVersion version = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		TaskOperations to = Fixtures.service("taskOperations");
		// Only the first review task of the version is taken; its id is what
		// signNonReviewTasksDTOs expects in its list.
		Integer taskId = Fixtures.inSession(() -> ((ReviewTask) to.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());

		// The list is mutable and holds the single task id; the organisation person signs with the
		// world password.
		ro.signNonReviewTasksDTOs(new ArrayList<>(Collections.singletonList(taskId)), w.organisationPerson.getId(), "ohne Prüfung",
				Fixtures.PASSWORD, "de");

		Fixtures.inSession(() -> {
			ReviewCyclePositionResult result = ro.getLatestPositionResultOfDocumentVersion(version.getId());
			assertEquals(sampleId, result.getReviewCycleResultOption().getId());
			assertEquals("ohne Prüfung", result.getComment());
			assertNotNull(result.getSignature());
			assertEquals(end.getId(), ro.getDocumentVersion(version.getId()).getActualReviewCycleNode().getId());
			assertTrue(to.getReviewTasksOfDocumentVersion(version.getId()).isEmpty());
			return null;
		});
	}
}
