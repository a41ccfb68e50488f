/*
 * Base for digesters of released document lists and released documents: subclasses supply the two
 * hash methods, and this class does the dispatch, the tree walk and the comparison. getDigest
 * returns the one hash of the top-level object. getSignableContent walks a list and collects its
 * own digest followed by one per document into numbered DigestList text, reusing digests already
 * stored on the objects.
 */
package at.cdes.bo.sec.digest;

import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public abstract class DocumentDigestCalculator implements DigestCalculator {
	
	static Logger logger = Logger.getLogger("document digester");

	public abstract String getDocumentHash(ReleasedDocument document) throws DigestCalculatorException;
	public abstract String getDocumentListHash(ReleasedDocumentList documentList) throws DigestCalculatorException;
	
	public String getSignableContent(Object o) throws DigestCalculatorException {
		@SuppressWarnings("unchecked")
		DigestList<String> list = new DigestList();
		getSignableContentIteration(o, list);
		
		return list.toString();	
	}

	/**
	 * Preorder walk: the list's entry always comes before its documents, which follow in the
	 * iteration order of the documents map's values, so that order fixes the numbering in the
	 * output.
	 */
	public void getSignableContentIteration(Object o, DigestList<String> o2) throws DigestCalculatorException {
		if(o instanceof ReleasedDocumentList) {
			ReleasedDocumentList list = (ReleasedDocumentList) o;
			if(list.getDigest() == null) {
				o2.add(getDocumentListHash(list));
			}else{
				o2.add(list.getDigest());
			}
			Iterator<ReleasedDocument> it = list.getDocuments().values().iterator();
			while(it.hasNext()) {
				Object next = it.next();
				getSignableContentIteration(next, o2);
			}	
		}
		else if(o instanceof ReleasedDocument) {
			ReleasedDocument object = (ReleasedDocument) o;
			if(object.getDigest() == null) {
				o2.add(getDocumentHash(object));
			}else{
				o2.add(object.getDigest());
			}
		}
		else{
			throw new DigestCalculatorException("Class " + o.getClass().getName() + " is not supported in this DigestCalculation");
		}		
	}
	
	/**
	 * Returns a fresh SHA1 instance on each call from the provider registered as "BC"; if that
	 * provider is not installed, the lookup failure is wrapped.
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
		if(o instanceof ReleasedDocumentList) {
			return getDocumentListHash((ReleasedDocumentList) o);
		}
		else if(o instanceof ReleasedDocument) {
			return getDocumentHash((ReleasedDocument) o);
		}
		else{
			throw new DigestCalculatorException("Class " + o.getClass().getName() + " is not supported in this DigestCalculation");
		}
	}

	/**
	 * Compares against the default-charset bytes of the string from getDigest, not raw hash bytes,
	 * so callers must pass that string's bytes.
	 */
	public boolean validate(byte[] digest, Object o) throws DigestCalculatorException {
		byte[] newDigest = getDigest(o).getBytes();

		return MessageDigest.isEqual(newDigest, digest);
		
	}
}
