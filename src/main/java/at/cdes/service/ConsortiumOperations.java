package at.cdes.service;

import at.cdes.bo.data.organisation.Organisation;

import java.util.List;

public interface ConsortiumOperations {

	public Organisation getConsortium(Integer consortiumId);
	//returns a row (string) array of organisation data
	//ordered by name
	public List getConsortiums(Integer networkId, Integer organisationPersonId, String filter);

	// TODO the caller of this method has to make sure the mapRole PageRole is filled in the consortium-object before calling

	public Organisation insertConsortium(Organisation consortium, List organisations, Integer networkId);
	// also deletes Accreditation (referencing this consortium)

	public void deleteConsortium(Organisation consortium);

	public Organisation updateConsortium(Organisation consortium, List organisations);

	public List getOtherNetworksConsortiums(Integer networkId,
			String filter);

	public void addConsortiumToNetwork(Integer consortiumId,
			Integer networkId);

	/**
	 * maxDistance is a primitive int, so a distance must always be given.
	 */
	public List<Organisation> getPotentialConsortiaWithMatchingNames(
			String name, int maxDistance, Integer networkId,
			Integer activeConsId);
}
