/*
 * Wraps a DocumentImpl and links it to a ReleasedDocumentList, adding a digest with its calculator
 * type, a date-changed flag and a modification code. Reads of versions, references and date
 * history are passed on to the wrapped document, and the matching setters do nothing, so that data
 * always comes from the wrapped document. The no-argument constructor leaves the wrapped document
 * null, so these delegating getters throw until setDocument is called.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReleasedDocument extends DocumentBase implements Serializable, Document, HashedObject
{
	static final long serialVersionUID = 1L;

	private DocumentImpl document;
	private ReleasedDocumentList documentList;
	private String digest;
	private DigestCalculatorType digestCalculatorType;
	private boolean dateChanged;

	/**
	 * One of NOTMODIFIED, NEW, DATEMODIFIED or CONTENTMODIFIED; it starts at 0, which is
	 * NOTMODIFIED.
	 */
	private int modified;

	public static final int NOTMODIFIED = 0;
	public static final int NEW = 1;
	public static final int DATEMODIFIED = 2;
	public static final int CONTENTMODIFIED = 3;

	public int getModified()
	{
		return modified;
	}

	public void setModified(int modified)
	{
		this.modified = modified;
	}

	public ReleasedDocument()
	{

	}

	public ReleasedDocument(DocumentImpl doc)
	{
		super(doc);
		this.document = doc;
	}

	/**
	 * Copies the wrapped document and list by reference, along with the digest, calculator type
	 * and date flag; modified is not copied, so the copy starts as NOTMODIFIED.
	 */
	public ReleasedDocument(ReleasedDocument reldoc)
	{
		super(reldoc.getDocument());
		this.document = reldoc.getDocument();
		this.documentList = reldoc.getDocumentList();
		this.digest = reldoc.getDigest();
		this.digestCalculatorType = reldoc.getDigestCalculatorType();
		this.dateChanged = reldoc.isDateChanged();
	}

	public DocumentImpl getDocument()
	{
		return document;
	}

	public void setDocument(DocumentImpl document)
	{
		this.document = document;
	}

	public void setDocumentList(ReleasedDocumentList documentList)
	{
		this.documentList = documentList;
	}

	public Map<Integer, DocumentVersion> getDocumentVersions()
	{
		return getDocument().getDocumentVersions();
	}

	/**
	 * Ignores its argument; versions are always read from the wrapped document.
	 */
	public void setDocumentVersions(Map<Integer, DocumentVersion> documentVersions)
	{
	}

	public void setDigest(String hash)
	{
		digest = hash;
	}

	public String getDigest()
	{
		return digest;
	}

	public DigestCalculatorType getDigestCalculatorType()
	{
		return digestCalculatorType;
	}

	public void setDigestCalculatorType(DigestCalculatorType calc)
	{
		digestCalculatorType = calc;
	}

	public DocumentVersion getLastDocumentVersion()
	{
		return document.getLastDocumentVersion();
	}

	public DocumentVersion getFirstDocumentVersion()
	{
		return document.getFirstDocumentVersion();
	}

	public boolean isDateChanged()
	{
		return dateChanged;
	}

	public void setDateChanged(boolean dateChanged)
	{
		this.dateChanged = dateChanged;
	}

	public Map<Integer, DocumentRef> getDocumentRefs()
	{
		return document.getDocumentRefs();
	}

	public void setDocumentRefs(Map<Integer, DocumentRef> documentRefs)
	{
	}

	public Map getDateHistory()
	{
		return document.getDateHistory();
	}

	public void setDateHistory(Map dateHistory)
	{
	}

	public ReleasedDocumentList getDocumentList()
	{
		return documentList;
	}

	public List<DocumentVersion> getDocumentVersionsSortedByVersion()
	{
		return document.getDocumentVersionsSortedByVersion();
	}

	public Collection<DocumentVersion> getAllDocumentVersions()
	{
		return document.getAllDocumentVersions();
	}
}
