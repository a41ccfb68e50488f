/*
 * Computes SHA1 digests for a released document list and a released document. Labelled field
 * values are streamed through a DigestOutputStream, and the 20-byte hash is Base64-encoded into a
 * 28-character string. Both methods first return a digest already stored on the object, so stored
 * values take precedence over the fields.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

public class DocumentDigesterV1 extends DocumentDigestCalculator {

	public String getDocumentListHash(ReleasedDocumentList documentList) throws DigestCalculatorException {
		
		if(documentList.getDigest() != null) {
			return documentList.getDigest();
		}
		
		// The DigestOutputStream passes written bytes on to the byte array, which nothing reads;
		// only the digest it updates along the way is used.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		
		try {
			// Fields are written back to back, with their labels as the only separators, as
			// platform default charset bytes. A null value is written as the text null, for
			// example "version=null".
			dos.write(("id=" + documentList.getId()).getBytes());
			dos.write(("documentListId=" + documentList.getDocumentList().getId()).getBytes());
			dos.write(("subprojectId=" + documentList.getSubProject().getId()).getBytes());
			dos.write(("version=" + documentList.getVersion()).getBytes());

			dos.write("documents".getBytes());
			if(documentList.getDocuments() != null) {
				Object[] a = documentList.getDocuments().keySet().toArray();
				// Sorting the keys, which are cast to Integer, makes the digest independent of map
				// order: keys {12, 3} are written as "3" then "12". A null map contributes only
				// the literal "documents".
				Arrays.sort(a);
				for (int i = 0; i < a.length; i++){
					dos.write(((Integer) a[i]).toString().getBytes());
				}
			}
		}
		catch(IOException e) {
			throw new DigestCalculatorException("Hashing DocumentList = ", e);
		}
	
		String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		
		return res;
	}

	public String getDocumentHash(ReleasedDocument document) throws DigestCalculatorException {
		if(document.getDigest() != null) {
			return document.getDigest();
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream osd = new DataOutputStream(os);
		DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
		
		try {
			dos.write(("id=" + document.getId()).getBytes());
			dos.write(("documentListId=" + document.getDocumentList().getId()).getBytes());
			dos.write(("name=" + document.getName()).getBytes());
			dos.write(("number=" + document.getNumber()).getBytes());
			dos.write(("scale=" + document.getScale()).getBytes());
			dos.write(("document=" + document.getDocument().getId()).getBytes());
	
		}
		catch(IOException e) {
			throw new DigestCalculatorException("Hashing Document = ", e);
		}
	
		String res = new String(Base64.encode(dos.getMessageDigest().digest()));
		
		return res;
	}
}
