/*
 * Base for digesters of released object lists, CDES objects, object planners and review cycle
 * instance releases; subclasses supply one hash method per type. getDigest returns the hash of
 * only the top-level object. getSignableContent walks from list to objects to planners in preorder
 * and collects one digest per node into numbered DigestList text. A digest already stored on a
 * node is used instead of being recomputed.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class ObjectDigestCalculator implements DigestCalculator {
	
	static Logger logger = Logger.getLogger("object digester");

	public abstract String getCDESObjectHash(ReleasedCDESObject object) throws DigestCalculatorException;
	public abstract String getObjectListHash(ReleasedObjectList objectList) throws DigestCalculatorException;
	public abstract String getObjectPlannerHash(ReleasedObjectPlanner objectPlanner) throws DigestCalculatorException;
	public abstract String getReviewCycleInstanceHash(ReviewCycleInstanceRelease instance) throws DigestCalculatorException;
	
	/**
	 * A List argument is flattened by index into one DigestList, so numbering continues across
	 * elements. For example, two objects without planners give a line "0 = ..." and a line "1 =
	 * ..." in list order.
	 */
	public String getSignableContent(Object o) throws DigestCalculatorException {
		DigestList<String> digests = new DigestList<>();
		
		if(o instanceof List) {
			List c = (List) o;
			for(int i=0;i<c.size();i++) {
				Object object = c.get(i);
				getSignableContentIteration(object, digests);
			}
		}
		else{
			getSignableContentIteration(o, digests);
		}
		return digests.toString();	
	}

	/**
	 * Worked order: a list holding one object with two planners yields four entries, 0 for the
	 * list, 1 for the object, and 2 and 3 for the planners in the planner map's iteration order. A
	 * null objects or planners map is skipped, leaving only the parent's entry. Any other type,
	 * including an unsupported element of a List argument, stops the walk with an exception.
	 */
	public void getSignableContentIteration(Object o, DigestList<String> digests) throws DigestCalculatorException {
		if(o instanceof ReleasedObjectList) {
			ReleasedObjectList objectList = (ReleasedObjectList) o;
			if(objectList.getDigest() == null) {
				digests.add(getObjectListHash(objectList));
			}else{
				digests.add(objectList.getDigest());
			}
			Iterator<ReleasedCDESObject> it = objectList.getObjects()!=null?objectList.getObjects().values().iterator():null;
			while(it != null && it.hasNext()) {
				Object next = it.next();
				getSignableContentIteration(next, digests);
			}	
		}
		else if(o instanceof ReleasedCDESObject) {
			ReleasedCDESObject object = (ReleasedCDESObject) o;
			if(object.getDigest() == null) {
				digests.add(getCDESObjectHash(object));
			}else{
				digests.add(object.getDigest());
			}
			
			Iterator<ReleasedObjectPlanner> it = object.getObjectPlanners()!=null?object.getObjectPlanners().values().iterator():null;
			while(it != null && it.hasNext()) {
				Object next = it.next();
				getSignableContentIteration(next, digests);
			}	
		}
		else if(o instanceof ReleasedObjectPlanner) {
			ReleasedObjectPlanner objectPlanner = (ReleasedObjectPlanner) o;
			if(objectPlanner.getDigest() == null) {
				digests.add(getObjectPlannerHash(objectPlanner));
			}else{
				digests.add(objectPlanner.getDigest());
			}
		}
		else if(o instanceof ReviewCycleInstanceRelease) {
			ReviewCycleInstanceRelease instance = (ReviewCycleInstanceRelease ) o;
			if(instance.getDigest() == null) {
				digests.add(getReviewCycleInstanceHash(instance));
			}else{
				digests.add(instance.getDigest());
			}
		}
		else{
			throw new DigestCalculatorException("Class " + o.getClass().getName() + " is not supported in this DigestCalculation");
		}		
	}
	
	/**
	 * Returns a new SHA1 instance on each call from the "BC" provider, with lookup failures
	 * wrapped in DigestCalculatorException.
	 */
	protected MessageDigest getMessageDigest() throws DigestCalculatorException {
		try{
			MessageDigest md = MessageDigest.getInstance("SHA1", "BC");
			return md;
		}
		catch(NoSuchAlgorithmException ex) {
			throw new DigestCalculatorException("Init Message Digest", ex);
		}
		catch(NoSuchProviderException ex) {
			throw new DigestCalculatorException("Init Message Digest", ex);
		}
	}

	public String getDigest(Object o) throws DigestCalculatorException {
		if(o instanceof ReleasedObjectList) {
			return getObjectListHash((ReleasedObjectList ) o);
		}
		else if(o instanceof ReleasedCDESObject) {
			return getCDESObjectHash((ReleasedCDESObject) o);
		}
		else if(o instanceof ReleasedObjectPlanner) {
			return getObjectPlannerHash((ReleasedObjectPlanner) o);
		}
		else if(o instanceof ReviewCycleInstanceRelease) {
			return getReviewCycleInstanceHash((ReviewCycleInstanceRelease) o);
		}
		else{
			throw new DigestCalculatorException("Class " + o.getClass().getName() + " is not supported in this DigestCalculation");
		}
	}

	/**
	 * Compares the default-charset bytes of the string returned by getDigest, so the given array
	 * must hold those string bytes rather than a raw hash.
	 */
	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException {
		byte[] newDigest = getDigest(o).getBytes();

		return MessageDigest.isEqual(newDigest, digest);		
	}
}
