/*
 * Tests releasing a subproject's plan delivery catalogue on a Fixtures.reviewWorld, which already
 * holds one released list. Each check runs in Fixtures.inSession and reaches services by name;
 * entryTasks fetches the upload (entry) tasks of the world's participation through TaskDAO. The
 * first test inspects the existing release: signature, digest, the dated document and its single
 * due task. The second test releases again with unchanged dates and expects no second task.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.task.ReviewCycleEntryTask;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.PlanDeliverCatalogueOperations;
import at.cdes.test.Fixtures;

import java.util.List;

import org.junit.Test;

/**
 * Release (sign) the plan delivery catalogue; with it the upload (entry) task of a
 * document that has dates.
 */
public class PlanDeliverCatalogueOperationsImplReleaseDocumentListTest {

	private static PlanDeliverCatalogueOperations pdc() throws Exception {
		return Fixtures.service("planDeliverCatalogueOperations");
	}

	/**
	 * Lists the entry tasks still open for the world's participation, read through the DAO rather
	 * than the catalogue service.
	 */
	private static List<ReviewCycleEntryTask> entryTasks(Fixtures.ReviewWorld w) throws Exception {
		return ((TaskDAO) Fixtures.service("taskDAO")).getAllProjectParticipationReviewCycleEntryTodos(w.participation.getId());
	}

	@Test
	public void releaseSignsTheListAndGivesThePlannerAnUploadTask() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.inSession(() -> {
			ReleasedDocumentList list = pdc().getActiveDocumentList(w.subProject.getId());
			assertNotNull(list.getSignature());
			assertNotNull(list.getDigest());
			// After one release the edit list is at version 1, and it is the list that the active
			// release points back to.
			assertEquals(1, pdc().getUnreleasedDocumentList(w.subProject.getId()).getVersion());
			assertEquals(pdc().getUnreleasedDocumentList(w.subProject.getId()).getId(), list.getDocumentList().getId());
			ReleasedDocument released = pdc().getReleasedDocumentFromList(w.document.getId(), list.getId());
			assertEquals("001", released.getName());
			assertNotNull(released.getDigest());
			// The released copy records a date change, while the live document's modified value is
			// expected to be 0.
			assertTrue(released.isDateChanged());
			assertEquals(0, pdc().getDocument(w.document.getId()).getModified());
			List<ReviewCycleEntryTask> tasks = entryTasks(w);
			assertEquals(1, tasks.size());
			assertEquals(w.document.getId(), tasks.get(0).getDocument().getId());
			// due on the released start date: the instance has no pre-duration
			assertEquals(released.getStartDate().getTime(), tasks.get(0).getEndDate().getTimeInMillis());
			return null;
		});
	}

	@Test
	public void releaseWithUnchangedDatesKeepsTheOneUploadTask() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.inSession(() -> {
			// Releases the edit list a second time: createReleaseable builds the snapshot, which
			// is then signed with the world's certificate, a signer and the fixture password.
			pdc().releaseDocumentList(pdc().createReleaseable(pdc().getUnreleasedDocumentList(w.subProject.getId())), w.certificate,
					Fixtures.signer(w), Fixtures.PASSWORD);
			return null;
		});
		Fixtures.inSession(() -> {
			// Two released lists now exist for the subproject, and the edit list moves on to
			// version 2, so the version went up by one with each of the two releases.
			assertEquals(2, pdc().getReleasedDocumentListBySubprojectId(w.subProject.getId()).size());
			ReleasedDocumentList list = pdc().getActiveDocumentList(w.subProject.getId());
			assertEquals(2, pdc().getUnreleasedDocumentList(w.subProject.getId()).getVersion());
			// The dates did not change since the first release, so the new copy has no date change
			// and the task count stays at one.
			assertFalse(pdc().getReleasedDocumentFromList(w.document.getId(), list.getId()).isDateChanged());
			assertEquals(1, entryTasks(w).size());
			return null;
		});
	}
}
