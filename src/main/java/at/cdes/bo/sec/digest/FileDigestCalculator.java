/*
 * Hashes the content of a java.io.File with SHA1 and Base64-encodes the result. getSignableContent
 * reads the file, adds the one digest to a DigestList and returns that list's text. getDigest
 * returns the same text, so the digest string carries the list format: "0 = " followed by the
 * Base64 value and a newline. validate compares against the bytes of that full string.
 */
package at.cdes.bo.sec.digest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

public class FileDigestCalculator implements DigestCalculator{

	static Logger logger = Logger.getLogger("File digester");

	public String getSignableContent(Object o) throws DigestCalculatorException {
		@SuppressWarnings("unchecked")
		DigestList<String> list = new DigestList();
		getSignableContentIteration(o, list);
		
		return list.toString();	
	}

	public void getSignableContentIteration(Object o, DigestList<String> o2) throws DigestCalculatorException {
		if(o instanceof File) {
			File f = (File) o;
		
			try {
				FileInputStream fis = new FileInputStream(f);
				try {
				
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				DataOutputStream osd = new DataOutputStream(os);		
				DigestOutputStream dos = new DigestOutputStream(osd, getMessageDigest());
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 only at end of file, so the loop feeds every chunk of up to 1024
				// bytes to the digest in file order.
				while((length = fis.read(buffer)) >= 0){
					dos.write(buffer, 0, length);
				}
				// The digest is taken before the stream is closed, and the FileInputStream is
				// closed in the finally block even if reading fails.
				String res = new String(Base64.encode(dos.getMessageDigest().digest()));
				dos.close();
				o2.add(res);	
				} finally {
					fis.close();
				}
			}
			catch(IOException e) {
				// A missing or unreadable file arrives here as FileNotFoundException or another
				// IOException and is wrapped with the file name.
				throw new DigestCalculatorException("Error hashing file = " + f.getName(), e);
			}	
		}
		else{
			throw new DigestCalculatorException("Class " + o.getClass().getName() + " is not supported in this DigestCalculation. java.io.File is required");
		}		
	}
	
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
		return getSignableContent(o);
	}

	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException {
		byte[] newDigest = getDigest(o).getBytes();

		return MessageDigest.isEqual(newDigest, digest);
		
	}
}
