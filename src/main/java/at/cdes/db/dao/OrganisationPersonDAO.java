/*
 * Declares persistence operations for organisation persons: get by id or by person and
 * organisation, filtered listings within a network or across other networks, save, update and
 * delete.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.person.OrganisationPerson;

import java.util.List;

public interface OrganisationPersonDAO {

    OrganisationPerson get(Integer id);

    List getAll(Integer networkId);

    /**
     * networkId, networkMemberId and personStatus are all Integer, so they can be passed in the
     * wrong order without a compile error.
     */
    List getAllPersons(Integer networkId, Integer networkMemberId, String criterion, Integer personStatus);

    /**
     * ownNetworkId is the network the search looks beyond.
     */
    List getAllFromOtherNetworks(Integer ownNetworkId, String filter, Integer personStatus);

    OrganisationPerson save(OrganisationPerson newOrgPerson);

    OrganisationPerson update(OrganisationPerson orgPerson);

    void delete(OrganisationPerson orgPerson);

    /**
     * personId comes before organisationId, and since both are Integer, a swap still compiles.
     */
    OrganisationPerson get(Integer personId, Integer organisationId);

    /**
     * opId comes before personId, and both are Integer, so a swap compiles.
     */
    OrganisationPerson getByPersonOrgPersonId(Integer opId, Integer personId);

}
