/*
 * Hashes a review-cycle entry result by writing labelled fields into a digest stream over the
 * parent's SHA1 digest and Base64-encoding the hash. A digest already stored on the result
 * short-circuits the work.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;

import org.bouncycastle.util.encoders.Base64;

public class ReviewCycleEntryResultDigesterV1 extends
		ReviewCycleEntryResultDigestCalculator {

	public ReviewCycleEntryResultDigesterV1() {
		super();
	}

	@Override
	public String getReviewCycleEntryHash(ReviewCycleEntryResult res)
			throws DigestCalculatorException {
		
		if (res.getDigest() != null) {
			return res.getDigest();
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd,
				getMessageDigest());

		try {
			dos.write(("id=" + res.getId()).getBytes());
			
			// The source planner is optional and is left out when null. The destination planner,
			// participant and document version are read without a check, so they must be present.
			if (res.getSourceObjectPlanner() != null)
				dos.write(("source_object_planner_id=" + res.getSourceObjectPlanner().getId()).getBytes());
			dos.write(("destination_object_planner_id=" + res.getDestinationObjectPlanner().getId()).getBytes());
			
			dos.write(("project_participant_id=" + res.getProjectParticipant().getId()).getBytes());

			// The date enters through its toString form, so its text format is part of the digest.
			dos.write(("result_date=" + res.getResultDate()).getBytes());
			
			dos.write(("document_version_id=" + res.getDocumentVersion().getId()).getBytes());
			
		} catch (IOException e) {
			throw new DigestCalculatorException(
					"Hashing ReviewCycleEntry = ", e);
		}
		
		String result = new String(Base64.encode(dos.getMessageDigest().digest()));
		return result;
	}

}
