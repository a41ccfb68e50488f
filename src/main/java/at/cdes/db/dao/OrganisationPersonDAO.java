package at.cdes.db.dao;

import at.cdes.bo.data.person.OrganisationPerson;

import java.util.List;

public interface OrganisationPersonDAO {

    OrganisationPerson get(Integer id);

    List getAll(Integer organisationId);

    List getAllPersons(Integer organisationId, Integer projectId, String searchBy, Integer networkId);

    List getAllFromOtherNetworks(Integer organisationId, String searchBy, Integer nid);

    OrganisationPerson save(OrganisationPerson newOrgPerson);

    OrganisationPerson update(OrganisationPerson orgPerson);

    void delete(OrganisationPerson orgPerson);

    /**
     * organisationId comes before personId, and since both are Integer, a swap still compiles.
     */
    OrganisationPerson get(Integer organisationId, Integer personId);

    /**
     * This takes opId first, unlike organisationId in get above.
     */
    OrganisationPerson getByPersonOrgPersonId(Integer opId, Integer personId);

}
