/*
 * Invalidates a version under review with a built-in option of its cycle and checks the result;
 * the option is chosen by a function applied to the reloaded cycle. invalidate builds a fresh
 * world, uploads a version and keeps the world, the version and the end node from
 * Fixtures.reviewable in the fields. assertInvalidated reads those fields, so in each test it must
 * run after invalidate. The two tests differ in the option, the expected status and whether the
 * document gets its upload task back.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.util.function.Function;

import org.junit.Test;

/**
 * Invalidate a version under review with one of its cycle's built-in options, signed by
 * the participant.
 */
public class ReviewOperationsImplInvalidateDocumentVersionTest {

	private Fixtures.ReviewWorld w;
	private ReviewCycleNode end;
	private DocumentVersion version;

	private void invalidate(Function<ReviewCycle, ReviewCycleResultOption> option) throws Exception {
		w = Fixtures.reviewWorld();
		end = Fixtures.reviewable(w);
		version = Fixtures.documentVersion(w);
		// Passes the reason text, the participant, the option, the fixture password and
		// certificate, and two false flags, all loaded inside one session.
		Fixtures.inSession(() -> ((ReviewOperations) Fixtures.service("reviewOperations")).invalidateDocumentVersion(version.getId(),
				"falsch hochgeladen", ((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId()),
				option.apply(((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycle(w.reviewCycle.getId())),
				Fixtures.PASSWORD, ((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()), false,
				false));
	}

	/** Checks the invalidated version; returns whether its document has an upload task again. */
	private boolean assertInvalidated(int status) throws Exception {
		return Fixtures.inSession(() -> {
			ReviewOperations ro = Fixtures.service("reviewOperations");
			TaskOperations to = Fixtures.service("taskOperations");
			DocumentVersion invalidated = ro.getDocumentVersion(version.getId());
			assertEquals(status, invalidated.getStatus());
			// The version must end at the node that Fixtures.reviewable returned.
			assertEquals(end.getId(), invalidated.getActualReviewCycleNode().getId());
			assertTrue(to.getReviewTasksOfDocumentVersion(version.getId()).isEmpty());
			// The reason text and a signature must show up on the version's latest position
			// result.
			assertEquals("falsch hochgeladen", ro.getLatestPositionResultOfDocumentVersion(version.getId()).getComment());
			assertNotNull(ro.getLatestPositionResultOfDocumentVersion(version.getId()).getSignature());
			return to.getReviewCycleEntryTask(w.document.getId()) != null;
		});
	}

	@Test
	public void deletingTheOnlyVersionGivesTheDocumentBackItsUploadTask() throws Exception {
		// The result is status 7 with an entry task again, and the version moves to the deleted
		// versions map.
		invalidate(ReviewCycle::getDocumentVersionDeletedOption);
		assertTrue(assertInvalidated(7));
		Fixtures.inSession(() -> {
			DocumentImpl document = ((ReviewOperations) Fixtures.service("reviewOperations")).getDocument(w.document.getId());
			assertTrue(document.getDocumentVersions().isEmpty());
			assertTrue(document.getDeletedDocumentVersions().containsKey(version.getId()));
			return null;
		});
	}

	@Test
	public void invalidatingTheDocumentEndsItsTasks() throws Exception {
		// The result is status 5, and no entry task comes back.
		invalidate(ReviewCycle::getDocumentInvalidationOption);
		assertFalse(assertInvalidated(5));
		// The version stays in its document.
		assertTrue(Fixtures.inSession(() -> ((ReviewOperations) Fixtures.service("reviewOperations")).getDocument(w.document.getId())
				.getDocumentVersions().containsKey(version.getId())));
	}
}
