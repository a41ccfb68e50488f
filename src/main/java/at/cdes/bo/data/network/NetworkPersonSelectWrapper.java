/*
 * Wraps a network person with a selection flag and a display label for choice lists, and can turn
 * itself back into a plain NetworkPerson. Two helpers compare wrappers, one by id and one by
 * network and organisation person.
 */
package at.cdes.bo.data.network;

import java.io.Serializable;
import java.util.Objects;

public class NetworkPersonSelectWrapper extends NetworkPerson implements Serializable {


	static final long serialVersionUID = 1;
	private boolean selected = false;
	private String label;
	
	
	public NetworkPersonSelectWrapper(){
		selected=false;
		
	}
	
	/**
	 * Copies the four NetworkPerson fields and takes the label from the person's inverse common
	 * name. The wrapper starts selected only for a positive id, so id 7 is selected while id 0 or
	 * null is not.
	 */
	public NetworkPersonSelectWrapper(NetworkPerson np){
		
		this.setId(np.getId());
		this.setNetwork(np.getNetwork());
		this.setRole(np.getRole());
		this.setOrganisationPerson(np.getOrganisationPerson());
		this.setLabel(this.getOrganisationPerson().getPerson().getInverseCommonName());
		if(np.getId()!=null && np.getId()>0)
			selected=true;
		
	}
	/**
	 * Builds a fresh NetworkPerson from the four copied fields. The label and the selection flag
	 * are left out.
	 */
	public NetworkPerson getNetworkPerson() {
		return new NetworkPerson(this.getId(),this.getNetwork(),this.getRole(),this.getOrganisationPerson());
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	/**
	 * Returns false when both ids are set and either is below 1, so ids 0 and 0 do not match.
	 * Otherwise Objects.equals decides, so 5 and 5 match, two null ids match, and null against 3
	 * does not.
	 */
	public boolean idIsEqual(NetworkPersonSelectWrapper np) {
        
        if((np.getId() != null) && (this.getId() != null) && ((np.getId() < 1) || (this.getId() < 1)))
        		return false;
        
        
		return Objects.equals(np.getId(), this.getId());
	}
	
	/**
	 * Networks match by reference or by equal network id, and the organisation person ids must
	 * also be equal.
	 */
	public boolean isEqual(NetworkPersonSelectWrapper np) {
		return ((np.getNetwork() == this.getNetwork() || np.getNetwork().getId().equals(this.getNetwork().getId()))
        		&& np.getOrganisationPerson().getId().equals(this.getOrganisationPerson().getId()));
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
