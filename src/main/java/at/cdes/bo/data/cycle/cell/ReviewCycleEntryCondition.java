package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;

/** Holds the entry condition for a ReviewCycleCell. */
public interface ReviewCycleEntryCondition extends CdesDataObject {

	/** Gets the entry rule for the first part of the statement.*/
	public String getPartARule();
	
	/** Sets the entry rule for the first part of the statement.*/
	public void setPartARule(String partARule);
	
	/** Gets the format for the first part of the statement.*/
	public String getPartAFormat();

	/** Sets the format for the first part of the statement.*/
	public void setPartAFormat(String partAFormat);

	/** Sets the format for the second part of the statement.*/
	public void setPartBFormat(String partBFormat);
	
	/** Gets the format for the second part of the statement.*/
	public String getPartBFormat();

	/**
	 * if "true" then the user can add free text to present the entryStatementContent within the first part
	 * of the statement (partA).
	 */
	public boolean isPartAUserInteractionAllowed();
	
	/**
	 * Sets whether the user may add free text to present the entryStatementContent within the
	 * first part of the statement (partA). The value is read back through
	 * isPartAUserInteractionAllowed.
	 */
	public void setPartAUserInteractionAllowed(boolean partAUserInteractionAllowed);

	/** Gets the rule for the second part of the statement.*/
	public String getPartBRule();
	
	/** Sets the rule for the second part of the statement.*/
	public void setPartBRule(String partBRule);

	/** if "true" then the user can add free text to present the entryStatementContent within the second part
	 * of the statement (partB).
	 */
	public boolean isPartBUserInteractionAllowed();
	
	/**
	 * Sets whether the user may add free text to present the entryStatementContent within the
	 * second part of the statement (partB). The value is read back through
	 * isPartBUserInteractionAllowed and is independent of the partA setting.
	 */
	public void setPartBUserInteractionAllowed(boolean partBUserInteractionAllowed);
	
	/**
	 * Gets the entry rule.
	 */
	public String getRule();
	
	/**
	 * Sets the entry rule.
	 */
	public void setRule(String rule);

	/**
	 * Gets the description which should describe the entry condition (the rule).
	 * @return Returns the description.
	 */
	public String getDescription();

	/**
	 * Sets the description which should describe the entry condition (the rule).
	 * @param description The description to set.
	 */
	public void setDescription(String description);

	/**
	 * Returns true if this review cycle entry condition defines the default 
	 * start cell of the review cycle.
	 * @return The defaultStartCell.
	 */
	public boolean isDefaultStartCell();

	/**
	 * Sets the defaultStartCell.
	 * @param defaultStartCell The defaultStartCell to set.
	 */
	public void setDefaultStartCell(boolean defaultStartCell);
	
	/**
	 * States which position type (InFirstPosition, InLastPosition etc.) a document must be in
	 * that a statement is allowed for this ReviewCycleCell.
	 * @return The entryStatementPositionType.
	 */
	public ReviewCyclePositionType getEntryStatementPositionType();

	/**
	 * Sets the entryStatementPositionType.
	 * @param entryStatementPositionType The entryStatementPositionType to set.
	 */
	public void setEntryStatementPositionType(
			ReviewCyclePositionType entryStatementPositionType);
	
	/**
	 * Gets the document version status.
	 * @return The documentVersionStatus.
	 */
	public Integer getDocumentVersionStatus();

	/**
	 * Sets the document version status.
	 * @param documentVersionStatus The documentVersionStatus to set.
	 */
	public void setDocumentVersionStatus(Integer documentVersionStatus);
}
