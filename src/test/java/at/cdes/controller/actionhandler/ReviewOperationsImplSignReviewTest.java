package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * Open the review of an uploaded version, enter the result, and sign it directly
 * or through the signature folder; the version then moves on to the end node of its cell, which
 * finishes the cell.
 */
public class ReviewOperationsImplSignReviewTest {

	private Fixtures.ReviewWorld w;
	private ReviewCycleNode end;
	private DocumentVersion version;
	private Integer taskId;

	private void upload() throws Exception {
		w = Fixtures.reviewWorld();
		end = Fixtures.reviewable(w);
		version = Fixtures.documentVersion(w);
		taskId = Fixtures.inSession(() -> ((ReviewTask) ((TaskOperations) Fixtures.service("taskOperations"))
				.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());
	}

	/** Opens the review and chooses the approve option, with a comment, for its only position. */
	private ArrayList<ReviewCycleNodePositionDTO> approve() throws Exception {
		ReviewContextDTO context = ((ReviewOperations) Fixtures.service("reviewOperations")).insertNewOrGetExistingReviewContext(taskId,
				w.organisationPerson.getId(), null);
		assertEquals(1, context.getPositions().size());
		ReviewCycleNodePositionDTO position = context.getPositions().get(0);
		for (ReviewCycleResultOptionDTO option : position.getResultOptions())
			if (option.getId().equals(w.approveOption.getId()))
				position.getUnsignedResult().setReviewCycleResultOption(option);
		assertNotNull(position.getUnsignedResult().getReviewCycleResultOption());
		position.getUnsignedResult().setComment("Keine Einwände");
		return new ArrayList<>(context.getPositions());
	}

	private void assertReviewedToTheEnd(Integer positionResultId) throws Exception {
		Fixtures.inSession(() -> {
			ReviewOperations ro = Fixtures.service("reviewOperations");
			TaskOperations to = Fixtures.service("taskOperations");
			DocumentVersion reviewed = ro.getDocumentVersion(version.getId());
			assertEquals(end.getId(), reviewed.getActualReviewCycleNode().getId());
			// the status of the approve option
			assertEquals(1, reviewed.getStatus());
			ReviewCyclePositionResult result = ro.getReviewCyclePositionResult(positionResultId);
			assertNotNull(result.getSignature());
			assertNotNull(result.getDigest());
			assertEquals(w.approveOption.getId(), result.getReviewCycleResultOption().getId());
			assertEquals("Keine Einwände", result.getComment());
			assertTrue(to.getReviewTasksOfDocumentVersion(version.getId()).isEmpty());
			assertTrue(ro.getReviewCycleCellResult(w.cell.getId(), version.getId()).isFinished());
			return null;
		});
	}

	@Test
	public void signingTheApprovedResultMovesTheVersionToTheEndNode() throws Exception {
		upload();
		ArrayList<ReviewCycleNodePositionDTO> positions = approve();
		Integer resultId = positions.get(0).getUnsignedResult().getId();
		// Opening the review again finds the unsigned result made the first time.
		assertEquals(resultId, approve().get(0).getUnsignedResult().getId());

		ReviewOperations ro = Fixtures.service("reviewOperations");
		try {
			ro.signReviewDTOs(positions, null, taskId, w.organisationPerson.getId(), null, "not the password");
			fail();
		} catch (WrongPasswordException expected) {
		}
		assertEquals(w.node.getId(), Fixtures.inSession(() -> ro.getDocumentVersion(version.getId()).getActualReviewCycleNode().getId()));

		ro.signReviewDTOs(positions, null, taskId, w.organisationPerson.getId(), null, Fixtures.PASSWORD);
		assertReviewedToTheEnd(resultId);
	}

	@Test
	public void resultsSavedToTheSignatureFolderAreSignedFromThere() throws Exception {
		upload();
		ArrayList<ReviewCycleNodePositionDTO> positions = approve();
		ReviewOperations ro = Fixtures.service("reviewOperations");
		ro.saveUnsignedReviewPositionResultDTOs(positions, null, taskId, w.organisationPerson.getId(), null, true);
		assertEquals(ReviewableTask.TASK_IN_SIGNATURE_FOLDER,
				(int) Fixtures.inSession(() -> ((ReviewableTask) ((TaskOperations) Fixtures.service("taskOperations")).getTask(taskId)).getTaskStatus()));

		ro.signSignatureFolderTaskDTOs(new ArrayList<>(Collections.singletonList(taskId)), w.organisationPerson.getId(), Fixtures.PASSWORD, "de");
		assertReviewedToTheEnd(positions.get(0).getUnsignedResult().getId());
	}
}
