/*
 * Integration tests of the review status queries of reviewOperations, each using a fresh review
 * world from Fixtures with one uploaded document version. The first test compares the version and
 * signature counts before and after the upload. It then checks the full and compact status lists,
 * a status filter, the review history and the position entries. The second checks that a name
 * search finds the version through the term after a tab.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.review.ReviewCyclePositionEntry;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.bo.data.review.ReviewCycleStatusTO;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.oldGwtDto.DocumentVersionDTO;
import at.cdes.oldGwtDto.ReviewHistoryDTO;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;
import at.cdes.util.ResultList;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The review status list, the review history and the counts of a project
 * with a version under review.
 */
public class ReviewOperationsImplReviewStatusTest {

	@Test
	public void statusListHistoryAndCountsShowTheUploadedVersion() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		// The signature count is read first as a baseline, because the fixtures may already hold
		// signatures.
		int signatures = ro.getSignatureCount(w.project.getId());
		assertEquals(0, ro.getDocumentVersionCount(w.project.getId()));

		// Uploading the version records a signed entry result, so the signature count must rise by
		// exactly one.
		DocumentVersion version = Fixtures.documentVersion(w);

		assertEquals(1, ro.getDocumentVersionCount(w.project.getId()));
		assertEquals(1, ro.getDocumentVersionCountGroupedByDoc(w.project.getId()));
		// the signed entry result
		assertEquals(signatures + 1, ro.getSignatureCount(w.project.getId()));

		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(w.project.getId());
		List<ReviewCycleStatusTO> rows = ro.getReviewCycleStatusTOs(w.subProject.getId(), search, Locale.GERMAN);
		assertEquals(1, rows.size());
		ReviewCycleStatusTO row = rows.get(0);
		assertEquals(w.document.getId(), row.getDocumentId());
		assertEquals(version.getId(), row.getDocumentVersionId());
		// The row's status text ends with the cell name and the node name joined by " - ".
		assertEquals(Fixtures.ENTRY_STATUS, row.getStatus());
		assertEquals(version.getName(), row.getName());
		assertTrue(row.getStatusText(), row.getStatusText().endsWith(w.cell.getName() + " - " + w.node.getName()));
		// The compact list is read inside a session, because its entries expose the document
		// version itself.
		Fixtures.inSession(() -> {
			ResultList<ReviewCycleStatusListEntry> compact = ro.getCompactReviewStatus(w.subProject.getId(), search, Locale.GERMAN);
			assertEquals(1, compact.size());
			ReviewCycleStatusListEntry entry = compact.getItem(0);
			assertEquals(version.getId(), entry.getDocumentVersion().getId());
			assertEquals(version.getName(), entry.getName());
			assertEquals(w.cell.getName() + " - " + w.node.getName(), entry.getCurrentNode());
			return null;
		});
		// A status filter drops versions in any other status.
		search.setDocumentStatus(2);
		assertTrue(ro.getReviewCycleStatusTOs(w.subProject.getId(), search, Locale.GERMAN).isEmpty());
		assertEquals(0, ro.getCompactReviewStatus(w.subProject.getId(), search, Locale.GERMAN).size());

		ReviewHistoryDTO history = ro.getReviewHistoryDTO2(w.document.getId(), w.organisationPerson.getId());
		List<DocumentVersionDTO> versions = history.getDocument().getDocumentVersions();
		assertEquals(1, versions.size());
		assertEquals(version.getId(), versions.get(0).getId());
		assertEquals(w.participant.getId(), versions.get(0).getUploadResult().getProjectParticipant().getId());
		assertEquals(1, versions.get(0).getNodeResults().size());

		List<ReviewCyclePositionEntry> entries = ro.getReviewCyclePositionEntries(w.document.getId(), w.subProject.getId(), Locale.GERMAN);
		assertEquals(1, entries.size());
		// The first version of a document is listed with the type "Initialupload".
		assertEquals("Initialupload", entries.get(0).getType());
		assertEquals(version.getName(), entries.get(0).getDocumentNumber());
		assertEquals(w.node.getName(), entries.get(0).getNodeName());
	}

	@Test
	public void aNameSearchWithATabAfterAQuotedTermFindsTheVersion() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		DocumentVersion version = Fixtures.documentVersion(w);

		ReviewCycleStatusSearch search = new ReviewCycleStatusSearch();
		search.setProjectId(w.project.getId());
		// The quoted term matches no version, yet the version is found through its name after the
		// tab, so one matching term is enough.
		search.setDocumentVersionName("'no such name'\t" + version.getName());
		List<ReviewCycleStatusTO> rows = ro.getReviewCycleStatusTOs(w.subProject.getId(), search, Locale.GERMAN);
		assertEquals(1, rows.size());
		assertEquals(version.getId(), rows.get(0).getDocumentVersionId());
	}
}
