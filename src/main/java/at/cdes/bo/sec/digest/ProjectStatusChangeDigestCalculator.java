/*
 * Base for digest calculators over project status changes. Subclasses supply
 * getProjectStatusChangeHash, and this class routes signable content, digest calculation and
 * validation through it, rejecting every other input type. Hashing uses SHA1 from the BC provider.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.project.ProjectStatusChange;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;

public abstract class ProjectStatusChangeDigestCalculator implements DigestCalculator
{

	static Logger logger = Logger
			.getLogger(ProjectStatusChangeDigestCalculator.class);

	public abstract String getProjectStatusChangeHash(final ProjectStatusChange entry)
			throws DigestCalculatorException;

	@Override
	public String getSignableContent(final Object o) throws DigestCalculatorException
	{
		final DigestList<String> list = new DigestList<String>();
		getSignableContentIteration(o, list);
		return list.toString();
	}

	public void getSignableContentIteration(final Object o, final DigestList<String> list)
			throws DigestCalculatorException
	{
		// Any other type is rejected with an exception naming its class.
		if (!(o instanceof ProjectStatusChange))
			throw new DigestCalculatorException("Class " + o.getClass().getName()
					+ " is not supported in this DigestCalculation. ProjectStatusChange is required");
		final ProjectStatusChange res = (ProjectStatusChange) o;
		// An existing digest is added unchanged; otherwise the subclass computes one.
		if (res.getDigest() == null)
		{
			list.add(getProjectStatusChangeHash(res));
		} else
			list.add(res.getDigest());
	}

	protected MessageDigest getMessageDigest() throws DigestCalculatorException
	{
		MessageDigest messageDigest;
		try
		{
			// A new SHA1 instance is created per call; a missing algorithm or an unregistered BC
			// provider surfaces as DigestCalculatorException.
			messageDigest = MessageDigest.getInstance("SHA1",
					"BC");
		} catch (final NoSuchAlgorithmException e)
		{
			throw new DigestCalculatorException("Init Message Digest", e);
		} catch (final NoSuchProviderException e)
		{
			throw new DigestCalculatorException("Init Message Digest", e);
		}
		return messageDigest;
	}

	@Override
	public String getDigest(final Object o) throws DigestCalculatorException
	{
		if (o instanceof ProjectStatusChange)
		{
			// The subclass hash may return the stored digest instead of recomputing it.
			return getProjectStatusChangeHash((ProjectStatusChange) o);
		} else
			throw new DigestCalculatorException("Class " + o.getClass().getName()
					+ " is not supported in this DigestCalculation");
	}

	@Override
	public boolean validate(final byte[] digest, final Object o)
			throws DigestCalculatorException
	{
		// Compares the Base64 text's bytes with the supplied digest, so callers pass the encoded
		// text, not the raw hash bytes.
		final byte[] newDigest = getDigest(o).getBytes();
		return MessageDigest.isEqual(newDigest, digest);
	}

}
