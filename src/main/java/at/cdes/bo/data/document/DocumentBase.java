/*
 * Keeps the plain properties common to the document classes: id, name, content, number and part,
 * scale, comment, the version flag, planner, type, and the planned start, end and duration. A
 * subclass either starts empty through the no-argument constructor or takes over every field from
 * a DocumentImpl through the copying one. Equality and hashing use only the id, and equals accepts
 * any subclass, so objects of different document classes with the same id compare equal.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.object.ObjectPlanner;

import java.util.Date;

/**
 * Plain properties shared by an editable document (DocumentImpl) and its released copy
 * (ReleasedDocument).
 */
public abstract class DocumentBase implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String content;
	private Integer number;
	private Integer part;
	private String scale;
	private String comment;
	private boolean versionSet;
	private ObjectPlanner objectPlanner;
	private DocumentType documentType;
	private Date startDate;
	private Date endDate;
	/**
	 * An Integer, so it can be null, which is distinct from a duration of 0.
	 */
	private Integer duration;

	/**
	 * Protected, so only subclasses and classes in the same package can call it.
	 */
	protected DocumentBase() {
	}

	/**
	 * Copies the plain properties of doc, including its id.
	 */
	protected DocumentBase(DocumentImpl doc) {
		// Each field is assigned straight from what doc's getter returns. A null doc throws a
		// NullPointerException here, before any field is set.
		this.id = doc.getId();
		this.name = doc.getName();
		this.content = doc.getContent();
		this.number = doc.getNumber();
		this.part = doc.getPart();
		this.scale = doc.getScale();
		this.comment = doc.getComment();
		this.versionSet = doc.isVersionSet();
		this.objectPlanner = doc.getObjectPlanner();
		this.documentType = doc.getDocumentType();
		this.startDate = doc.getStartDate();
		this.endDate = doc.getEndDate();
		this.duration = doc.getDuration();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Integer getPart() {
		return part;
	}

	public void setPart(Integer part) {
		this.part = part;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isVersionSet() {
		return versionSet;
	}

	public void setVersionSet(boolean versionSet) {
		this.versionSet = versionSet;
	}

	public ObjectPlanner getObjectPlanner() {
		return objectPlanner;
	}

	public void setObjectPlanner(ObjectPlanner objectPlanner) {
		this.objectPlanner = objectPlanner;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An id of 12 gives 31 + 12 = 43, and all documents without an id hash to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check is made against DocumentBase rather than the runtime class, so instances of
		// two different subclasses with equal ids are equal.
		if (!DocumentBase.class.isAssignableFrom(obj.getClass()))
			return false;
		final DocumentBase other = (DocumentBase) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
