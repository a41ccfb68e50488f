/*
 * Hashes a review-cycle instance release together with its whole cell, node and position tree.
 * Instance fields are written first. Then, for each cell in ascending key order, come its node
 * instances and then its free node instances, with each node followed by its positions in
 * ascending key order. All text goes through a DigestOutputStream over the parent's SHA1 digest,
 * and the final hash is Base64-encoded. A digest already stored on the instance is returned
 * without walking the tree.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.bouncycastle.util.encoders.Base64;

public class ReviewCycleInstanceDigesterV1 extends ReviewCycleInstanceDigestCalculator {

	public ReviewCycleInstanceDigesterV1() {
		super();
	}

	@Override
	public String getReviewCycleInstanceHash(ReviewCycleInstanceRelease instance)
			throws DigestCalculatorException {
		
		if (instance.getDigest() != null) {
			return instance.getDigest();
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd,
				getMessageDigest());
		String res = null;
		try {
			// Entries are joined with no separators: for example, id 4 and name "A" give
			// "id=4name=A". Every label and the write order are therefore part of the digest.
			dos.write(("id=" + instance.getId()).getBytes());
			
			dos.write(("name=" + instance.getName()).getBytes());

			dos.write(("subprojectId=" + instance.getSubProject().getId()).getBytes());
			dos.write(("version=" + instance.getReviewCycle().getId()).getBytes());
			dos.write(("version=" + instance.getReviewCycleInstance().getId()).getBytes());
			
			// An absent label still contributes the literal text "label=null", so adding or
			// removing a label changes the digest.
			dos.write(("label=" + (instance.getLabel()!=null ? instance.getLabel().getId() : "null")).getBytes());

			if (instance.getReviewCycleCellInstances() != null) {
				// Keys are copied and sorted so the hash does not depend on map iteration order:
				// keys 3, 1 and 2 are visited as 1, 2, 3. The later cast requires the keys to be
				// Integers.
				Object[] keys = instance.getReviewCycleCellInstances().keySet().toArray();
				Arrays.sort(keys);
				for (int i=0; i<keys.length; ++i) {
					ReviewCycleCellInstanceRelease cell = (ReviewCycleCellInstanceRelease) instance.getReviewCycleCellInstances().get((Integer) keys[i]);

					dos.write(("cell-id=" + cell.getId()).getBytes());
					dos.write(("cell-duration=" + cell.getDuration()).getBytes());
					dos.write(("cell-cellId=" + cell.getReviewCycleCell().getId()).getBytes());
					dos.write(("cell-cellInstanceId=" + cell.getReviewCycleCellInstance().getId()).getBytes());
					dos.write(("cell-instanceId=" + cell.getReviewCycleInstance().getId()).getBytes());
					dos.write(("cell-startCell" + cell.isStartCell()).getBytes());

					// Regular node instances come in the map's values() order, so the digest
					// repeats only while that order is stable. A null map is treated as empty by
					// using a null iterator.
					Iterator it =
						cell.getReviewCycleNodeInstances()!=null ?
							cell.getReviewCycleNodeInstances().values().iterator() : null;
					while (it!=null && it.hasNext()) {
						ReviewCycleNodeInstanceRelease node = (ReviewCycleNodeInstanceRelease)it.next();
						dos.write(("node-id=" + node.getId()).getBytes());
						dos.write(("node-duration=" + node.getDuration()).getBytes());
						dos.write(("node-cellInstanceId=" + node.getReviewCycleCellInstance().getId()).getBytes());
						dos.write(("node-nodeId=" + node.getReviewCycleNode().getId()).getBytes());
						dos.write(("node-nodeInstanceId=" + node.getReviewCycleNodeInstance().getId()).getBytes());

						// Unlike the node maps, a node's position map is read without a null
						// check, so it must exist. Its keys are sorted the same way as the cell
						// keys.
						Object[] poss = node.getReviewCyclePositions().keySet().toArray();
						Arrays.sort(poss);
						for (int k=0; k<poss.length; ++k) {
							ReviewCyclePositionReleaseImpl pos = (ReviewCyclePositionReleaseImpl) node.getReviewCyclePositions().get((Integer) poss[k]);
							dos.write(("postion-id=" + pos.getId()).getBytes());
							dos.write(("postion-projectParticipationId=" + pos.getProjectParticipation().getId()).getBytes());
							dos.write(("postion-realmId=" + pos.getRealm().getId()).getBytes());
							dos.write(("postion-reviewCycleNodeInstanceId=" + pos.getReviewCycleNodeInstance().getId()).getBytes());
						}

					}

					// Free node instances reuse the iterator variable and are hashed with exactly
					// the same labels as regular nodes. Moving a node between the two maps changes
					// the digest only through its place in the byte stream.
					it =
						cell.getFreeReviewCycleNodeInstances()!=null ?
							cell.getFreeReviewCycleNodeInstances().values().iterator() : null;
					while (it!=null && it.hasNext()) {
						ReviewCycleNodeInstanceRelease node = (ReviewCycleNodeInstanceRelease)it.next();
						dos.write(("node-id=" + node.getId()).getBytes());
						dos.write(("node-duration=" + node.getDuration()).getBytes());
						dos.write(("node-cellInstanceId=" + node.getReviewCycleCellInstance().getId()).getBytes());
						dos.write(("node-nodeId=" + node.getReviewCycleNode().getId()).getBytes());
						dos.write(("node-nodeInstanceId=" + node.getReviewCycleNodeInstance().getId()).getBytes());
						
						Object[] poss = node.getReviewCyclePositions().keySet().toArray();
						Arrays.sort(poss);
						for (int k=0; k<poss.length; ++k) {
							ReviewCyclePositionReleaseImpl pos = (ReviewCyclePositionReleaseImpl) node.getReviewCyclePositions().get((Integer) poss[k]);
							dos.write(("postion-id=" + pos.getId()).getBytes());
							dos.write(("postion-projectParticipationId=" + pos.getProjectParticipation().getId()).getBytes());
							dos.write(("postion-realmId=" + pos.getRealm().getId()).getBytes());
							dos.write(("postion-reviewCycleNodeInstanceId=" + pos.getReviewCycleNodeInstance().getId()).getBytes());
						}

					}

				}
			}
			
		} catch (IOException e) {
			throw new DigestCalculatorException(
					"Hashing ReviewCycleInstanceRelease = ", e);
		}
		
		// The hash of every byte written so far is Base64-encoded into the returned string.
		res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}

}
