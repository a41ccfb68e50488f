/*
 * Exercises the life of a staged upload, where each step works on the file path the step before
 * produced. uploadTmp writes the bytes to a file. A tab-session TemporaryDocumentVersion pointing
 * at that file is rendered through the PNG mime source. replaceTmp writes new bytes to a new file
 * and removes the old one. deleteTemporaryDocumentVersion then removes the replacement, so the
 * steps only work in this order.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.mime.impl.MimeSourceFactoryImpl;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Stage an uploaded file as a temporary document version, preview it, replace it and throw
 * it away.
 */
public class ReviewOperationsImplUploadTmpTest {

	@Test
	public void stagesPreviewsReplacesAndDeletesTheTemporaryFile() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.repositories();
		ReviewOperations ro = Fixtures.service("reviewOperations");
		byte[] pdf = Fixtures.pdf();

		// The second argument "pdf" goes with the check that the staged name ends in .pdf, and the
		// name starts with the document id and a dash.
		File staged = new File(ro.uploadTmp(w.document, "pdf", new ByteArrayMimeInputStream(pdf, "plan.pdf", "application/pdf")));
		assertTrue(staged.isAbsolute());
		assertTrue(staged.getName().startsWith(w.document.getId() + "-"));
		assertTrue(staged.getName().endsWith(".pdf"));
		assertArrayEquals(pdf, Files.readAllBytes(staged.toPath()));

		// The upload page previews the staged file, kept in the tab session, as PNG of a pixel size.
		TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
		tdv.setDocumentId(w.document.getId());
		tdv.setName("Vorschau");
		tdv.setFileName(staged.getAbsolutePath());
		// The temporary version is put into the logged-in session before the mime source is asked
		// for a stream; the logout in finally keeps this login from reaching later steps or tests.
		Fixtures.login(w).setTemporaryDocumentVersion(tdv);
		try {
			// The single argument 200 is the pixel size, checked below against the longer of the
			// image's width and height.
			IMimeInputStream png = ((MimeSourceFactoryImpl) Fixtures.service("mimeSourceFactoryImpl"))
					.getMimeSource("temporaryDocumentVersionPngMimeSource").getMimeStream(new Object[] { 200 });
			assertEquals("image/png", png.getMimeType());
			BufferedImage image = ImageIO.read(DataSourceHelper.toDataSource(png).getInputStream());
			assertEquals(200, Math.max(image.getWidth(), image.getHeight()));
		} finally {
			Fixtures.logout();
		}

		// Temporary names carry the upload's millisecond.
		Thread.sleep(2);
		byte[] other = "%PDF-1.4 replaced".getBytes(StandardCharsets.US_ASCII);
		// replaceTmp receives the old staged path and returns a new one; the old file is gone
		// afterwards, and the two paths differ only because the sleep above moves the millisecond
		// in the name.
		File replaced = new File(ro.replaceTmp(w.document, "pdf", new ByteArrayMimeInputStream(other, "plan2.pdf", "application/pdf"),
				staged.getAbsolutePath()));
		assertNotEquals(staged, replaced);
		assertFalse(staged.exists());
		assertArrayEquals(other, Files.readAllBytes(replaced.toPath()));

		tdv.setFileName(replaced.getAbsolutePath());
		// The version's file name is pointed at the replacement first, since deletion must remove
		// that file and not the already deleted staged one.
		ro.deleteTemporaryDocumentVersion(tdv);
		assertFalse(replaced.exists());
	}
}
