/*
 * Creates a review task for a document version, opens the reviewer's review context and uploads a
 * file as an attachment to the first position's unsigned result. Inside a session it checks the
 * stored metadata, compares the bytes in the attachment repository with the upload and confirms
 * there is no digest yet. After the approve option is chosen and all positions are signed, the
 * same attachment, with the same id, carries a digest.
 */
package at.cdes.controller.actionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.file.FileFinder;
import at.cdes.oldGwtDto.ReviewContextDTO;
import at.cdes.oldGwtDto.ReviewCycleNodePositionDTO;
import at.cdes.oldGwtDto.ReviewCycleResultOptionDTO;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A file attached to a review result, stored in the attachment repository and digested
 * when the result is signed.
 */
public class AttachmentOperationsImplReviewAttachmentTest {

	@Test
	public void attachmentIsStoredWithTheResultAndDigestedOnSigning() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion version = Fixtures.documentVersion(w);
		ReviewOperations ro = Fixtures.service("reviewOperations");
		AttachmentOperations ao = Fixtures.service("attachmentOperations");
		// The first review task of the version is taken; only its id leaves the session.
		Integer taskId = Fixtures.inSession(() -> ((ReviewTask) ((TaskOperations) Fixtures.service("taskOperations"))
				.getReviewTasksOfDocumentVersion(version.getId()).iterator().next()).getId());
		// The context is opened for the reviewer, and the first position's unsigned result
		// receives the attachment and is later signed.
		ReviewContextDTO context = ro.insertNewOrGetExistingReviewContext(taskId, w.organisationPerson.getId(), null);
		ReviewCycleNodePositionDTO position = context.getPositions().get(0);
		Integer resultId = position.getUnsignedResult().getId();
		byte[] data = "Anmerkungen zum Plan".getBytes(StandardCharsets.UTF_8);

		// The stream's own file name "upload.bin" is not used: the last argument "Anmerkung.pdf"
		// becomes the original name and yields the file type "pdf".
		ao.saveReviewCyclePositionResultAttachment2(resultId, position.getId(), new ByteArrayMimeInputStream(data, "upload.bin",
				"application/pdf"), w.organisationPerson.getId(), taskId, "Anmerkung.pdf");

		Integer attachmentId = Fixtures.inSession(() -> {
			List<Attachment> attachments = ao.getAttachments(resultId, false);
			assertEquals(1, attachments.size());
			Attachment attachment = attachments.get(0);
			assertEquals("Anmerkung.pdf", attachment.getOriginalName());
			assertEquals("pdf", attachment.getFileType());
			assertEquals(w.participant.getId(), attachment.getProjectParticipantId());
			assertEquals(version.getId(), attachment.getDocumentVersionId());
			FileFinder files = Fixtures.service("fileFinder");
			// The stored file name is resolved in ATTACHMENTREPOSITORY, and its raw bytes must
			// equal the uploaded UTF-8 text.
			assertArrayEquals(data, Files.readAllBytes(files.findFile(attachment.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY).toPath()));
			assertNull(attachment.getDigest());
			return attachment.getId();
		});

		// The option whose id matches w.approveOption is set on the result; if none matched, the
		// result would keep no option.
		for (ReviewCycleResultOptionDTO option : position.getResultOptions())
			if (option.getId().equals(w.approveOption.getId()))
				position.getUnsignedResult().setReviewCycleResultOption(option);
		position.getUnsignedResult().setComment("siehe Anhang");
		// All positions of the context are signed together with the reviewer's password.
		ro.signReviewDTOs(new ArrayList<>(context.getPositions()), null, taskId, w.organisationPerson.getId(), null, Fixtures.PASSWORD);

		assertNotNull(Fixtures.inSession(() -> ao.getAttachments(resultId, false).get(0).getDigest()));
		// Equal ids show that signing digests the existing attachment in place rather than storing
		// a new one.
		assertEquals(attachmentId, Fixtures.inSession(() -> ao.getAttachments(resultId, false).get(0).getId()));
	}
}
