/*
 * Builds a reviewable review world, uploads the one-page PDF from Fixtures.pdf as a document
 * version, then reads it back through three mime sources of mimeSourceFactoryImpl, each given the
 * version id as its only parameter. The plain source must return the bytes unchanged, named after
 * the version with a .pdf suffix. The PDF source must return one page whose only text is the
 * status stamp, and the PNG source an image that ImageIO can decode.
 */
package at.cdes.ext.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.mime.impl.MimeSourceFactoryImpl;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.test.Fixtures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.Test;

/**
 * Download and preview a stored version through the program's mime sources: the file as
 * uploaded, the PDF with its status stamp, and a PNG.
 */
public class DocumentVersionMimeSourceDownloadTest {

	/**
	 * Copies the stream in 4096-byte chunks until read returns 0 or less, then closes it.
	 */
	private static byte[] read(IMimeInputStream stream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer, 0, buffer.length)) > 0)
			out.write(buffer, 0, n);
		stream.close();
		return out.toByteArray();
	}

	@Test
	public void servesTheUploadedFileItsStampedPdfAndAPng() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		byte[] pdf = Fixtures.pdf();
		DocumentVersion version = Fixtures.documentVersion(w, Fixtures.temporaryVersion(w, pdf));
		MimeSourceFactoryImpl sources = Fixtures.service("mimeSourceFactoryImpl");
		Object[] parameters = { version.getId() };

		VisitlessMimeSource download = sources.getMimeSource("documentVersionMimeSource");
		IMimeInputStream file = download.getMimeStream(parameters);
		assertEquals(version.getName() + ".pdf", file.getPrettyName());
		assertEquals("application/pdf", file.getMimeType());
		assertArrayEquals(pdf, read(file));
		// Access is checked on the document's planner.
		assertEquals(w.objectPlanner.getId(), Fixtures.inSession(() -> ((ObjectPlanner) download.getDestinationObject(parameters)).getId()));

		// The bytes are parsed with PDFBox and the document is closed in finally, so it is
		// released even when an assertion fails.
		PDDocument stamped = PDDocument.load(new ByteArrayInputStream(read(sources.getMimeSource("documentVersionPdfMimeSource")
				.getMimeStream(parameters))));
		try {
			assertEquals(1, stamped.getNumberOfPages());
			// the stamp of status ENTRY_STATUS
			assertEquals("Freigabe abgelehnt", new PDFTextStripper().getText(stamped).trim());
		} finally {
			stamped.close();
		}

		IMimeInputStream png = sources.getMimeSource("documentVersionPngMimeSource").getMimeStream(parameters);
		assertEquals("image/png", png.getMimeType());
		// ImageIO.read returns null when no reader recognises the bytes, so a non-null result
		// means a decodable image.
		assertNotNull(ImageIO.read(new ByteArrayInputStream(read(png))));
	}
}
