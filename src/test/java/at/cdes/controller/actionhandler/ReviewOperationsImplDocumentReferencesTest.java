/*
 * Stages a supporting file with uploadDocumentRefAttachmentTemporary, attaches a DocumentRef
 * naming the staged file to a temporary version, uploads that version through Fixtures, and then
 * reads the stored reference back. The checks cover the reference's version range, its file copied
 * into the document references repository with the same bytes, and its digest.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.ReviewOperations;
import at.cdes.test.Fixtures;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A supporting file staged as document reference and uploaded with a new version.
 */
public class ReviewOperationsImplDocumentReferencesTest {

	@Test
	public void uploadStoresTheReferenceWithItsDigestedAttachment() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		byte[] attachment = "Statische Berechnung".getBytes(StandardCharsets.UTF_8);
		TemporaryDocumentVersion tdv = Fixtures.temporaryVersion(w, Fixtures.pdf());

		// The directory passed is a Windows path; the returned staged name must end in the
		// original file name and leave that path out.
		String staged = ro.uploadDocumentRefAttachmentTemporary("C:\\Projekt\\Statik", "pdf",
				new ByteArrayMimeInputStream(attachment, "Statik.pdf", "application/pdf"));
		// the client's directories are dropped
		assertTrue(staged, staged.endsWith("Statik.pdf") && !staged.contains("Projekt"));
		DocumentRef ref = new DocumentRef();
		ref.setReference("Statik");
		// The staged name returned above goes in as the attachment file name.
		ref.setAttachmentFilename(staged);
		ref.setAttachmentFiletype("pdf");
		ref.setAttachmentOriginalFilename("Statik.pdf");
		tdv.setDocumentRefs(Collections.singletonList(ref));
		DocumentVersion version = Fixtures.documentVersion(w, tdv);

		Fixtures.inSession(() -> {
			List<DocumentRef> refs = ro.getAllDocumentRefsFromDocument(w.document.getId());
			assertEquals(1, refs.size());
			DocumentRef stored = refs.get(0);
			assertEquals("Statik", stored.getReference());
			// The new version is the document's only version, so it is both the first and the last
			// version of the reference.
			assertEquals(version.getId(), stored.getSinceDocumentVersion().getId());
			assertEquals(version.getId(), stored.getUntilDocumentVersion().getId());
			// copied into the repository under the reference's id, and digested there
			assertTrue(stored.getAttachmentFilename(), stored.getAttachmentFilename().contains("/" + stored.getId() + "-"));
			FileFinder files = Fixtures.service("fileFinder");
			// The file is looked up in the document references repository and must hold exactly
			// the staged bytes.
			assertArrayEquals(attachment,
					Files.readAllBytes(files.findFile(stored.getAttachmentFilename(), CDESFileRepository.DOCUMENTREFSREPOSITORY).toPath()));
			assertNotNull(stored.getDigest());
			return null;
		});
	}
}
