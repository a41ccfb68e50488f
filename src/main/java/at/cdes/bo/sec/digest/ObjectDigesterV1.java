/*
 * Computes Base64-encoded message digests for released object lists, released objects, object
 * planners and review cycle instances by streaming labelled field values through a
 * DigestOutputStream. Each method first returns the digest already stored on the entity, if there
 * is one. Otherwise it writes fields in a fixed order with no separators, so any change to field
 * order, labels or values changes the result. Where Integer map keys are sorted before writing,
 * the digest does not depend on the map's iteration order. The digest algorithm comes from the
 * inherited getMessageDigest.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.util.encoders.Base64;

public class ObjectDigesterV1 extends ObjectDigestCalculator
{

	@Override
	public String getObjectListHash(final ReleasedObjectList objectList) throws DigestCalculatorException
	{
		// A stored digest wins: the list is not rehashed, so changes made after the digest was set
		// do not affect the returned value.
		if (objectList.getDigest() != null)
		{
			return objectList.getDigest();
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		// Bytes written to dos update the digest first and then pass on to the in-memory buffer;
		// only the digest is read afterwards.
		final DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		try
		{
			// Each label=value pair is written directly after the previous one with no delimiter;
			// values come from string concatenation, so a null field is hashed as the text null.
			dos.write(("id=" + objectList.getId()).getBytes());
			dos.write(("objectListId=" + objectList.getObjectList().getId()).getBytes());
			dos.write(("subprojectId=" + objectList.getSubProject().getId()).getBytes());
			dos.write(("version=" + objectList.getVersion()).getBytes());
			// The marker is written even when the object map is null, so a null map and an empty
			// map produce the same digest.
			dos.write(("objects").getBytes());
			if (objectList.getObjects() != null)
			{
				final Object[] a = objectList.getObjects().keySet().toArray();
				// Sorting the keys removes the dependence on map order: for keys 7, 2, 5 the bytes
				// written after the marker are 2, 5, 7, giving objects257; each key must be an
				// Integer or the cast below fails.
				Arrays.sort(a);
				for (int i = 0; i < a.length; i++)
					dos.write(((Integer) a[i]).toString().getBytes());

			}
		} catch (final IOException e)
		{
			// Stream failures are wrapped so callers only handle DigestCalculatorException.
			throw new DigestCalculatorException("Hashing ObjectList = ", e);
		}

		// digest() completes the hash and resets the MessageDigest; the raw bytes are
		// Base64-encoded into the returned text.
		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}


	/*
	 * # (non-Javadoc)
	 * @see at.cdes.bo.sec.digest.ObjectDigestCalculator#getCDESObjectHash(at.cdes
	 * .bo.data.object.ReleasedCDESObject)
	 */
	@Override
	public String getCDESObjectHash(final ReleasedCDESObject object) throws DigestCalculatorException
	{
		// As for object lists, a digest already stored on the object is returned without
		// rehashing.
		if (object.getDigest() != null)
		{
			return object.getDigest();
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		final DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		try
		{
			// Fields are written in this exact sequence; reordering or relabelling any write
			// changes every object digest.
			dos.write(("id=" + object.getId()).getBytes());
			dos.write(("objectListId=" + object.getObjectList().getId()).getBytes());
			dos.write(("code=" + object.getCode()).getBytes());
			dos.write(("name=" + object.getName()).getBytes());
			dos.write(("comment=" + object.getComment()).getBytes());
			dos.write(("stretchKmFrom=" + object.getStretchKmFrom()).getBytes());
			dos.write(("stretchKmTo=" + object.getStretchKmTo()).getBytes());
			dos.write(("version=" + object.getObject().getId()).getBytes());
			dos.write(("version=" + object.getCode()).getBytes());
			dos.write(("objects").getBytes());
		} catch (final IOException e)
		{
			throw new DigestCalculatorException("Hashing Object = ", e);
		}

		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}


	@Override
	public String getObjectPlannerHash(final ReleasedObjectPlanner objectPlanner) throws DigestCalculatorException
	{
		// A stored planner digest is returned unchanged.
		if (objectPlanner.getDigest() != null)
		{
			return objectPlanner.getDigest();
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		final DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		try
		{
			dos.write(("id=" + objectPlanner.getId()).getBytes());
			dos.write(("objectId=" + objectPlanner.getObject().getId()).getBytes());
			dos.write(("objectPlannerId=" + objectPlanner.getObjectPlanner().getId()).getBytes());
			dos.write(("code=" + objectPlanner.getCode()).getBytes());
			dos.write(("area=" + objectPlanner.getArea()).getBytes());
			// Optional references are written only when present, so a missing review cycle
			// instance or planner leaves out its whole label instead of hashing null.
			if (objectPlanner.getReviewCycleInstance() != null)
				dos.write(("reviewCycleInstanceId=" + objectPlanner.getReviewCycleInstance().getId()).getBytes());
			if (objectPlanner.getPlanner() != null)
				dos.write(("plannerId=" + objectPlanner.getPlanner().getId()).getBytes());
			if (objectPlanner.getPositions() != null)
			{
				// Positions are written in the order values() returns them; position 4 with
				// participation 9 and role 2 contributes position4=9 2.
				final Collection<ObjectPlannerPosition> positions = objectPlanner.getPositions().values();
				for (final ObjectPlannerPosition position : positions)
				{
					dos.write(("position" + position.getId() + "="
							+ position.getProjectParticipation().getId() + " "
							+ position.getRole().getId()).getBytes());
				}
			}
		} catch (final IOException e)
		{
			throw new DigestCalculatorException("Hashing Object = ", e);
		}

		final String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}

	/* (non-Javadoc)
	 * @see at.cdes.bo.sec.digest.ObjectDigestCalculator#getReviewCycleInstanceHash(at.cdes.bo.data.cycle.ReviewCycleInstanceRelease)
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public String getReviewCycleInstanceHash( ReviewCycleInstanceRelease instance)
			throws DigestCalculatorException
			{
		// A stored instance digest short-circuits the whole traversal.
		if (instance.getDigest()!=null)
			return instance.getDigest();
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream( os );
		final DigestOutputStream dos = new DigestOutputStream( osd, getMessageDigest());
		try {
			dos.write(("id="+instance.getId()).getBytes());
			dos.write(("name="+instance.getName()).getBytes());
			dos.write(("subprojectId="+instance.getSubProject().getId()).getBytes());
			dos.write(("subProjectId="+instance.getReviewCycle().getId()).getBytes());
			dos.write(("reviewCycleInstanceId="+instance.getReviewCycleInstance().getId()).getBytes());
			dos.write(("objectListId="+instance.getObjectList().getId()).getBytes());
			// Cells are taken in ascending key order; for each cell its nodes follow, and for each
			// node its positions in ascending key order, producing one nested, depth-first byte
			// sequence.
			if (instance.getReviewCycleCellInstances()!=null){
				Object[] a=instance.getReviewCycleCellInstances().keySet().toArray();
				Arrays.sort(a);
				for( int i = 0 ; i < a.length ; i++ )
				{
					// Each sorted key is looked up again in the same map, and the value is cast to
					// the cell release type.
					ReviewCycleCellInstanceRelease cell = (ReviewCycleCellInstanceRelease) instance.getReviewCycleCellInstances().get((Integer) a[i]);
					dos.write(("cell-id="+cell.getId()).getBytes());
					dos.write(("cell-duration="+cell.getDuration()).getBytes());
					dos.write(("cell-cellId="+cell.getReviewCycleCell().getId()).getBytes());
					dos.write(("cell-cellInstanceId="+cell.getReviewCycleCellInstance().getId()).getBytes());
					dos.write(("cell-instanceId="+cell.getReviewCycleInstance().getId()).getBytes());
					dos.write(("cell-startCell"+cell.isStartCell()).getBytes());
					// A null node map yields a null iterator, so the loop is skipped and the cell
					// contributes only its own fields; nodes come in values() order.
					Iterator it=cell.getReviewCycleNodeInstances()!=null?cell.getReviewCycleNodeInstances().values().iterator():null;
					while (it!=null&&it.hasNext()){
						ReviewCycleNodeInstanceRelease node=(ReviewCycleNodeInstanceRelease) it.next();
						dos.write(("node-id="+node.getId()).getBytes());
						dos.write(("node-duration="+node.getDuration()).getBytes());
						dos.write(("node-cellInstanceId="+node.getReviewCycleCellInstance().getId()).getBytes());
						dos.write(("node-nodeId="+node.getReviewCycleNode().getId()).getBytes());
						dos.write(("node-nodeInstanceId="+node.getReviewCycleNodeInstance().getId()).getBytes());
						// The position map is dereferenced without a null check, so every node
						// reaching this point needs one; its Integer keys are sorted like the cell
						// keys.
						Object[] poss=node.getReviewCyclePositions().keySet().toArray();
						Arrays.sort(poss);
						for( int k = 0 ; k < poss.length ; k++ ){
							ReviewCyclePositionReleaseImpl pos=(ReviewCyclePositionReleaseImpl) node.getReviewCyclePositions().get((Integer) poss[k]);
							dos.write(("postion-id="+pos.getId()).getBytes());
							dos.write(("postion-projectParticipationId="+pos.getProjectParticipation().getId()).getBytes());
							dos.write(("postion-realmId="+pos.getRealm().getId()).getBytes());
							dos.write(("postion-reviewCycleNodeInstanceId="+pos.getReviewCycleNodeInstance().getId()).getBytes());
						}
					}
				}
			}
		} catch (final IOException e){
			// IOException from any nested write aborts the whole digest and is rethrown wrapped.
			throw new DigestCalculatorException("Hashing ReviewCycleInstanceRelease = ",e);
		}

		final String res = new String(Base64.encode(
				dos.getMessageDigest().digest() ));
		return res;
			}


}
