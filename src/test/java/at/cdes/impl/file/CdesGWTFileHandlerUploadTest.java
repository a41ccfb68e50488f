/*
 * Saves 40000 bytes through cdesGWTFileHandler as a temporary session file and reads them back by
 * its id. The original name joins base name and extension, the mime type follows the extension,
 * the stored file holds the same bytes, and an unknown id gives a null name. Fixtures.repositories
 * runs first so the configured directories exist.
 */
package at.cdes.impl.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.cdes.gwtdto.GWTSessionFile;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.test.Fixtures;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * An upload is kept as a temporary session file under its original name until it is used.
 */
public class CdesGWTFileHandlerUploadTest {

	@Test
	public void uploadIsReadBackUnderItsOriginalName() throws Exception {
		Fixtures.repositories();
		CdesGWTFileHandler handler = Fixtures.service("cdesGWTFileHandler");
		byte[] content = new byte[40000];
		// i * 7 cast to byte wraps around, giving a varying pattern so that a shifted or truncated
		// copy would not match.
		for (int i = 0; i < content.length; i++)
			content[i] = (byte) (i * 7);

		// implementation order: (baseName, extension, stream)
		GWTSessionFile file = handler.saveFileTemporary("Grundriss EG", "pdf", new ByteArrayInputStream(content));

		assertEquals("Grundriss EG.pdf", handler.getOriginalFileName(file.getId()));
		FileMimeInputStream in = handler.getFileMimeInputStream(file.getId());
		assertEquals("Grundriss EG.pdf", in.getPrettyName());
		assertEquals("application/pdf", in.getMimeType());
		try (InputStream data = new java.io.FileInputStream(in.getFile())) {
			assertArrayEquals(content, data.readAllBytes());
		}
		assertNull(handler.getOriginalFileName("unknown"));
	}
}
