/*
 * Adds one FDF annotation per qualifying reviewer attachment to the parent's PDF annotations,
 * covering every node in the review cycle cell of the version's current node. getAnnotations walks
 * the nodes and loads each node's attachments through the attachment DAO and the reviewer through
 * the participant DAO. It reads each attachment file from the attachment repository.
 * needPDFPostProcessing asks for post-processing when the parent does or when the version has
 * attachments. Both DAOs come in through the setters and are needed by both methods.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IOError;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.clazzes.util.io.IOUtil;

public class DocumentVersionReviewProtocolPdfMimeSource extends DocumentVersionPdfMimeSource {

	private AttachmentDAO attachmentDAO;
	private ProjectParticipantDAO projectParticipantDAO;

	@Override
	public List<Annotation> getAnnotations(DocumentVersion documentVersion, Object[] parameters) throws IOException,
			IOError, FileHandleException {
		List<Annotation> ret = super.getAnnotations(documentVersion, parameters);

		// Annotation order follows this collection: the nodes sorted by position come first, then
		// the free nodes of the same cell appended after them.
		Collection nodes = documentVersion.getActualReviewCycleNode().getReviewCycleCell()
				.getReviewCycleNodesSortedByPosition();
		nodes.addAll(documentVersion.getActualReviewCycleNode().getReviewCycleCell().getFreeReviewCycleNodesSortedByPosition());

		for (Iterator nodeIt = nodes.iterator(); nodeIt.hasNext();) {
			ReviewCycleNode node = (ReviewCycleNode) nodeIt.next();
			List attachments = attachmentDAO.getAll(documentVersion.getId(), node.getId(), true);
			for (Iterator it = attachments.iterator(); it.hasNext();) {
				Attachment att = (Attachment) it.next();

				File file = getFileFinder().findFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
				// The whole attachment file is read into memory as the FDF stream, named by its
				// original name, with its creation time scaled by 0.001, so 1500 becomes 1.5.
				ByteArrayMimeInputStream fdf_stream = new ByteArrayMimeInputStream(IOUtil.readByteArrayFromFile(file),
						att.getCreated().getTime() * 0.001, att.getOriginalName(), "application/vnd.fdf");

				ProjectParticipant pp = projectParticipantDAO.get(att.getProjectParticipantId());
				// The reviewer label has the form "common name, organisation name", taken from the
				// participant stored on the attachment.
				String reviewer_name = pp.getOrganisationPerson().getPerson().getCommonName() + ", "
						+ pp.getOrganisationPerson().getOrganisation().getName();

				Map results = att.getResults();
				if (results == null) {
					continue;
				}
				// only the first result of an attachment is considered
				for (Iterator rit = results.values().iterator(); rit.hasNext();) {
					ReviewCyclePositionResult res = (ReviewCyclePositionResult) rit.next();

					// Skips a result with neither comment reference nor signature, and a result
					// with a comment reference but no digest. So a signature alone, or a comment
					// reference with a digest, yields an annotation.
					if (!(res.getCommentReference() == null && res.getSignature() == null)
							&& !(res.getCommentReference() != null && res.getDigest() == null)) {
						// Falls back to an empty colour string when the result has no realm or the
						// realm has no redlining colour.
						String color = "";
						if (res.getRealm() != null && res.getRealm().getRedliningColor() != null) {
							color = res.getRealm().getRedliningColor();
						}
						ret.add(new Annotation(fdf_stream, node.getName(), reviewer_name, color, 1));
					}
					break;
				}
			}
		}

		return ret;
	}

	@Override
	public boolean needPDFPostProcessing(DocumentVersion documentVersion, Object[] parameters) {
		if (super.needPDFPostProcessing(documentVersion, parameters)) {
			return true;
		}
		// Attachments are looked up with a null node argument; any non-empty list turns
		// post-processing on, while a null or empty list leaves it off.
		List<Attachment> attachments = attachmentDAO.getAll(documentVersion.getId(), null, true);
		return attachments != null && attachments.size() > 0;
	}

	public void setProjectParticipantDAO(ProjectParticipantDAO projectParticipantDAO) {
		this.projectParticipantDAO = projectParticipantDAO;
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

}
