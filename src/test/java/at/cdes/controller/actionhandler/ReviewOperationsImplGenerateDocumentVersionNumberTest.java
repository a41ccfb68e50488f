package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.service.ReviewCycleOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.util.Locale;

import org.junit.Test;

/**
 * The number of an upload from the document number and the entry cell's version parts,
 * where parts the uploader entered win over the entry rules, and the check of a number in use.
 */
public class ReviewOperationsImplGenerateDocumentVersionNumberTest {

	@Test
	public void enteredVersionPartWinsOverTheEntryRule() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setVersionPartA("C");

		TemporaryDocumentVersion numbered = Fixtures.inSession(() -> ro.generateDocumentVersionNumber(ro.getDocument(w.document.getId()),
				((ReviewCycleOperations) Fixtures.service("reviewCycleOperations")).getReviewCycleCell(w.cell.getId()), tdv, Locale.GERMAN));

		// part A as entered, part B from the entry rule '0'
		assertEquals(w.document.getName() + "C-0", numbered.getName());
		assertEquals("C", numbered.getVersionPartA());
		assertEquals("0", numbered.getVersionPartB());
		assertFalse(ro.isDocumentNumberAlreadyInUse(w.document.getName() + "A-0", w.document.getId()));

		DocumentVersion uploaded = Fixtures.documentVersion(w);
		assertTrue(ro.isDocumentNumberAlreadyInUse(uploaded.getName(), w.document.getId()));
		assertEquals(uploaded.getId(), Fixtures.inSession(() -> ro.getDocumentVersionByName(uploaded.getName(), w.project.getId()).getId()));
	}
}
