/*
 * Declares persistence operations for organisations: get by id, lookup by name, filtered listing
 * within a network, listing across other networks, save, update, delete and an active-organisation
 * count.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.organisation.Organisation;

import java.util.List;

public interface OrganisationDAO {

    Organisation get(Integer id);

    List<Organisation> getByName(String name);

    /**
     * networkId and networkMemberId are adjacent Integers, so a swap compiles silently.
     */
    List getAll(Integer networkId, Integer networkMemberId, String filter);

    Organisation save(Organisation newOrg);

    Organisation update(Organisation org);

    void delete(Organisation org);

    List<Organisation> getOtherNetworksAll(Integer networkId, String searchby);

    /**
     * The count is a primitive int.
     */
    int getActiveOrganisationCount();
}
