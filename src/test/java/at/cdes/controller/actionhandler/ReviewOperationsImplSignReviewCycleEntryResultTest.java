/*
 * Checks signing a new version into the world's entry cell. The upload is stored byte for byte in
 * the plan repository and gets a digest, an entry result signed by the world participant, and
 * status ENTRY_STATUS at the world node. The planner's entry task gives way to exactly one review
 * task for the world participation. A wrong password must throw WrongPasswordException and leave
 * the project's version count unchanged. Both tests share one world built once in setUp, so
 * neither depends on the other's version beyond what it reads itself.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.service.CertificateOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.test.Fixtures;

import java.nio.file.Files;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Upload a new document version into the entry cell of its review cycle and
 * start the review.
 */
public class ReviewOperationsImplSignReviewCycleEntryResultTest {

	private static Fixtures.ReviewWorld w;

	@BeforeClass
	public static void setUp() throws Exception {
		w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
	}

	/**
	 * Signs into the world's cell with the given password, loading participant, cell and
	 * certificate again by id inside the session; the three trailing arguments are null.
	 */
	private static DocumentVersion sign(TemporaryDocumentVersion tdv, String password) throws Exception {
		return Fixtures.inSession(() -> ((ReviewOperations) Fixtures.service("reviewOperations")).signReviewCycleEntryResult(tdv,
				((ProjectOperations) Fixtures.service("projectOperations")).getProjectParticipant(w.participant.getId()), password,
				((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleCell(w.cell.getId()),
				((CertificateOperations) Fixtures.service("certificateOperations")).getCertById(w.certificate.getId()), null, null, null));
	}

	@Test
	public void uploadStoresSignsAndSendsTheVersionToItsReviewer() throws Exception {
		byte[] pdf = Fixtures.pdf();
		TaskOperations to = Fixtures.service("taskOperations");
		// Before the upload the document still has an entry task open, which the check below
		// expects to be gone afterwards.
		assertNotNull(to.getReviewCycleEntryTask(w.document.getId()));
		Integer versionId = sign(Fixtures.temporaryVersion(w, pdf), Fixtures.PASSWORD).getId();

		Fixtures.inSession(() -> {
			ReviewOperations ro = Fixtures.service("reviewOperations");
			DocumentVersion version = ro.getDocumentVersion(versionId);
			assertEquals(Fixtures.ENTRY_STATUS, version.getStatus());
			assertEquals(w.node.getId(), version.getActualReviewCycleNode().getId());
			// document number, then the entry rules' version parts 'A' and '0' with the cycle's separator
			assertEquals(w.document.getName() + "A-0", version.getName());
			FileFinder files = Fixtures.service("fileFinder");
			// The stored file name is looked up in the plan repository; equal bytes show the PDF
			// was stored without change.
			assertArrayEquals(pdf, Files.readAllBytes(files.findFile(version.getFileName(), CDESFileRepository.PLANREPOSITORY).toPath()));
			assertNotNull(version.getFileDigest());

			ReviewCycleEntryResult entry = ro.getReviewCycleEntryResultByDocumentVersion(versionId);
			assertNotNull(entry.getDigest());
			assertNotNull(entry.getSignature());
			assertEquals(w.participant.getId(), entry.getProjectParticipant().getId());

			// The planner's upload task is done, the reviewer's task is open.
			assertNull(to.getReviewCycleEntryTask(w.document.getId()));
			Collection<ReviewTask> tasks = to.getReviewTasksOfDocumentVersion(versionId);
			assertEquals(1, tasks.size());
			assertEquals(w.participation.getId(), tasks.iterator().next().getProjectParticipationId());
			return null;
		});
	}

	@Test
	public void wrongPasswordLeavesNoVersion() throws Exception {
		TemporaryDocumentVersion tdv = Fixtures.temporaryVersion(w, Fixtures.pdf());
		// The count is taken just before the attempt, since the shared world may already hold the
		// other test's version.
		int before = ((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersionCount(w.project.getId());
		try {
			sign(tdv, "not the password");
			fail();
		} catch (WrongPasswordException expected) {
		}
		assertEquals(before, ((ReviewOperations) Fixtures.service("reviewOperations")).getDocumentVersionCount(w.project.getId()));
	}
}
