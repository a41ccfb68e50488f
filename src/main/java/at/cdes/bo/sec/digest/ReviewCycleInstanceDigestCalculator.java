/*
 * Base for review-cycle instance release digesters: subclasses supply getReviewCycleInstanceHash,
 * and this class adds type checks, SHA1 setup and validation. Signable content for an instance is
 * its stored digest, or a fresh hash when none is stored, followed by a walk over its cells sorted
 * by position. Cells are accepted but add no entry, so the list holds one string per instance.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class ReviewCycleInstanceDigestCalculator implements
		DigestCalculator {
	
  static Logger logger=Logger.getLogger("document digester");		
	
	public abstract String getReviewCycleInstanceHash(ReviewCycleInstanceRelease instance) throws DigestCalculatorException;

	/**
	 * returns the data considered for signing as string
	 */
	@Override
	public String getSignableContent(Object o) throws DigestCalculatorException {
		DigestList<String> list = new DigestList<String>();
		getSignableContentIteration(o, list);
		return list.toString();
	}
	
    public void getSignableContentIteration(Object o, DigestList<String> list) throws DigestCalculatorException {
    	if (o instanceof ReviewCycleInstanceRelease) {
    		ReviewCycleInstanceRelease object = (ReviewCycleInstanceRelease)o;
    		if (object.getDigest() == null) {
    			list.add(getReviewCycleInstanceHash(object));
    		} else
    			list.add(object.getDigest());
    		// Each cell goes back through getSignableContentIteration. An element that is neither
    		// a cell release nor an instance release raises DigestCalculatorException.
    		Iterator it = object.getReviewCycleCellInstancesSortedByPosition().iterator();
    		while (it.hasNext()) {
    			getSignableContentIteration(it.next(), list);
    		}
    	} else if (!(o instanceof ReviewCycleCellInstanceRelease)) { // a cell adds nothing: the instance's hash covers it
    		throw new DigestCalculatorException("Class " + o.getClass().getName()
            + " is not supported in this DigestCalculation");
    	}
    }

	protected MessageDigest getMessageDigest() throws DigestCalculatorException {
		try {
			// Returns a new SHA1 digest from the "BC" provider on each call. A missing provider or
			// algorithm surfaces as DigestCalculatorException.
			return MessageDigest.getInstance("SHA1", "BC");
		} catch (NoSuchAlgorithmException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		} catch (NoSuchProviderException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		}
	}
	
	@Override
	public String getDigest(Object o) throws DigestCalculatorException {
		if (o instanceof ReviewCycleInstanceRelease) {
			return this.getReviewCycleInstanceHash((ReviewCycleInstanceRelease)o);
		} else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
            + " is not supported in this DigestCalculation");
		}
	}

	@Override
	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException {
		// The recomputed digest string is compared byte for byte with the given array through
		// MessageDigest.isEqual.
		byte[] newDigest = getDigest(o).getBytes();
		return MessageDigest.isEqual(newDigest, digest);
	}

}
