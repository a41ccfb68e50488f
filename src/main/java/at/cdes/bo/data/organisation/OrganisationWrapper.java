/*
 * Extends Organisation with two selection flags, selected and wasSelected, which every constructor
 * sets to false. The copy constructor pulls each listed Organisation property into the wrapper.
 * getOrganisation copies the same properties back into a fresh Organisation and leaves the flags
 * behind. A property added to Organisation that is missing from either list is lost on that round
 * trip.
 */
package at.cdes.bo.data.organisation;

public class OrganisationWrapper extends Organisation
{
	static final long serialVersionUID = 1; 
	private boolean selected;
	private boolean wasSelected;
	
	public OrganisationWrapper()
	{
		this.setSelected(false);
		this.setWasSelected(false);
	}
	
	/**
	 * org must not be null, because every getter is called on it; the id is carried over as well.
	 */
	public OrganisationWrapper(Organisation org)
	{
		this.setConsortiumHead(org.isConsortiumHead());
		this.setConsortiumMembers(org.getConsortiumMembers());
		this.setConsortiums(org.getConsortiums());
		this.setEmailAddress(org.getEmailAddress());
		this.setFacsimileNumber(org.getFacsimileNumber());
		this.setId(org.getId());
		this.setCountry(org.getCountry());
		this.setLocalityName(org.getLocalityName());
		this.setMobileTelephoneNumber(org.getMobileTelephoneNumber());
		this.setName(org.getName());
		this.setNetworks(org.getNetworks());
		this.setOrganisationPersons(org.getOrganisationPersons());
		this.setOwnNetworks(org.getOwnNetworks());
		this.setPostalAddress(org.getPostalAddress());
		this.setPostalCode(org.getPostalCode());
		this.setStateOrProvinceName(org.getStateOrProvinceName());
		this.setTelephoneNumber(org.getTelephoneNumber());
		this.setSelected(false);
		this.setWasSelected(false);
	}
	
	
	public boolean isWasSelected()
	{
		return this.wasSelected;
	}

	public void setWasSelected(boolean wasSelected)
	{
		this.wasSelected = wasSelected;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * Returns a new plain Organisation, not this wrapper, with the same property values and
	 * without the selection flags.
	 */
	public Organisation getOrganisation()
	{
		Organisation org = new Organisation();
		
		org.setConsortiumHead(this.isConsortiumHead());
		org.setConsortiumMembers(this.getConsortiumMembers());
		org.setConsortiums(this.getConsortiums());
		org.setEmailAddress(this.getEmailAddress());
		org.setFacsimileNumber(this.getFacsimileNumber());
		org.setId(this.getId());
		org.setCountry(this.getCountry());
		org.setLocalityName(this.getLocalityName());
		org.setMobileTelephoneNumber(this.getMobileTelephoneNumber());
		org.setName(this.getName());
		org.setNetworks(this.getNetworks());
		org.setOrganisationPersons(this.getOrganisationPersons());
		org.setOwnNetworks(this.getOwnNetworks());
		org.setPostalAddress(this.getPostalAddress());
		org.setPostalCode(this.getPostalCode());
		org.setStateOrProvinceName(this.getStateOrProvinceName());
		org.setTelephoneNumber(this.getTelephoneNumber());
		
		return org;
	}
}
