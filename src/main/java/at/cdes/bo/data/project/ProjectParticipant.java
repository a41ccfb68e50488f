/*
 * Represents an organisation person taking part in a project participation, with active or
 * inactive state, creation and inactivation dates and a map of date-history parts. The history
 * map's values are sorted with ProjectParticipantDateHistoryPartComparator, either to list them by
 * start date or to pick the latest one. Identity is the id alone: equals and hashCode read only
 * getId.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.person.OrganisationPerson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectParticipant implements CdesDataObject 
{

	static final long serialVersionUID = 1L;

	private Integer id;
	private String inactiveComment;
	private boolean inactive;
	private boolean mainParticipant;
	private OrganisationPerson organisationPerson;
	private ProjectParticipation participation;
	
	private Date created;
	private Date inactivated;

	/**
	 * Raw map; only its values are read, and they are cast to ProjectParticipantDateHistoryPart,
	 * so the keys play no part here.
	 */
	private Map dateHistory;

		
	
	@Override
	public Integer getId()
	{
		return id;
	}



	@Override
	public void setId(Integer id)
	{
		this.id = id;
	}



	public boolean isInactive() { return inactive; }



	public void setInactive(boolean inactive) { this.inactive = inactive; }



	public String getInactiveComment() { return inactiveComment; }



	public void setInactiveComment(String inactiveComment) { this.inactiveComment = inactiveComment; }



	public boolean isMainParticipant()
	{
		return mainParticipant;
	}



	public void setMainParticipant(boolean mainParticipant)
	{
		this.mainParticipant = mainParticipant;
	}



	public OrganisationPerson getOrganisationPerson()
	{
		return organisationPerson;
	}



	public void setOrganisationPerson(OrganisationPerson organisationPerson)
	{
		this.organisationPerson = organisationPerson;
	}



	public ProjectParticipation getParticipation()
	{
		return participation;
	}



	public void setParticipation(ProjectParticipation participation)
	{
		this.participation = participation;
	}



	public Date getCreated()
	{
		return created;
	}



	public void setCreated(Date created)
	{
		this.created = created;
	}

    

	public Date getInactivated() { return inactivated; }

	

	public void setInactivated(Date inactivated) { this.inactivated = inactivated; }

	

	public Map getDateHistory() { return dateHistory; }

	

	public void setDateHistory(Map dateHistory) { this.dateHistory = dateHistory; }


	/**
	 * Sorts descending, so the first element has the latest start date; parts without a start date
	 * sort after dated ones in that order and are returned only when no part has a date. A null or
	 * empty history gives null.
	 */
	public ProjectParticipantDateHistoryPart getLastDateHistoryPart()
	{
		List<ProjectParticipantDateHistoryPart> parts = getDateHistorySortedByDate(false);
		if(parts!=null && !parts.isEmpty())
			return parts.get(0);
		return null;
	}
	
	public List<ProjectParticipantDateHistoryPart> getDateHistorySortedByDate(boolean asc)
	{
		if (getDateHistory()==null)
			return null;
		// Copying the values into a new list lets them be sorted without touching the stored map;
		// a null map gives null, an empty one an empty list.
		List<ProjectParticipantDateHistoryPart> ret = new ArrayList<ProjectParticipantDateHistoryPart>();
		ret.addAll(getDateHistory().values());
		Collections.sort(ret, new ProjectParticipantDateHistoryPartComparator(asc));
		return ret;
	}
	
	/**
	 * Collects the organisation-person id of every participant in the participation's active map,
	 * duplicates included; the participation, its map and each organisation person must be
	 * non-null or a NullPointerException follows.
	 */
	public List<Integer> getParticipationParticipantsOrgPersonIds(){
		List<Integer> orgPersonIds = new ArrayList<Integer>(); 
		if(getParticipation().getProjectParticipants().values()!= null && !getParticipation().getProjectParticipants().values().isEmpty()){
			Iterator it = getParticipation().getProjectParticipants().values().iterator();
			while(it.hasNext()){
				ProjectParticipant projectParticipant = (ProjectParticipant) it.next();
				orgPersonIds.add(projectParticipant.getOrganisationPerson().getId());
			}
		}
		return orgPersonIds;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// isAssignableFrom lets subclass instances equal a ProjectParticipant with the same id;
		// two participants whose ids are both null are equal.
		if (!ProjectParticipant.class.isAssignableFrom(obj.getClass()))
			return false;
		final ProjectParticipant other = (ProjectParticipant) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

}
