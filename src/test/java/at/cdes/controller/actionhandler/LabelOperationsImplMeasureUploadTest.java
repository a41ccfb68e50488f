package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.service.LabelOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;

/**
 * Measure an uploaded plan (pages and bounding box) before it is stored, and a stored
 * version that has no bounding box yet. The world's cycle has no label, so no label is sought.
 */
public class LabelOperationsImplMeasureUploadTest {

	/** A4 landscape, then A4 portrait. */
	private static byte[] twoPages() throws Exception {
		PDDocument document = new PDDocument();
		try {
			document.addPage(new PDPage(new PDRectangle(842, 595)));
			document.addPage(new PDPage(new PDRectangle(595, 842)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		} finally {
			document.close();
		}
	}

	@Test
	public void measuresTheTemporaryUploadAndTheStoredVersion() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		LabelOperations lo = Fixtures.service("labelOperations");
		ReviewOperations ro = Fixtures.service("reviewOperations");

		TemporaryDocumentVersion tdv = Fixtures.temporaryVersion(w, twoPages());
		assertTrue(lo.needToSeekLabel(tdv));
		List<BoundingBoxWithAngle> pages = lo.getPageBBoxes(tdv, true);
		assertEquals(2, pages.size());
		assertEquals(595.0, pages.get(1).getUrx(), 0.01);
		tdv = lo.seekLabel(tdv, true);
		assertEquals(0.0, tdv.getLlx(), 0.01);
		assertEquals(842.0, tdv.getUrx(), 0.01);
		assertEquals(595.0, tdv.getUry(), 0.01);
		assertEquals(2, tdv.getNumberOfPages());
		assertFalse(lo.needToSeekLabel(tdv));

		// A version stored without a bounding box gets it from its file.
		DocumentVersion version = Fixtures.documentVersion(w, Fixtures.temporaryVersion(w, twoPages()));
		assertNull(version.getUrx());
		ro.updateDocumentVersionBoundingBox(Fixtures.inSession(() -> ro.getDocumentVersion(version.getId())));
		DocumentVersion measured = Fixtures.inSession(() -> ro.getDocumentVersion(version.getId()));
		assertEquals(842.0, measured.getUrx(), 0.01);
		assertEquals(595.0, measured.getUry(), 0.01);
		// The plan's own box of a version without label content.
		BoundingBoxWithAngle box = lo.getBoundingBox(measured, false);
		assertEquals(842.0, box.getUrx(), 0.01);
		assertEquals(595.0, box.getUry(), 0.01);
	}
}
