/*
 * Persistent document version with an integer status code, a file digest with the calculator type
 * used for it, and the review cycle node instance it sits in. The is... predicates test the status
 * against single codes or fixed groups of codes. isLastDocumentVersion and isInvalidSubProject
 * navigate from the owning document, so it must be set first. Equality and hash code rest only on
 * the id.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.ArrayList;
import java.util.List;

public class DocumentVersion extends BaseDocumentVersion implements CdesDataObject
{
	static final long serialVersionUID = 1L;

	/**
	 * Status codes; the status field starts at 0, which matches none of them, so every predicate
	 * below returns false until setStatus is called.
	 */
	public static final int INREVIEW = 1;
	public static final int RELEASEDPOSITIV = 2;
	public static final int RELEASEDNEGATIV = 3;
	public static final int INVALIDATEDVERSION = 4;
	public static final int INVALIDATEDALL = 5;
	public static final int NOTINREVIEW = 6;
	public static final int DELETED = 7;
	public static final int PREREVIEWED = 8;
	public static final int ACTIVE = 9;
	public static final int ASBUILT = 10;
	public static final int NOTUPLOADED = 11;
	public static final int REPLACED = 12;
	public static final int ABORTED = 13;

	private Integer id;
	private Document document;
	private ReviewCycleNodeInstanceImpl actualReviewCycleNodeInstance;
	private String fileDigest;
	private DigestCalculatorType fileDigestDigester;
	private int status;

	public void setDocument(Document document)
	{
		this.document = document;
	}

	public Document getDocument()
	{
		return document;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * Dereferences the node instance, so it throws NullPointerException until
	 * setActualReviewCycleNodeInstance has been given a non-null value.
	 */
	public ReviewCycleNode getActualReviewCycleNode() {
		return actualReviewCycleNodeInstance.getReviewCycleNode();
	}
	
	public ReviewCycleNodeInstanceImpl getActualReviewCycleNodeInstance()
	{
		return actualReviewCycleNodeInstance;
	}

	public void setActualReviewCycleNodeInstance(ReviewCycleNodeInstanceImpl actualReviewCycleNodeInstance)
	{
		this.actualReviewCycleNodeInstance = actualReviewCycleNodeInstance;
	}

	public String getFileDigest() {
		return fileDigest;
	}

	public void setFileDigest(String fileDigest) {
		this.fileDigest = fileDigest;
	}

	public DigestCalculatorType getFileDigester() {
		return fileDigestDigester;
	}

	public void setFileDigester(DigestCalculatorType fileDigestDigester) {
		this.fileDigestDigester = fileDigestDigester;
	}

	/**
	 * Joins part A, the separator and part B with no padding: parts "01", "-" and "B" give "01-B",
	 * and a null part shows up as the text "null".
	 */
	public String getVersionPart() {
		return this.getVersionPartA()
				+ this.getVersionPartSeperator()
				+ this.getVersionPartB();
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	
	public boolean isInreview()
	{
		return status == INREVIEW;		
	}


	public boolean isReleased()
	{
		return status == RELEASEDPOSITIV;		
	}


	public boolean isInvalidated()
	{
		return status == INVALIDATEDVERSION;		
	}


	public boolean isInvalidatedAll()
	{
		return status == INVALIDATEDALL;		
	}


	public boolean isDeleted()
	{
		return status == DELETED;		
	}

	public boolean isAborted()
	{
		return status == ABORTED;		
	}


	public boolean isReplaced()
	{
		return status == REPLACED;		
	}
	
	/**
	 * Groups both invalidation codes with DELETED and ABORTED; REPLACED is not in the group.
	 */
	public boolean isInvalidatedOrDeleted()
	{
		return status == INVALIDATEDVERSION || status == INVALIDATEDALL || status == DELETED || status == ABORTED;		
	}
	
	/**
	 * The isInvalidatedOrDeleted group plus RELEASEDPOSITIV and PREREVIEWED.
	 */
	public boolean isReleasedInvalidatedOrDeleted()
	{
		return status == RELEASEDPOSITIV || status == INVALIDATEDVERSION || status == INVALIDATEDALL || status == DELETED || status == PREREVIEWED || status == ABORTED;		
	}
	
	/**
	 * Because INVALIDATEDVERSION and DELETED are included, a version can be both in action and
	 * invalidated or deleted.
	 */
	public boolean isInAction()
	{
		return status == INREVIEW || status == INVALIDATEDVERSION || status == RELEASEDNEGATIV || status == DELETED;		
	}

	public boolean isReleasedNegative()
	{
		return status == RELEASEDNEGATIV;		
	}


	/**
	 * Takes the last element in the iteration order of the document's version collection and
	 * follows one reactivated-version link if there is one. It then compares ids, so when the last
	 * version links to a reactivated version, only that reactivated version counts as last. With
	 * no versions the result is false.
	 */
	public boolean isLastDocumentVersion() {
		List<DocumentVersion> ret = new ArrayList<DocumentVersion>();
		ret.addAll(getDocument().getAllDocumentVersions());
		DocumentVersion lastVersion = ret.isEmpty() ? null : ret.get(ret.size() - 1);
		if (lastVersion != null && lastVersion.getReactivatedDocumentVersion() != null)
		{
			lastVersion = lastVersion.getReactivatedDocumentVersion();
		}
		return lastVersion != null && lastVersion.getId().equals(id);
	}

	/**
	 * Walks document, object planner, object, object list and sub project; a null at any step
	 * throws NullPointerException.
	 */
	public boolean isInvalidSubProject() {
		return getDocument().getObjectPlanner().getObject().getObjectList().getSubProject().isInvalidated();
	}
	
	/**
	 * Uses only the id, matching equals: id 5 gives 31 * 1 + 5 = 36, and a null id gives 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom admits any subclass of DocumentVersion, and two versions that both have
		// null ids count as equal.
		if (!DocumentVersion.class.isAssignableFrom(obj.getClass()))
			return false;
		DocumentVersion other = (DocumentVersion) obj;
		if (getId() == null)
		{
			if (other.getId() != null)
				return false;
		}
		else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
	
	

}
