package at.cdes.service;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Organisation lists here are raw, so callers must cast the elements.
 */
public interface OrganisationOperations {

    public Organisation getOrganisation(Integer orgID);

    /**
     * Shares its parameters with getOrganisationAndConsortiums on the next line: network id,
     * Integer search type, text filter and locale.
     */
    public List getOrganisations(Integer networkId, Integer organisationPersonId, String filter, Locale locale);

    public List getOrganisationAndConsortiums(Integer networkId, Integer organisationPersonId, String filter, Locale locale);

    /**
     * Inserting links the new organisation to a network by id, while addOrganisationToNetwork
     * takes both as objects.
     */
    public Organisation insertOrganisation(Organisation org, Integer networkId);

    public void deleteOrganisation(Organisation org);

    public Organisation updateOrganisation(Organisation org);

    /**
     * @param networkID
     * @param filter
     * @return an additional list of other organisations without the associations from different networks
     */
    public List getOtherNetworksOrganisations(Integer networkID, String filter);

    public void addOrganisationToNetwork(Organisation org, Network network);

    public Map getOrganisationPersonsByOrganisation(Integer orgID);

    public boolean isOrganisationInNetwork(Integer organisationPersonId, Integer networkID);

    public List getOrganisationsFromOtherNetworks(Integer networkId, String filter, boolean isConsortium);

    public String getOtherOrganisationNames(Integer networkId, boolean isConsortium);

    /**
     * Returns a list of financing companies with matching names.
     * Only returns consortium values from the database to be used in its entity model.
     *
     * @param name       of the insert string has to be contained in the results
     * @param maxDistance largest edit distance of a matching name
     * @param networkId  network to search in, used only together with activeOrganisationId
     * @param activeOrganisationId  organisation left out of the result; null searches all organisations
     * @return the organisations whose names are close enough to name
     */
    public List<Organisation> getPotentialOrganisationsWithMatchingNames(String name, int maxDistance, Integer networkId, Integer activeOrganisationId);

    /**
     * Returns a primitive int, so the count is never null.
     */
    public int getActiveOrganisationCount();

}
