/*
 * Links an organisation, with a role, to a project and keeps its participants in two maps, one of
 * active and one of invalid participants, along with status, comment, customer id, mail flag and
 * excluded sub-projects. Helper methods scan the active map to find the flagged main participant
 * and to decide whether participants come from more than one organisation, and getAllParticipants
 * merges both maps. accept joins the OrderAddressVisitor double dispatch, and equality rests on
 * the id alone.
 */
package at.cdes.bo.data.project;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderAddressVisitor;
import at.cdes.bo.data.order.OrderAddressVisitorAcceptor;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.role.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectParticipation implements CdesDataObject, OrderAddressVisitorAcceptor 
{

	static final long serialVersionUID = 1L;

	/**
	 * Status codes stored in status; isActive and isInvalidated test the first and last, so a
	 * participation marked for deletion reports false from both.
	 */
	public static final int STATUS_ACTIVE					= 0;
	public static final int STATUS_MARKED_FOR_DELETION		= 1;
	public static final int STATUS_INVALID					= 2;
	private Integer 				id;
	private String 					comment;
	private Role					role;
	private Project					project;
	/**
	 * Raw maps whose values are cast to ProjectParticipant; the methods here read only the values.
	 */
	private Map					 	projectParticipants;
	private Map						invalidProjectParticipants;
	private boolean 				mailReciever;
	private Organisation 			organisation;
	private String 					customerId;
	private String 					attachmentEmailAddress; 
	private int						status;
	private Map 					excludedSubProjects;
	
	/**
	 * Another participation referenced by this one; this class only stores and returns it.
	 */
	private ProjectParticipation asBuiltPlannerParticipation;
	
	
	
	
	
	public int getStatus() {
		return status;
	}





	public void setStatus(int status) {
		this.status = status;
	}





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






	public String getComment()
	{
		return comment;
	}






	public void setComment(String comment)
	{
		this.comment = comment;
	}






	public Project getProject()
	{
		return project;
	}






	public void setProject(Project project)
	{
		this.project = project;
	}






	public Map getProjectParticipants()
	{
		return projectParticipants;
	}






	public void setProjectParticipants(Map projectParticipants)
	{
		this.projectParticipants = projectParticipants;
	}






	public Role getRole()
	{
		return role;
	}






	public void setRole(Role role)
	{
		this.role = role;
	}






	/**
	 * Returns the first participant with the main flag in the map's iteration order, or null when
	 * none is flagged or the map is empty; a null map throws NullPointerException.
	 */
	public ProjectParticipant getMainParticipant()
	{
		if(projectParticipants.values()== null || projectParticipants.values().isEmpty())
			return null;
		
		Iterator it = projectParticipants.values().iterator();
		while (it.hasNext()) 
		{
			ProjectParticipant projectParticipant = (ProjectParticipant) it.next();
			if(projectParticipant.isMainParticipant())
				return projectParticipant;
			
		}
		return null;
			
	}
	
	
	/**
	 * Returns false for an empty map or a null organisation. For an ordinary organisation it
	 * collects distinct participant organisations, compared through List.contains and so
	 * Organisation.equals, and returns true once two differ. For a consortium head it returns true
	 * at the first participant whose organisation id is not a key of getConsortiumMembers.
	 * Example: a non-head participation with participants from organisations A, A and B returns
	 * true at the third participant.
	 */
	public boolean hasMultipleOrganisations()
	{
		if(projectParticipants.values()== null || projectParticipants.values().isEmpty())
			return false;
		
		Iterator it = projectParticipants.values().iterator();
		List counted = new ArrayList();
		if(getOrganisation()==null)
			return false;
		while (it.hasNext()) 
		{
			ProjectParticipant projectParticipant = (ProjectParticipant) it.next();
			if(!getOrganisation().isConsortiumHead() && !counted.contains(projectParticipant.getOrganisationPerson().getOrganisation()))
				counted.add(projectParticipant.getOrganisationPerson().getOrganisation());
			if(getOrganisation().isConsortiumHead() && !getOrganisation().getConsortiumMembers().containsKey(projectParticipant.getOrganisationPerson().getOrganisation().getId()))
				counted.add(projectParticipant.getOrganisationPerson().getOrganisation());
			if(!getOrganisation().isConsortiumHead() && counted.size()>1 || getOrganisation().isConsortiumHead() && counted.size()>0)
				return true;
		}
		return false;
			
	}






	public boolean isMailReciever()
	{
		return mailReciever;
	}






	public void setMailReciever(boolean mailReciever)
	{
		this.mailReciever = mailReciever;
	}

	
	public String getCustomerId() { return customerId; }

	

	public void setCustomerId(String customerId) { this.customerId = customerId; }

	
	public Organisation getOrganisation() {	return organisation; }
	
	public void setOrganisation(Organisation organisation) { this.organisation = organisation; }

	

	public Map getInvalidProjectParticipants() { return invalidProjectParticipants; }

	

	public void setInvalidProjectParticipants(Map invalidProjectParticipants) { this.invalidProjectParticipants = invalidProjectParticipants; }

	

	/**
	 * Builds a new list of active then invalid participants; a null map is skipped, so the result
	 * is never null.
	 */
	public Collection<ProjectParticipant> getAllParticipants() 
	{ 
		Collection<ProjectParticipant> col = new ArrayList<ProjectParticipant>(); 
		if (getProjectParticipants()!=null)
			col.addAll(getProjectParticipants().values());
		if (getInvalidProjectParticipants()!=null)
			col.addAll(getInvalidProjectParticipants().values());
		return col; 
	}

	/**
	 * Hands this participation to the visitor, so the visitor's getOrderAddress for
	 * ProjectParticipation supplies the returned address.
	 */
	@Override
	public OrderAddress accept(OrderAddressVisitor visitor) { return visitor.getOrderAddress(this); }

	

	public String getAttachmentEmailAddress() { return attachmentEmailAddress; }

	

	public void setAttachmentEmailAddress(String attachmentEmailAddress) { this.attachmentEmailAddress = attachmentEmailAddress; }

	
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
		// Subclass instances are equal when ids match, and two participations with null ids are
		// equal; hashCode agrees by hashing only the id.
		if (!ProjectParticipation.class.isAssignableFrom(obj.getClass()))
			return false;
		final ProjectParticipation other = (ProjectParticipation) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	public boolean isInvalidated()
	{
		return status == STATUS_INVALID;
	}

	public boolean isActive()
	{
		return status == STATUS_ACTIVE;
		
	}

	public Map getExcludedSubProjects() { return excludedSubProjects; }


	public void setExcludedSubProjects(Map excludedSubProjects) { this.excludedSubProjects = excludedSubProjects; }
	
	public void setAsBuiltPlannerParticipation(ProjectParticipation asBuiltPlannerParticipation) {
		this.asBuiltPlannerParticipation = asBuiltPlannerParticipation;
	}
	
	public ProjectParticipation getAsBuiltPlannerParticipation() {
		return asBuiltPlannerParticipation;
	}

}
