/*
 * Describes one result that can be chosen at a review cycle position: a name, a description, an
 * int value, the document version status it maps to, flags about finishing the cell, evaluating
 * cell connections, authorization and sample control, and two cell change parts, each with a
 * format string. It links back to the position type it belongs to. All members are plain fields
 * without checks; equality and hash use the id alone.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;

/**
 * A selectable result of a review cycle position type, with the document version status it
 * leads to and the rules for the cell change.
 */
public class ReviewCycleResultOption implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	/**
	 * Primitive int, so an unset value reads as 0.
	 */
	private int value;
	/**
	 * An Integer, so null can stand apart from any status number, including 0.
	 */
	private Integer documentVersionStatus;
	private boolean finishCell;
	private boolean evaluateCellConnections;
	/**
	 * The authorizationNeeded and authorized flags are separate; neither setter changes the other.
	 */
	private boolean authorizationNeeded;
	private boolean authorized;
	private boolean sampleControlReview;
	/**
	 * Each part value is stored beside its own format string; the class does not apply or check
	 * the format.
	 */
	private String cellChangePartA;
	private String cellChangePartAFormat;
	private String cellChangePartB;
	private String cellChangePartBFormat;
	/**
	 * Back-reference to the owning type; setting it does not add this option to that type's result
	 * options map.
	 */
	private ReviewCyclePositionType reviewCyclePositionType;

	public ReviewCycleResultOption() {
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Integer getDocumentVersionStatus() {
		return documentVersionStatus;
	}

	public void setDocumentVersionStatus(Integer documentVersionStatus) {
		this.documentVersionStatus = documentVersionStatus;
	}

	public boolean isFinishCell() {
		return finishCell;
	}

	public void setFinishCell(boolean finishCell) {
		this.finishCell = finishCell;
	}

	public boolean isEvaluateCellConnections() {
		return evaluateCellConnections;
	}

	public void setEvaluateCellConnections(boolean evaluateCellConnections) {
		this.evaluateCellConnections = evaluateCellConnections;
	}

	public boolean isAuthorizationNeeded() {
		return authorizationNeeded;
	}

	public void setAuthorizationNeeded(boolean authorizationNeeded) {
		this.authorizationNeeded = authorizationNeeded;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isSampleControlReview() {
		return sampleControlReview;
	}

	public void setSampleControlReview(boolean sampleControlReview) {
		this.sampleControlReview = sampleControlReview;
	}

	public String getCellChangePartA() {
		return cellChangePartA;
	}

	public void setCellChangePartA(String cellChangePartA) {
		this.cellChangePartA = cellChangePartA;
	}

	public String getCellChangePartAFormat() {
		return cellChangePartAFormat;
	}

	public void setCellChangePartAFormat(String cellChangePartAFormat) {
		this.cellChangePartAFormat = cellChangePartAFormat;
	}

	public String getCellChangePartB() {
		return cellChangePartB;
	}

	public void setCellChangePartB(String cellChangePartB) {
		this.cellChangePartB = cellChangePartB;
	}

	public String getCellChangePartBFormat() {
		return cellChangePartBFormat;
	}

	public void setCellChangePartBFormat(String cellChangePartBFormat) {
		this.cellChangePartBFormat = cellChangePartBFormat;
	}

	public ReviewCyclePositionType getReviewCyclePositionType() {
		return reviewCyclePositionType;
	}

	public void setReviewCyclePositionType(ReviewCyclePositionType reviewCyclePositionType) {
		this.reviewCyclePositionType = reviewCyclePositionType;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 3 gives 31 * 1 + 3 = 34; two options with the same id give the same hash
		// whatever their names or flags.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of isAssignableFrom, a subclass instance compares equal to a plain option with
		// the same id.
		if (!ReviewCycleResultOption.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleResultOption other = (ReviewCycleResultOption) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
