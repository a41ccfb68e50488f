package at.cdes.service;

import at.cdes.bo.data.organisation.Organisation;

import java.util.List;

public interface ConsortiumOperations {

	public Organisation getConsortium(Integer consortiumId);
	//returns a row (string) array of organisation data
	//ordered by name
	public List getConsortiums(Integer networkId, Integer personId, String localeCode);

	// TODO the caller of this method has to make sure the mapRole PageRole is filled in the consortium-object before calling

	public Organisation insertConsortium(Organisation consortium, List mapRoles, Integer personId);
	// also deletes Accreditation (referencing this consortium)

	public void deleteConsortium(Organisation consortium);

	public Organisation updateConsortium(Organisation consortium, List changedMapRoles);

	public List getOtherNetworksConsortiums(Integer editingOrganisationId,
			String localeCode);

	public void addConsortiumToNetwork(Integer organisationId,
			Integer networkId);

	/**
	 * maxResults is a primitive int, so a limit must always be given.
	 */
	public List<Organisation> getPotentialConsortiaWithMatchingNames(
			String name, int maxResults, Integer organisationId,
			Integer networkId);
}
