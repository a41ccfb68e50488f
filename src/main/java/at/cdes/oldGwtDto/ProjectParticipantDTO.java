package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable participant in a project, with personal and organisation names and the org-person
 * ids of the same participation.
 */
public class ProjectParticipantDTO  implements Serializable{

	private static final long serialVersionUID = -4961128561210197031L;
	private Integer id;
	private Integer participationId;
	private Integer organisationPersonId;
	private String givenName;
	private String surName;
	private String organisationName;
	private boolean mainParticipant;
	/**
	 * Not set by the constructor; null until setParticipationParticipantsOrgPersonIds is called.
	 */
	private List<Integer> participationParticipantsOrgPersonIds;
	
	/**
	 * Leaves both names null, so getCommonName and getInverseCommonName throw until both names are
	 * set.
	 */
	public ProjectParticipantDTO() { }
	
	public ProjectParticipantDTO(Integer id, Integer participationId, Integer organisationPersonId, String givenName, String surName, String organisationName, boolean mainParticipant) {
		this.id = id;
		this.participationId = participationId;
		this.organisationPersonId = organisationPersonId;
		this.givenName = givenName;
		this.surName = surName;
		this.organisationName = organisationName;
		this.mainParticipant = mainParticipant;
	}
	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * @return the participationId
	 */
	public Integer getParticipationId() {
		return participationId;
	}
	
	/**
	 * @return the givenName
	 */
	public String getGivenName() {
		return givenName;
	}
	/**
	 * @return the surName
	 */
	public String getSurName() {
		return surName;
	}
	
	/**
	 * @return the organisationName
	 */
	public String getOrganisationName() {
		return organisationName;
	}
	
	/**
	 * @return the mainParticipant
	 */
	public boolean isMainParticipant() {
		return mainParticipant;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * @param participationId the participationId to set
	 */
	public void setParticipationId(Integer participationId) {
		this.participationId = participationId;
	}
 
	/**
	 * @param givenName the givenName to set
	 */
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}
	/**
	 * @param surName the surName to set
	 */
	public void setSurName(String surName) {
		this.surName = surName;
	}
	
	/**
	 * @param organisationName the organisationName to set
	 */
	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}
	
	/**
	 * @param mainParticipant the mainParticipant to set
	 */
	public void setMainParticipant(boolean mainParticipant) {
		this.mainParticipant = mainParticipant;
	}

	/**
	 * Joins given and sur name with one space only when both are non-empty, otherwise concatenates
	 * them. Given "A" and sur "B" gives "A B"; given "A" and sur "" gives "A". Both names must be
	 * non-null, or length() throws NullPointerException.
	 */
	public String getCommonName() {
		String commonName;
		
		if (givenName.length() > 0 && surName.length() > 0)
			commonName = givenName + " " + surName;			// Given Name Sur Name
		else
			commonName = givenName + surName;
		
		return commonName;		
	}
	
	
	/**
	 * Same rule in reverse order: given "A" and sur "B" gives "B A", and both empty gives "". Null
	 * names throw NullPointerException as in getCommonName.
	 */
	public String getInverseCommonName() {
		String inverseCommonName;
		
		if (givenName.length() > 0 && surName.length() > 0)
			inverseCommonName = surName + " " + givenName;			// Sur Name Given Name
		else
			inverseCommonName = surName + givenName;
		
		return inverseCommonName;		
	}

	/**
	 * @return the organisationPersonId
	 */
	public Integer getOrganisationPersonId() {
		return organisationPersonId;
	}

	/**
	 * @param organisationPersonId the organisationPersonId to set
	 */
	public void setOrganisationPersonId(Integer organisationPersonId) {
		this.organisationPersonId = organisationPersonId;
	}

	/**
	 * @return the participationParticipantsOrgPersonIds
	 */
	public List<Integer> getParticipationParticipantsOrgPersonIds() {
		return participationParticipantsOrgPersonIds;
	}

	/**
	 * @param participationParticipantsOrgPersonIds the participationParticipantsOrgPersonIds to set
	 */
	public void setParticipationParticipantsOrgPersonIds(List<Integer> participationParticipantsOrgPersonIds) {
		this.participationParticipantsOrgPersonIds = participationParticipantsOrgPersonIds;
	}
	
}
