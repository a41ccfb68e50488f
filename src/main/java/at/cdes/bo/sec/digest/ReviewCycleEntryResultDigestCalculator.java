/*
 * Base for review-cycle entry result digesters: it checks the object's type and hands hashing to
 * the abstract getReviewCycleEntryHash. getDigest calls that hook directly. The signable-content
 * path instead uses a digest already on the object and hashes only when none exists.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

public abstract class ReviewCycleEntryResultDigestCalculator implements DigestCalculator {
    static Logger logger=Logger.getLogger("ReviewCycleEntryResult digester");		
	
    public ReviewCycleEntryResultDigestCalculator() {
	super();    			
    }
    
	public abstract String getReviewCycleEntryHash(ReviewCycleEntryResult res) throws DigestCalculatorException;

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
    	
    	// Only the concrete ReviewCycleEntryResultImpl is accepted here, even though the hook
    	// takes the wider ReviewCycleEntryResult type. Any other class raises
    	// DigestCalculatorException.
    	if (o instanceof ReviewCycleEntryResultImpl) {
    		ReviewCycleEntryResultImpl res = (ReviewCycleEntryResultImpl)o;
    		if (res.getDigest() == null) {
    			list.add(getReviewCycleEntryHash(res));
    		} else {
    			list.add(res.getDigest());
    		}
    	} else {
    		throw new DigestCalculatorException("Class " + o.getClass().getName()
    				+ " is not supported in this DigestCalculation. ReviewCycleEntryResultImpl is required");
    	}
    }

	protected MessageDigest getMessageDigest() throws DigestCalculatorException {

		try {
			// A new SHA1 instance from the "BC" provider is returned on each call, so every hash
			// starts from an empty state. If that provider is not registered,
			// NoSuchProviderException is wrapped in DigestCalculatorException.
			return MessageDigest.getInstance("SHA1", "BC");
		} catch (NoSuchAlgorithmException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		} catch (NoSuchProviderException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		}
	}
	
	@Override
	public String getDigest(Object o) throws DigestCalculatorException {
		if (o instanceof ReviewCycleEntryResultImpl) {
			return getReviewCycleEntryHash((ReviewCycleEntryResultImpl)o);
		} else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
            + " is not supported in this DigestCalculation");
		}
	}

	@Override
	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException {
		// The digest is a string, so its bytes are compared with the given array. With
		// ReviewCycleEntryResultDigesterV1, a digest already stored on the object is returned by
		// the hook rather than recomputed, so that stored value is what gets compared.
		byte[] newDigest = getDigest(o).getBytes();
		return MessageDigest.isEqual(newDigest, digest);
	}

}
