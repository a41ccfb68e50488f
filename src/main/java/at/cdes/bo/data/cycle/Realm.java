/*
 * Describes one realm: code, name, description, label settings (text, field sequence, signature
 * flag), a redlining colour, validity dates, and its position type and optional project. Besides
 * plain accessors it offers a copy constructor that puts the field values of another realm into a
 * new instance without an id. Equality and hashing depend only on the id.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.Project;

import java.util.Date;

/**
 * A realm (area of responsibility) of a review cycle position type. Templates have no project;
 * project realms are copied from them with the copy constructor.
 */
public class Realm implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String code;
	private String name;
	private String description;
	private String labelText;
	/**
	 * Boxed Integer, so an unset sequence is null, not 0.
	 */
	private Integer labelTextFieldSeq;
	private String redliningColor;
	/**
	 * Primitive boolean, so a new realm starts with false.
	 */
	private boolean signatureOnLabel;
	private Project project;
	private ReviewCyclePositionType reviewCyclePositionType;
	private Date validFromDate;
	private Date validToDate;

	public Realm() {
	}

	/**
	 * Copies every property but the id, so a template can be cloned for a project.
	 */
	public Realm(Realm realm) {
		// A null argument fails here with a NullPointerException. The id stays null, so while the
		// source has an id the copy does not equal it, and the copy equals any other realm still
		// without one.
		this.code = realm.getCode();
		this.name = realm.getName();
		this.description = realm.getDescription();
		this.labelText = realm.getLabelText();
		this.labelTextFieldSeq = realm.getLabelTextFieldSeq();
		this.redliningColor = realm.getRedliningColor();
		this.signatureOnLabel = realm.isSignatureOnLabel();
		// Project, position type and the two Dates are shared with the source, not duplicated; the
		// copy keeps the source's project until a different one is set on it.
		this.project = realm.getProject();
		this.reviewCyclePositionType = realm.getReviewCyclePositionType();
		this.validFromDate = realm.getValidFromDate();
		this.validToDate = realm.getValidToDate();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public Integer getLabelTextFieldSeq() {
		return labelTextFieldSeq;
	}

	public void setLabelTextFieldSeq(Integer labelTextFieldSeq) {
		this.labelTextFieldSeq = labelTextFieldSeq;
	}

	public String getRedliningColor() {
		return redliningColor;
	}

	public void setRedliningColor(String redliningColor) {
		this.redliningColor = redliningColor;
	}

	public boolean isSignatureOnLabel() {
		return signatureOnLabel;
	}

	public void setSignatureOnLabel(boolean signatureOnLabel) {
		this.signatureOnLabel = signatureOnLabel;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public ReviewCyclePositionType getReviewCyclePositionType() {
		return reviewCyclePositionType;
	}

	public void setReviewCyclePositionType(ReviewCyclePositionType reviewCyclePositionType) {
		this.reviewCyclePositionType = reviewCyclePositionType;
	}

	public Date getValidFromDate() {
		return validFromDate;
	}

	public void setValidFromDate(Date validFromDate) {
		this.validFromDate = validFromDate;
	}

	public Date getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(Date validToDate) {
		this.validToDate = validToDate;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 3 gives 34; a realm built by the copy constructor, having no id, gives 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclasses pass this test too, so equality between a Realm and a subclass depends only
		// on the id.
		if (!Realm.class.isAssignableFrom(obj.getClass()))
			return false;
		final Realm other = (Realm) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
