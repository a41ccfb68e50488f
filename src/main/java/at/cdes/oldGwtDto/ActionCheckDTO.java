/*
 * Serializable value describing a permission check: an action name, a destination type with its
 * id, and the organisation person asking, plus a result flag and a time until which the result
 * holds. Identity rests on the four request fields only. equals, hashCode and isSameActionCheckAs
 * all ignore valid and validToDate, so a check and its answered copy compare as the same.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;

public class ActionCheckDTO implements Serializable {

	private static final long serialVersionUID = 8721599338711230502L;
	private String actionName;
	private Destination destination;
	private Integer destinationId;
	private Integer organisationPersonId;
	/**
	 * Each instance defaults to 12 hours after its creation: 1000 * 60 * 60 * 12 = 43,200,000 ms,
	 * which fits in an int before being added to the long millisecond time.
	 */
	private Date validToDate = new Date(System.currentTimeMillis()
			+ (1000 * 60 * 60 * 12)); // + 12 h from now
	private boolean valid;

	/**
	 * Private, so code outside the class has to supply the four identifying values; the public
	 * constructors chain through it.
	 */
	private ActionCheckDTO() {
	}

	public ActionCheckDTO(String actionName, Destination destination,
			Integer destinationId, Integer organisationPersonId) {
		this();
		this.actionName = actionName;
		this.destination = destination;
		this.destinationId = destinationId;
		this.organisationPersonId = organisationPersonId;
	}

	public ActionCheckDTO(String actionName, Destination destination,
			Integer destinationId, Integer organisationPersonId, boolean isValid) {
		this(actionName, destination, destinationId, organisationPersonId);
		// Without this constructor, valid starts as false.
		this.valid = isValid;
	}

	public String getActionName() {
		return actionName;
	}

	public Destination getDestination() {
		return destination;
	}

	public Integer getDestinationId() {
		return destinationId;
	}

	public boolean isValid() {
		return valid;
	}	
	
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	public void setDestinationId(Integer destinationId) {
		this.destinationId = destinationId;
	}
	
	public void setValid(boolean valid){
		this.valid = valid;
	}
	
	public void setOrganisationPersonId(Integer organisationPersonId) {
		this.organisationPersonId = organisationPersonId;
	}

	public Integer getOrganisationPersonId() {
		return organisationPersonId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((actionName == null) ? 0 : actionName.hashCode());
		result = prime * result
				+ ((destination == null) ? 0 : destination.hashCode());
		result = prime * result
				+ ((destinationId == null) ? 0 : destinationId.hashCode());
		result = prime
				* result
				+ ((organisationPersonId == null) ? 0 : organisationPersonId
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActionCheckDTO other = (ActionCheckDTO) obj;
		if (actionName == null) {
			if (other.actionName != null)
				return false;
		} else if (!actionName.equals(other.actionName))
			return false;
		if (destination == null) {
			if (other.destination != null)
				return false;
		} else if (!destination.equals(other.destination))
			return false;
		if (destinationId == null) {
			if (other.destinationId != null)
				return false;
		} else if (!destinationId.equals(other.destinationId))
			return false;
		if (organisationPersonId == null) {
			if (other.organisationPersonId != null)
				return false;
		} else if (!organisationPersonId.equals(other.organisationPersonId))
			return false;
		return true;
	}

	public Date getValidToDate() {
		return validToDate;
	}

	public void setValidToDate(Date validToDate) {
		this.validToDate = validToDate;
	}

	/**
	 * Compares action name, destination, destination id and organisation
	 * person id; validToDate and the valid flag are ignored.
	 */
	public boolean isSameActionCheckAs(ActionCheckDTO a) {
		// Unlike equals, this does no class check, and it throws a NullPointerException when a is
		// null.
		if (ComparisonHelper.isEqual(a.getActionName(), actionName)
				&& ComparisonHelper.isEqual(a.getDestination(), destination)
				&& ComparisonHelper.isEqual(a.getDestinationId(), destinationId)
				&& ComparisonHelper.isEqual(a.getOrganisationPersonId(), organisationPersonId))
			return true;
		else
			return false;
	}
		
}
