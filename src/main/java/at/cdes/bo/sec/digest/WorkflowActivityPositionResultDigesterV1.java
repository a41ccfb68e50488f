/*
 * Computes a Base64 digest over a workflow activity position result, unless the object already
 * carries one, which is then returned unchanged. The fields are written as "name=value" byte
 * strings, in a fixed order and with no separators, into a DigestOutputStream that hashes with the
 * algorithm from getMessageDigest(). The final hash is Base64-encoded.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.text.DateFormat;

import org.bouncycastle.util.encoders.Base64;

public class WorkflowActivityPositionResultDigesterV1 extends WorkflowActivityPositionResultDigestCalculator {

	@Override
	public String getPositionResultHash(WorkflowActivityPositionResult o)
			throws DigestCalculatorException {
		// A stored digest short-circuits hashing, so later field changes do not alter the returned
		// value.
		if (o.getDigest()!=null)
			return o.getDigest();
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		// The bytes also pass through to the in-memory buffer, but only the accumulated digest is
		// used.
		DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());

		
		
		try 
		{
			// Labels and their order are part of the hashed input, so renaming or reordering them
			// changes every digest. A null getter value becomes the text "null" through string
			// concatenation.
			dos.write(("id="+o.getId()).getBytes());
			dos.write(("workflowId="+o.getWorkflow().getId()).getBytes());
			// A null path leaves the entry out entirely, unlike the other fields.
			if (o.getAttachmentFilePath()!=null)
				dos.write(("AttachmentFilePath="+o.getAttachmentFilePath()).getBytes());
			dos.write(("Comment="+o.getComment()).getBytes());
			dos.write(("Description="+o.getDescription()).getBytes());
			dos.write(("EntityStatus="+o.getEntityStatus()).getBytes());
			
			dos.write(("Result="+o.getResult()).getBytes());
			dos.write(("Reviewer="+o.getReviewer()).getBytes());
			dos.write(("TokenInitiator="+o.getTokenInitiator()).getBytes());
			dos.write(("TokenOwner="+o.getTokenOwner()).getBytes());
			dos.write(("WorkflowNodeName="+o.getWorkflowNodeName()).getBytes());
			// The default-locale DateFormat makes this text, and so the hash, depend on the JVM's
			// locale and time zone.
			if (o.getIssued()!=null)
				dos.write(("Issued="+
						DateFormat.getDateTimeInstance().format(o.getIssued())).getBytes());
		}
		catch (IOException e) 
		{
			throw new DigestCalculatorException("Hashing Document = ", e);
		}	

		
		
		// digest() finishes the hash and resets the MessageDigest.
		String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		return res;
	}
}
