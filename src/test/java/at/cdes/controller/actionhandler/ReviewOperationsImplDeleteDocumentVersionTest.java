/*
 * Puts one version of a fixture document under review and deletes it with
 * deleteDocumentVersionWithSubElements. A fresh session then checks that the version's entry
 * result, cell result and review tasks are gone and that the document no longer has a version set.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import org.junit.Test;

/**
 * Delete a version under review by hand, with its results and tasks.
 */
public class ReviewOperationsImplDeleteDocumentVersionTest {

	@Test
	public void deletesTheVersionWithItsResultsAndTasks() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");

		ro.deleteDocumentVersionWithSubElements(version.getId(), false);

		// The project's version count drops to 0, so the fixture world held only this version.
		assertEquals(0, ro.getDocumentVersionCount(w.project.getId()));
		Fixtures.inSession(() -> {
			assertNull(ro.getReviewCycleEntryResultByDocumentVersion(version.getId()));
			assertNull(ro.getReviewCycleCellResult(w.cell.getId(), version.getId()));
			assertTrue(((TaskOperations) Fixtures.service("taskOperations")).getReviewTasksOfDocumentVersion(version.getId()).isEmpty());
			assertFalse(ro.getDocument(w.document.getId()).isVersionSet());
			return null;
		});
	}
}
