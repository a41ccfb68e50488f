/*
 * Stores the settings of a review cycle entry condition at a cell: a rule with a description, two
 * parts (A and B) each with its own rule, format and user-interaction flag, a default-start-cell
 * flag, the position type used for the entry statement and a document version status. Nothing is
 * evaluated here; every member is a stored value, and equality and hash use the id alone.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.cycle.ReviewCyclePositionType;

/**
 * Condition under which a document version may enter a review cycle at a cell.
 */
public class ReviewCycleEntryConditionImpl implements ReviewCycleEntryCondition {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String rule;
	private String description;
	/**
	 * Part A and part B each have a rule, a format and an interaction flag, set independently; no
	 * setter changes the other part.
	 */
	private String partARule;
	private String partAFormat;
	/**
	 * Primitive, so interaction is disallowed (false) until set.
	 */
	private boolean partAUserInteractionAllowed;
	private String partBRule;
	private String partBFormat;
	private boolean partBUserInteractionAllowed;
	/**
	 * Defaults to false; the class does not stop several conditions from being marked as default.
	 */
	private boolean defaultStartCell;
	/**
	 * Points to a ReviewCyclePositionType, which carries its own result options map.
	 */
	private ReviewCyclePositionType entryStatementPositionType;
	/**
	 * An Integer, so null means no status is set, distinct from status 0.
	 */
	private Integer documentVersionStatus;

	public ReviewCycleEntryConditionImpl() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPartARule() {
		return partARule;
	}

	public void setPartARule(String partARule) {
		this.partARule = partARule;
	}

	public String getPartAFormat() {
		return partAFormat;
	}

	public void setPartAFormat(String partAFormat) {
		this.partAFormat = partAFormat;
	}

	public boolean isPartAUserInteractionAllowed() {
		return partAUserInteractionAllowed;
	}

	public void setPartAUserInteractionAllowed(boolean partAUserInteractionAllowed) {
		this.partAUserInteractionAllowed = partAUserInteractionAllowed;
	}

	public String getPartBRule() {
		return partBRule;
	}

	public void setPartBRule(String partBRule) {
		this.partBRule = partBRule;
	}

	public String getPartBFormat() {
		return partBFormat;
	}

	public void setPartBFormat(String partBFormat) {
		this.partBFormat = partBFormat;
	}

	public boolean isPartBUserInteractionAllowed() {
		return partBUserInteractionAllowed;
	}

	public void setPartBUserInteractionAllowed(boolean partBUserInteractionAllowed) {
		this.partBUserInteractionAllowed = partBUserInteractionAllowed;
	}

	public boolean isDefaultStartCell() {
		return defaultStartCell;
	}

	public void setDefaultStartCell(boolean defaultStartCell) {
		this.defaultStartCell = defaultStartCell;
	}

	public ReviewCyclePositionType getEntryStatementPositionType() {
		return entryStatementPositionType;
	}

	public void setEntryStatementPositionType(ReviewCyclePositionType entryStatementPositionType) {
		this.entryStatementPositionType = entryStatementPositionType;
	}

	public Integer getDocumentVersionStatus() {
		return documentVersionStatus;
	}

	public void setDocumentVersionStatus(Integer documentVersionStatus) {
		this.documentVersionStatus = documentVersionStatus;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: id 12 gives 31 + 12 = 43.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Subclass instances with the same id compare equal; other classes never do.
		if (!ReviewCycleEntryConditionImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleEntryConditionImpl other = (ReviewCycleEntryConditionImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
