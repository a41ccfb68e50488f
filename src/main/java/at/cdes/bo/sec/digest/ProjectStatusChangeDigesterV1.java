/*
 * Hashes a project status change from its id, old and new status and project id, one labelled line
 * each, and returns the SHA1 digest in Base64, or the digest already stored on the change.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.project.ProjectStatusChange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.DigestOutputStream;

import org.bouncycastle.util.encoders.Base64;

public class ProjectStatusChangeDigesterV1 extends ProjectStatusChangeDigestCalculator
{
	@Override
	public String getProjectStatusChangeHash(final ProjectStatusChange o)
			throws DigestCalculatorException
	{
		if (o.getDigest() != null)
			return o.getDigest();
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final DataOutputStream osd = new DataOutputStream(os);
		final DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		try
		{
			// The PrintStream encodes text as UTF-8; its constructor can throw
			// UnsupportedEncodingException, which is the IOException caught below, and println
			// ends each field with the platform line separator.
			final PrintStream stream = new PrintStream(dos, true, "UTF-8");
			stream.println("id=" + o.getId());
			stream.println("oldStatus=" + o.getOldStatus());
			stream.println("newStatus=" + o.getNewStatus());
			stream.println("project.id=" + o.getProject().getId());
			// Closing flushes all text into the digest before the digest is read below.
			stream.close();
		} catch (final IOException e)
		{
			throw new DigestCalculatorException("Hashing ReviewCycleEntry = ", e);
		}
		final String result = new String(Base64.encode(dos.getMessageDigest().digest()));
		return result;
	}
}
