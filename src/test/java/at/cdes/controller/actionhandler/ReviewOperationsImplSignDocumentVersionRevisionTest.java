/*
 * Checks that signing a revision of a version under review creates a new version that takes the
 * revised version's name and enters node "Freigeber" through the connection set on the temporary
 * version. It also checks that the revised version's result at its node is finished. The temporary
 * version is filled outside a session. The revised version is attached and the revision signed
 * inside one session, and a second session reads everything back by id. Review tasks move with the
 * revision: it ends with one task and the revised version with none.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * Upload a revision of a version during its review; the revision takes its name and goes
 * on through a connection, the revised version leaves its node.
 */
public class ReviewOperationsImplSignDocumentVersionRevisionTest {

	@Test
	public void revisionReplacesTheVersionUnderReview() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewCycleCellConnection connection = Fixtures.nextCell(w);
		DocumentVersion revised = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		// The temporary version is filled from the revised version's id; the assertion below pins
		// that the revision keeps the revised version's name rather than getting a new one.
		TemporaryDocumentVersion tdv = ro.generateDocumentVersionRevisionNumber(revised.getId(), Fixtures.temporaryVersion(w, Fixtures.pdf()));
		assertEquals(revised.getName(), tdv.getName());
		// The revision goes on through this connection, which is why its node is expected to be
		// "Freigeber" below.
		tdv.setRevisionCellConnectionId(connection.getId());

		DocumentVersion revision = Fixtures.inSession(() -> {
			tdv.setRevisedDocumentVersion(ro.getDocumentVersion(revised.getId()));
			return ro.signDocumentVersionRevision(tdv, ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(
					w.participant.getId()), Fixtures.PASSWORD, ((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(
					w.certificate.getId()), null, null, null);
		});

		Fixtures.inSession(() -> {
			DocumentVersion version = ro.getDocumentVersion(revision.getId());
			assertEquals(revised.getName(), version.getName());
			assertEquals(revised.getId(), version.getRevisedDocumentVersion().getId());
			assertEquals("Freigeber", version.getActualReviewCycleNode().getName());
			assertEquals(Fixtures.ENTRY_STATUS, version.getStatus());
			assertNotNull(version.getFileDigest());
			ReviewCycleCellConnectionResult result = ro.getReviewCycleCellConnectionResultByDocumentVersion(revision.getId());
			assertEquals(revised.getId(), result.getSourceDocumentVersion().getId());
			assertNotNull(result.getSignature());
			DocumentVersion old = ro.getDocumentVersion(revised.getId());
			// The old version's node result at its current node must be finished, so it no longer
			// waits for review there.
			assertTrue(ro.getReviewCycleNodeResult(old.getActualReviewCycleNode(), old).isFinished());
			assertEquals(1, ((TaskOperations) Fixtures.service("taskOperations")).getReviewTasksOfDocumentVersion(revision.getId()).size());
			assertEquals(0, ((TaskOperations) Fixtures.service("taskOperations")).getReviewTasksOfDocumentVersion(revised.getId()).size());
			return null;
		});
	}
}
