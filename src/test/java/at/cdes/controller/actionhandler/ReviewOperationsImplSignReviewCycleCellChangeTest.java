/*
 * Checks that following a cell connection from an approved version uploads a new version into the
 * next cell "Freigabe". changeCell calls signReviewCycleCellChange in one session using the world
 * and connection fields, which the test sets first. It can optionally pass the document's first
 * select-cell-connection task. The first try, before approval, must throw and create no version.
 * After Fixtures.approve a select task appears, and the change with that task yields a version
 * named after the document with "A-1" at node "Freigeber". Meanwhile the first version turns to
 * status 2, and its cell result records the next cell and a departure date.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;
import at.cdes.service.exception.ActionException;

import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * Upload the next version of a reviewed document by following a cell connection.
 */
public class ReviewOperationsImplSignReviewCycleCellChangeTest {

	/**
	 * Set by the test before changeCell runs; changeCell reads both from these fields.
	 */
	private Fixtures.ReviewWorld w;
	private ReviewCycleCellConnection connection;

	private DocumentVersion changeCell(DocumentVersion old, TemporaryDocumentVersion tdv, boolean withTask) throws Exception {
		return Fixtures.inSession(() -> {
			ReviewOperations ro = Fixtures.service("reviewOperations");
			List<SelectCellConnectionTask> tasks = ((TaskOperations) Fixtures.service("taskOperations"))
					.getSelectCellConnectionTasksForDocument(w.document.getId());
			return ro.signReviewCycleCellChange(null, ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(
					w.participant.getId()), Fixtures.PASSWORD, ro.getReviewCycleCellConnection(connection.getId()), tdv,
					ro.getDocumentVersion(old.getId()), withTask ? tasks.get(0) : null,
					((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()), null, null, null);
		});
	}

	@Test
	public void approvedVersionIsFollowedIntoTheNextCell() throws Exception {
		w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		connection = Fixtures.nextCell(w);
		DocumentVersion first = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		TaskOperations to = Fixtures.service("taskOperations");

		// The connection's rule asks for an approved version.
		try {
			changeCell(first, Fixtures.temporaryVersion(w, Fixtures.pdf()), false);
			fail();
		} catch (ActionException expected) {
		}
		// The failed change leaves the project with only the first version.
		assertEquals(1, ro.getDocumentVersionCount(w.project.getId()));

		Fixtures.approve(w, first);
		// Approval yields exactly one select-cell-connection task for the document, which the
		// second changeCell passes on.
		assertEquals(1, to.getSelectCellConnectionTasksForDocument(w.document.getId()).size());

		DocumentVersion next = changeCell(first, Fixtures.temporaryVersion(w, Fixtures.pdf()), true);

		Fixtures.inSession(() -> {
			DocumentVersion version = ro.getDocumentVersion(next.getId());
			assertEquals(w.document.getName() + "A-1", version.getName());
			assertEquals("Freigabe", version.getActualReviewCycleNode().getReviewCycleCell().getName());
			assertEquals("Freigeber", version.getActualReviewCycleNode().getName());
			assertEquals(Fixtures.ENTRY_STATUS, version.getStatus());
			// Status 2 on the source version marks it as left behind for the next cell.
			assertEquals(2, ro.getDocumentVersion(first.getId()).getStatus());
			ReviewCycleCellConnectionResult result = ro.getReviewCycleCellConnectionResultByDocumentVersion(next.getId());
			assertEquals(first.getId(), result.getSourceDocumentVersion().getId());
			assertNotNull(result.getSignature());
			ReviewCycleCellResult left = ro.getReviewCycleCellResult(w.cell.getId(), first.getId());
			assertEquals("Freigabe", left.getNextReviewCycleCell().getName());
			assertNotNull(left.getDocumentDepartureDate());
			// Once the change is signed with the task, no select task is left for the document.
			assertTrue(to.getSelectCellConnectionTasksForDocument(w.document.getId()).isEmpty());
			Collection<ReviewTask> tasks = to.getReviewTasksOfDocumentVersion(next.getId());
			assertEquals(1, tasks.size());
			return null;
		});
	}
}
