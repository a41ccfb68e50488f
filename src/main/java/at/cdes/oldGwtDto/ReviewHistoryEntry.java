package at.cdes.oldGwtDto;

import java.util.Date;

/**
 * Is implemented by entities that present details of a review history entry
 * Intended to enable a generic treatment of the entry, to be displayed in the
 * UI or exported. Especially subtypes ReviewCycleNodePositionDTO and
 * ReviewCyclePositionResultDTO offer this flexibility,
 */
public interface ReviewHistoryEntry {

	/**
	 * @return the realm name that performed the review
	 */
	public String getRealmName();

	/**
	 * @return the unique realm code of the realm that performed the review
	 */
	public String getRealmCode();

	/**
	 * @return the actual issuer of the review, i.e. the effective responsible
	 */
	public String getIssuerName();

	/**
	 * @return organisation name of the actual issuer of the review
	 */
	public String getIssuerOrgName();

	/**
	 * @return the responsible, if there is an actor at all, for whom the review
	 *         was provided
	 */
	public String getResponsibleName();

	/**
	 * @return organiation name of the responsible, if existent
	 */
	public String getResponsibleOrgName();

	/**
	 * @return the date of the review imprint - can be null without a review
	 */
	public Date getDate();

	/**
	 * @return the node name where the review entry happened
	 */
	public String getNodeName();

	/**
	 * @return the text of the review comment, similar to the result MUST NOT be
	 *         null
	 */
	public String getComment();

	/**
	 * @return the review result, can be an empty string but MUST NOT be null
	 */
	public String getResult();
}
