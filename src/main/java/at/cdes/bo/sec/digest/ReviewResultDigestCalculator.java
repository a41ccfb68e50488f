/*
 * Base for review-cycle position result digesters: subclasses implement getPositionResultHash, and
 * this class routes objects to it after a type check. Signable content is a one-entry list holding
 * the object's stored digest, or a freshly computed hash when none is stored. getMessageDigest
 * supplies subclasses with a new SHA1 instance from the "BC" provider. validate compares a
 * recomputed digest string with the given bytes.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

public abstract class ReviewResultDigestCalculator implements DigestCalculator {

	static Logger logger = Logger
			.getLogger(ReviewResultDigestCalculator.class);

	public ReviewResultDigestCalculator() {
		super();
	}

	public abstract String getPositionResultHash(
			ReviewCyclePositionResult positionResult)
			throws DigestCalculatorException;

	/**
	 * returns the data considered for signing as string
	 */
	@Override
	public String getSignableContent(Object o) throws DigestCalculatorException {
		DigestList<String> list = new DigestList<String>();
		getSignableContentIteration(o, list);
		return list.toString();
	}

	public void getSignableContentIteration(Object o, DigestList<String> list)
			throws DigestCalculatorException {

		// Any object that is not a ReviewCyclePositionResult raises a DigestCalculatorException
		// whose message names this calculator.
		if (o instanceof ReviewCyclePositionResult) {
			ReviewCyclePositionResult object = (ReviewCyclePositionResult) o;
			if (object.getDigest() == null) {
				list.add(getPositionResultHash(object));
			} else
				list.add(object.getDigest());
		} else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
                    + " is not supported in this DigestCalculation (ReviewResultDigestCalculator)");
		}
	}

	protected MessageDigest getMessageDigest() throws DigestCalculatorException {
		try {
			// Because each call creates a fresh instance, no hash state carries over from one
			// result to the next.
			return MessageDigest.getInstance("SHA1", "BC");
		} catch (NoSuchAlgorithmException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		} catch (NoSuchProviderException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		}
	}

	@Override
	public String getDigest(Object o) throws DigestCalculatorException {
		if (o instanceof ReviewCyclePositionResult) {
			return this
					.getPositionResultHash((ReviewCyclePositionResult) o);
		} else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
                    + " is not supported in this DigestCalculation (ReviewResultDigestCalculator)");
		}
	}

	@Override
	public boolean validate(byte[] digest, Object o)
			throws DigestCalculatorException {
		// With ReviewResultDigesterV1, a digest already stored on the result is what gets
		// compared, since its hook returns that value unchanged.
		byte[] newDigest = getDigest(o).getBytes();
		return MessageDigest.isEqual(newDigest, digest);
	}

}
