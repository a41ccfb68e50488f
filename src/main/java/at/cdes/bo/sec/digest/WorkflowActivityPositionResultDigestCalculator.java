/*
 * Base for workflow activity position result digesters: subclasses implement
 * getPositionResultHash, and this class type-checks input before calling it. getDigest calls the
 * hook directly, and validate goes through getDigest. getSignableContent puts a stored digest into
 * a one-entry list and computes a hash only when none is stored. getMessageDigest gives subclasses
 * a new SHA1 instance from the "BC" provider.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

public abstract class WorkflowActivityPositionResultDigestCalculator implements DigestCalculator {

	static Logger logger = Logger.getLogger(WorkflowActivityPositionResultDigestCalculator.class);
	
	public abstract String getPositionResultHash(WorkflowActivityPositionResult positionResult) throws DigestCalculatorException; 
	
	@Override
	public String getDigest(Object o) throws DigestCalculatorException {
		if (o instanceof WorkflowActivityPositionResult) {
			return getPositionResultHash( (WorkflowActivityPositionResult)o);
		}
		else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
                    + " is not supported in this DigestCalculation (WorkflowActivityPositionResultDigestCalculator)");
		}
	}

	@Override
	public boolean validate(byte[] digest, Object o)
			throws DigestCalculatorException {
		// The bytes of the hook's string result are compared with the given array. The caller must
		// therefore pass the bytes of that same string form, not raw hash bytes.
		byte[] newDigest = getDigest(o).getBytes();
		return MessageDigest.isEqual(newDigest, digest);
	}

	protected MessageDigest getMessageDigest() throws DigestCalculatorException {
		try {
			// Failure to find the algorithm or the "BC" provider is reported as
			// DigestCalculatorException.
			return MessageDigest.getInstance("SHA1", "BC");
		} catch (NoSuchAlgorithmException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		} catch (NoSuchProviderException e) {
			throw new DigestCalculatorException("Init Message Digest", e);
		}
	}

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

		// Any other class raises a DigestCalculatorException naming this calculator.
		if (o instanceof WorkflowActivityPositionResult) {
			WorkflowActivityPositionResult object = (WorkflowActivityPositionResult) o;
			if (object.getDigest() == null) {
				list.add(getPositionResultHash(object));
			} else
				list.add(object.getDigest());
		} else {
			throw new DigestCalculatorException("Class " + o.getClass().getName()
                    + " is not supported in this DigestCalculation (WorkflowActivityPositionResultDigestCalculator)");
		}
	}

}
