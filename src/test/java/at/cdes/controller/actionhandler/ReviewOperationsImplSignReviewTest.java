/*
 * Drives review signing through the DTO interface. upload builds a world, makes it reviewable and
 * uploads a version, keeping its review task id. approve opens the review context and sets the
 * approve option and a comment on its one position. Two tests sign that result, either directly
 * after a rejected password or by saving it to the signature folder and signing the folder, and
 * assertReviewedToTheEnd checks both outcomes the same way. uploadToACommentingNode adds a
 * commenting node so three more tests can sign comments on the world node's signed result: as a
 * DTO with markup, with no option chosen, and as a temporary result.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.NodeInstanceLine;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResultCommentGroup;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.number.DocumentNumberVersionPart;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCyclePositionResultDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Open the review of an uploaded version, enter the result, and sign it directly
 * or through the signature folder; the version then moves on to the end node of its cell, which
 * finishes the cell.
 */
public class ReviewOperationsImplSignReviewTest {

	/**
	 * These fields are filled by upload() or uploadToACommentingNode() and read by the helpers, so
	 * each test must call one of them first.
	 */
	private Fixtures.ReviewWorld w;
	private ReviewCycleNode end;
	private DocumentVersion version;
	/**
	 * Id of the version's open review task; uploadToACommentingNode replaces it with the task at
	 * the commenting node.
	 */
	private Integer taskId;

	private void upload() throws Exception {
		w = Fixtures.reviewWorld();
		end = Fixtures.reviewable(w);
		version = Fixtures.documentVersion(w);
		// The first review task of the new version is the one every later review is opened with.
		taskId = Fixtures.inSession(() -> ((ReviewTask) ((TaskOperations) Fixtures.service("taskOperations"))
				.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());
	}

	/** Opens the review and chooses the approve option, with a comment, for its only position. */
	private ArrayList<ReviewCycleNodePositionDTO> approve() throws Exception {
		ReviewContextDTO context = ((ReviewOperations) Fixtures.service("reviewOperations")).insertNewOrGetExistingReviewContext(taskId,
				w.organisationPerson.getId(), null);
		assertEquals(1, context.getPositions().size());
		ReviewCycleNodePositionDTO position = context.getPositions().get(0);
		// Options are matched by id against the world's approve option; if none matches, the
		// assertion below fails.
		for (ReviewCycleResultOptionDTO option : position.getResultOptions())
			if (option.getId().equals(w.approveOption.getId()))
				position.getUnsignedResult().setReviewCycleResultOption(option);
		assertNotNull(position.getUnsignedResult().getReviewCycleResultOption());
		position.getUnsignedResult().setComment("Keine Einwände");
		// A copy of the positions as an ArrayList, the type signReviewDTOs and
		// saveUnsignedReviewPositionResultDTOs take.
		return new ArrayList<>(context.getPositions());
	}

	/**
	 * Shared by the direct and signature-folder tests. After signing, the version must sit at the
	 * end node from Fixtures.reviewable, and the result must carry a signature, a digest, the
	 * approve option and the comment. No review tasks may remain, and the cell result must be
	 * finished.
	 */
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
		// The unsigned result already has an id once the context is opened, so it can be looked up
		// after signing.
		Integer resultId = positions.get(0).getUnsignedResult().getId();
		// Opening the review again finds the unsigned result made the first time.
		assertEquals(resultId, approve().get(0).getUnsignedResult().getId());

		ReviewOperations ro = Fixtures.service("reviewOperations");
		try {
			// Apart from the password, these arguments match the successful call below.
			ro.signReviewDTOs(positions, null, taskId, w.organisationPerson.getId(), null, "not the password");
			fail();
		} catch (WrongPasswordException expected) {
		}
		// A rejected password leaves the version at the world node, so the same positions can be
		// signed again.
		assertEquals(w.node.getId(), Fixtures.inSession(() -> ro.getDocumentVersion(version.getId()).getActualReviewCycleNode().getId()));

		ro.signReviewDTOs(positions, null, taskId, w.organisationPerson.getId(), null, Fixtures.PASSWORD);
		assertReviewedToTheEnd(resultId);
	}

	@Test
	public void resultsSavedToTheSignatureFolderAreSignedFromThere() throws Exception {
		upload();
		ArrayList<ReviewCycleNodePositionDTO> positions = approve();
		ReviewOperations ro = Fixtures.service("reviewOperations");
		// With true as the last argument the result is saved unsigned, and the task is then
		// expected to have status TASK_IN_SIGNATURE_FOLDER.
		ro.saveUnsignedReviewPositionResultDTOs(positions, null, taskId, w.organisationPerson.getId(), null, true);
		assertEquals(ReviewableTask.TASK_IN_SIGNATURE_FOLDER,
				(int) Fixtures.inSession(() -> ((ReviewableTask) ((TaskOperations) Fixtures.service("taskOperations")).getTask(taskId)).getTaskStatus()));

		// The folder is signed by task id, not by positions; the unsigned result saved above is
		// what gets signed.
		ro.signSignatureFolderTaskDTOs(new ArrayList<>(Collections.singletonList(taskId)), w.organisationPerson.getId(), Fixtures.PASSWORD, "de");
		assertReviewedToTheEnd(positions.get(0).getUnsignedResult().getId());
	}

	/** Option of the world node's position type that passes the version on to the next node. */
	private Integer passOption;
	/** The signed result of the world's node that the next node comments on. */
	private Integer commentedResultId;

	/**
	 * Builds an unsaved node with review type 1; its id is read only after updateReviewCycleCell
	 * has run on it.
	 */
	private static ReviewCycleNode node(String name, int position, ReviewCyclePositionType type) {
		ReviewCycleNode node = new ReviewCycleNode();
		node.setName(name);
		node.setPosition(position);
		node.setReviewType(1);
		node.setReviewCyclePositionType(type);
		return node;
	}

	/**
	 * As upload(), but the world's cell gets a node "Kommentar" (the world's participation, the
	 * world node's position type) that comments on the world node's results, before its end node,
	 * and the type an option "Weiter" that does not finish the cell. The version is passed on with
	 * "Weiter" and waits at "Kommentar"; taskId is then its review task there.
	 */
	private void uploadToACommentingNode() throws Exception {
		w = Fixtures.reviewWorld();
		Integer[] ids = Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			ObjectOperations oo = Fixtures.service("objectOperations");
			List empty = new ArrayList();
			ReviewCyclePositionType type = rco.getReviewCyclePositionType(w.node.getReviewCyclePositionType().getId());
			ReviewCycleResultOption pass = new ReviewCycleResultOption();
			pass.setName("Weiter");
			pass.setValue(1);
			type = rco.updateReviewCyclePositionType(type, Collections.singletonList(pass), empty);
			DocumentNumberVersionPart part = new DocumentNumberVersionPart();
			part.setSeperator("-");
			rco.updateReviewCycle(rco.getReviewCycle(w.reviewCycle.getId()), null, null, part);
			ReviewCyclePositionType endType = new ReviewCyclePositionType();
			endType.setEndType(true);
			// "Ende" gets its own position type, marked as end type and inserted with no options.
			endType = rco.insertReviewCyclePositionType(endType, empty);
			// Positions 2 and 3 place "Kommentar" before "Ende".
			ReviewCycleNode commenting = node("Kommentar", 2, type);
			ReviewCycleNode end = node("Ende", 3, endType);
			ReviewCycleCell cell = rco.getReviewCycleCell(w.cell.getId());
			cell.getReviewCycleEntryCondition().setDocumentVersionStatus(Fixtures.ENTRY_STATUS);
			rco.updateReviewCycleCell(cell, Arrays.asList(commenting, end), empty, empty, empty, empty, empty);
			ReviewCycleCellInstanceImpl cellInstance = (ReviewCycleCellInstanceImpl) rco.getReviewCycleInstance(w.reviewCycleInstance.getId(), false)
					.getReviewCycleCellInstances().values().iterator().next();
			List lines = new ArrayList();
			// Both new nodes get an instance in the world's cell instance; only "Kommentar" gets
			// the world's participation, so the world's organisation person opens the review
			// there.
			for (ReviewCycleNode n : Arrays.asList(commenting, end)) {
				ReviewCycleNodeInstanceImpl instance = new ReviewCycleNodeInstanceImpl();
				instance.setReviewCycleNode(n);
				instance.setReviewCycleCellInstance(cellInstance);
				NodeInstanceLine line = new NodeInstanceLine();
				line.setReviewCycleNodeInstance(instance);
				if (n == commenting)
					line.setSingleSelected(w.participation);
				lines.add(line);
			}
			rco.updateReviewCycleCellInstance(cellInstance, lines, empty);
			// Releasing the sub-project after all edits includes the new option, type, nodes and
			// instances before the version is uploaded.
			oo.releaseObjectList(oo.createReleaseable(oo.getUnreleasedObjectList(w.subProject.getId())), rco.createReleasable(w.subProject.getId()),
					w.certificate, w.participant, Fixtures.PASSWORD);
			// The saved option's id is found by name in the type returned by the update; the
			// commenting node's id is read after the cell update has stored it.
			for (Object o : type.getReviewCycleResultOptions().values())
				if ("Weiter".equals(((ReviewCycleResultOption) o).getName()))
					return new Integer[] { ((ReviewCycleResultOption) o).getId(), commenting.getId() };
			// Reached only if the updated type holds no option named "Weiter".
			throw new AssertionError("no option Weiter");
		});
		passOption = ids[0];
		// The cross-comment connection from "Kommentar" to the world node is added in its own
		// session, after the release above.
		Fixtures.inSession(() -> {
			ReviewCycleOperations rco = Fixtures.service("reviewCycleOperations");
			return rco.insertReviewCycleNodeCrossCommentConnection(rco.getReviewCycleNode(ids[1]), w.node.getId());
		});
		version = Fixtures.documentVersion(w);
		taskId = reviewTask();
		// The world node's review picks "Weiter"; that result's id is kept as the one "Kommentar"
		// later comments on.
		ArrayList<ReviewCycleNodePositionDTO> positions = choose(passOption);
		commentedResultId = positions.get(0).getUnsignedResult().getId();
		((ReviewOperations) Fixtures.service("reviewOperations")).signReviewDTOs(positions, null, taskId, w.organisationPerson.getId(), null,
				Fixtures.PASSWORD);
		// taskId is read again and now names the task at "Kommentar".
		taskId = reviewTask();
		assertEquals("Kommentar", Fixtures.inSession(() -> ((ReviewOperations) Fixtures.service("reviewOperations"))
				.getDocumentVersion(version.getId()).getActualReviewCycleNode().getName()));
	}

	private Integer reviewTask() throws Exception {
		return Fixtures.inSession(() -> ((ReviewTask) ((TaskOperations) Fixtures.service("taskOperations"))
				.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());
	}

	/** Opens the review and chooses the option (none for null), without a comment, for each position. */
	private ArrayList<ReviewCycleNodePositionDTO> choose(Integer optionId) throws Exception {
		ReviewContextDTO context = ((ReviewOperations) Fixtures.service("reviewOperations")).insertNewOrGetExistingReviewContext(taskId,
				w.organisationPerson.getId(), null);
		// Each position gets the option whose id matches. With null, option.getId().equals(null)
		// is false for every option, so the result stays without an option.
		for (ReviewCycleNodePositionDTO position : context.getPositions()) {
			for (ReviewCycleResultOptionDTO option : position.getResultOptions())
				if (option.getId().equals(optionId))
					position.getUnsignedResult().setReviewCycleResultOption(option);
			// The comment is set to the empty string rather than left unset.
			position.getUnsignedResult().setComment("");
		}
		return new ArrayList<>(context.getPositions());
	}

	/** The comment on the commented result, from the review opened at the commenting node, with that text. */
	private List<ReviewCyclePositionResultDTO> comment(String text) throws Exception {
		ReviewContextDTO context = ((ReviewOperations) Fixtures.service("reviewOperations")).insertNewOrGetExistingReviewContext(taskId,
				w.organisationPerson.getId(), null);
		// Exactly one commented node and one comment are expected: the world node's result signed
		// with "Weiter".
		assertEquals(1, context.getCommentResultNodes().size());
		List<ReviewCyclePositionResultDTO> comments = context.getCommentResultNodes().get(0).getCommentResults();
		assertEquals(1, comments.size());
		// The text is set on the returned DTO, which the caller then passes to signReviewDTOs.
		comments.get(0).setComment(text);
		return comments;
	}

	@Test
	public void aSignedCommentKeepsOnlyTheAllowedMarkup() throws Exception {
		uploadToACommentingNode();
		// The text mixes a paragraph with a script element; the stored comment must equal what
		// CleanHTMLComments makes of the same text, so the test follows that method's rules.
		String text = "<p>Siehe Plan</p><script>alert(1)</script>";
		List<ReviewCyclePositionResultDTO> comments = comment(text);
		ReviewOperations ro = Fixtures.service("reviewOperations");

		// The position also gets the approve option here, so the result and the comment are signed
		// together.
		ro.signReviewDTOs(choose(w.approveOption.getId()), comments, taskId, w.organisationPerson.getId(), null, Fixtures.PASSWORD);

		String stored = Fixtures.inSession(() -> ro.getReviewCyclePositionResult(comments.get(0).getId()).getComment());
		assertEquals(ro.CleanHTMLComments(text), stored);
	}

	@Test
	public void aCommentIsSignedWithoutAChosenResult() throws Exception {
		uploadToACommentingNode();
		List<ReviewCyclePositionResultDTO> comments = comment("Siehe Plan");
		ReviewOperations ro = Fixtures.service("reviewOperations");

		// choose(null) leaves every position without an option; the comment must still get a
		// digest.
		ro.signReviewDTOs(choose(null), comments, taskId, w.organisationPerson.getId(), null, Fixtures.PASSWORD);

		assertNotNull(Fixtures.inSession(() -> ro.getReviewCyclePositionResult(comments.get(0).getId()).getDigest()));
	}

	@Test
	public void aTemporaryCommentIsSignedWithoutAChosenResult() throws Exception {
		uploadToACommentingNode();
		ReviewOperations ro = Fixtures.service("reviewOperations");
		// The temporary comment refers to the signed "Weiter" result only through its reference id
		// and has no option.
		TemporaryReviewCyclePositionResult comment = new TemporaryReviewCyclePositionResult();
		comment.setReferenceId(commentedResultId);
		comment.setComment("Siehe Plan");

		Fixtures.inSession(() -> {
			// No position results are passed, only one comment group, with null as its first
			// argument, holding the comment.
			ro.signReviewPositionResult(new ArrayList(), Collections.singletonList(new TemporaryReviewCyclePositionResultCommentGroup(null,
					Collections.singletonList(comment))), Fixtures.PASSWORD,
					((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId()),
					(ReviewableTask) ((TaskOperations) Fixtures.service("taskOperations")).getTask(taskId),
					((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()));
			return null;
		});

		Fixtures.inSession(() -> {
			// The comment's new result is handed back in the position id.
			ReviewCyclePositionResult stored = ro.getReviewCyclePositionResult(comment.getReviewCyclePositionId());
			assertEquals("Siehe Plan", stored.getComment());
			// The stored comment points back to the world node's result it was made on.
			assertEquals(commentedResultId, stored.getCommentReference().getId());
			assertNotNull(stored.getDigest());
			return null;
		});
	}
}
