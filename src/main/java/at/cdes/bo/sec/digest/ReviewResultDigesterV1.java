/*
 * Hashes a review-cycle position result by writing labelled fields and attachment digests into a
 * DigestOutputStream over the parent's SHA1 digest, then Base64-encoding the hash. A stored digest
 * is returned unchanged. Optional references are left out entirely when null rather than written
 * as "null".
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

public class ReviewResultDigesterV1 extends ReviewResultDigestCalculator {

	@Override
	public String getPositionResultHash(
			ReviewCyclePositionResult positionResult)
			throws DigestCalculatorException {

		if (positionResult.getDigest() != null) {
			return positionResult.getDigest();
		}
		// the output stream the hashed data is written to
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd,
				getMessageDigest());

		try {
			// Values follow each other with no separator: id 9 and comment "x" give
			// "id=9comment=x". A null comment is written as the text "null".
			dos.write(("id=" + positionResult.getId()).getBytes());
			dos.write(("comment=" + positionResult.getComment()).getBytes());
			dos.write(("documentVersionId="
					+ positionResult.getDocumentVersion().getId()).getBytes());
			if (positionResult.getActiveDocumentList() != null) {
				dos
						.write(("activeDocumentListId=" + positionResult
								.getActiveDocumentList().getId()).getBytes());
			}
			dos.write(("activeObjectListId="
					+ positionResult.getActiveObjectList().getId()).getBytes());
			dos.write(("projectParticipantId="
					+ positionResult.getProjectParticipant().getId()).getBytes());
			if (positionResult.getRealm() != null) {
				dos.write(("realmId=" + positionResult.getRealm().getId())
						.getBytes());
			}
			// The node result id is written when there is no comment reference, or whenever a node
			// result is set.
			if (positionResult.getCommentReference() == null
					|| positionResult.getReviewCycleNodeResult() != null) {
				dos.write(("reviewCycleNodeResultId="
						+ positionResult.getReviewCycleNodeResult().getId())
						.getBytes());
			}
			if (positionResult.getReviewCycleResultOption() != null) {
				dos.write(("reviewCycleResultOptionId="
						+ positionResult.getReviewCycleResultOption().getId())
						.getBytes());
			}
			if (positionResult.getReviewCycleCommentOption() != null)
				dos
						.write(("reviewCycleCommentOptionId="
								+ positionResult.getReviewCycleCommentOption()
										.getId()).getBytes());
			
			dos.write(("resultDate=" + positionResult.getResultDate())
					.getBytes());
			
			// The marker is written even when there are no attachments, so an empty or null map
			// still adds "attachments=" to the stream.
			dos.write("attachments=".getBytes());
			
			if (positionResult.getAttachments() != null) {
				Object[] keys = positionResult.getAttachments().keySet()
						.toArray();
				Arrays.sort(keys);
				for (int i = 0; i < keys.length; ++i) {
	                Attachment attach = (Attachment) positionResult.getAttachments()
							.get(((Integer) keys[i]));
					// Only attachments that already carry a digest are included, each written as
					// key, "=", digest and a newline. For example, keys 2 and 1 where only
					// attachment 1 has digest "abc" add "1=abc\n".
					if (attach.getDigest() != null) {
						dos.write(((Integer) keys[i]).toString().getBytes());
						dos.write("=".getBytes());
						dos.write(attach.getDigest().getBytes());
						dos.write("\n".getBytes());
					}
				}
			}
			
			// The value of getReviewCycleNode() enters through string concatenation, so its text
			// form is part of the digest.
			dos.write(("reviewCycleNodeId="+positionResult.getReviewCycleNode()).getBytes());
		} catch (IOException e) {
			throw new DigestCalculatorException("Hashing DocumentList = ", e);
		}
        String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}


}
