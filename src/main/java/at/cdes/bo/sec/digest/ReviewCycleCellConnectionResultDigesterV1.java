/*
 * Hashes a review-cycle cell connection result. Labelled fields are written into a
 * DigestOutputStream backed by the parent's getMessageDigest, and the final hash is
 * Base64-encoded. A digest already stored on the result is returned as it is.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Collection;

import org.bouncycastle.util.encoders.Base64;

public class ReviewCycleCellConnectionResultDigesterV1 extends
		ReviewCycleCellConnectionResultDigestCalculator {
	
	@Override
	public String getReviewCycleEntryHash(ReviewCycleCellConnectionResult res)
			throws DigestCalculatorException {
		
		// return previously computed digest
		if (res.getDigest() != null) {
			return res.getDigest();
		}
		
		// this is the digest output stream to which we write all relevant
		// data for the digest to 
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd,
				getMessageDigest());

		try {
			// Fields follow one another with no separator: for example, id 5 followed by source
			// version 12 feeds "id=5source_document_version_id=12". Both the label text and the
			// write order are therefore part of the digest.
			dos.write(("id=" + res.getId()).getBytes());
			
			dos.write(("source_document_version_id=" + res.getSourceDocumentVersion().getId()).getBytes());
			dos.write(("destination_document_version_id=" + res.getDestinationDocumentVersion().getId()).getBytes());
			
			dos.write(("project_participant_id=" + res.getProjectParticipant().getId()).getBytes());

			dos.write(("rule=" + res.getRule()).getBytes());
			
			dos.write(("source_cell_result_id=" + res.getSourceReviewCycleCellResult().getId()).getBytes());
			dos.write(("destination_cell_result_id=" + res.getDestinationReviewCycleCellResult().getId()).getBytes());
			
			if (res.getStatements() != null) {
				// Statements are taken in the map's values() order, so the digest repeats only
				// while that order stays the same. A null map adds nothing.
				Collection<ReviewCycleCellConnectionStatementResult> stats = res.getStatements().values();
				for (ReviewCycleCellConnectionStatementResult result : stats) {
					// With id 7, comment "ok" and no result option, this writes "stat=7 com=ok
					// res=null", because string concatenation prints the null from the ternary as
					// text.
					String s = "stat=" + result.getId() + " com=" + result.getComment() + " res=" + (result.getReviewCycleResultOption()!=null ? result.getReviewCycleResultOption().getValue() : null);
					dos.write(s.getBytes());
				}
			}
			
		} catch (IOException e) {
			throw new DigestCalculatorException(
					"Hashing ReviewCycleCellConnection = ", e);
		}
		
		String result = new String(Base64.encode(dos.getMessageDigest().digest()));
		return result;
	}
}
