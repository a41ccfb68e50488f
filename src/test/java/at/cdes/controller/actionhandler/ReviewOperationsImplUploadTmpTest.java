package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job A1: stage an uploaded file as a temporary document version, replace it and throw it away.
 */
public class ReviewOperationsImplUploadTmpTest {

	@Test
	public void stagesReplacesAndDeletesTheTemporaryFile() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.repositories();
		ReviewOperations ro = Fixtures.service("reviewOperations");
		byte[] pdf = Fixtures.pdf();

		File staged = new File(ro.uploadTmp(w.document, "pdf", new ByteArrayMimeInputStream(pdf, "plan.pdf", "application/pdf")));
		assertTrue(staged.isAbsolute());
		assertTrue(staged.getName().startsWith(w.document.getId() + "-"));
		assertTrue(staged.getName().endsWith(".pdf"));
		assertArrayEquals(pdf, Files.readAllBytes(staged.toPath()));

		// Temporary names carry the upload's millisecond.
		Thread.sleep(2);
		byte[] other = "%PDF-1.4 replaced".getBytes(StandardCharsets.US_ASCII);
		File replaced = new File(ro.replaceTmp(w.document, "pdf", new ByteArrayMimeInputStream(other, "plan2.pdf", "application/pdf"),
				staged.getAbsolutePath()));
		assertNotEquals(staged, replaced);
		assertFalse(staged.exists());
		assertArrayEquals(other, Files.readAllBytes(replaced.toPath()));

		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setFileName(replaced.getAbsolutePath());
		ro.deleteTemporaryDocumentVersion(tdv);
		assertFalse(replaced.exists());
	}
}
