package at.cdes.db.dao;

import at.cdes.bo.data.organisation.Organisation;

import java.util.List;

/**
 * Consortiums are handled as Organisation objects in every signature here.
 */
public interface
    ConsortiumDAO
{
    /**
     * Looks up by ID. getAll instead filters by network ID, network member organisation ID and a
     * name filter string.
     */
    public Organisation
        get(Integer id);

    /**
     * Get all consortiums filter.
     * @param networkId - network id
     * @return List of Organisations
     */
    public List
        getAll(Integer networkId, Integer networkMemberId,
               String filter);


    /**
     * Save a consortium and flush hibernate.
     *
     * @param consortium
     * Pass the consortium to save.
     * @return
     * The consortium (not detached entity)
     * with refreshed informations.
     */
    public Organisation
        save(Organisation consortium);

    /**
     * Merge a consortium and flush hibernate.
     *
     * @param consortium
     * Pass the consortium to merge.
     * @return
     * The consortium (not detached entity)
     * with refreshed informations.
     */
    public Organisation
        merge(Organisation consortium);

    /**
     * Unlike save and merge, no flush or refresh contract is stated for update.
     */
    public Organisation
        update(Organisation consortium);

    public void
        delete(Organisation consortium);
    
    /*
     * Gets all consortiums from other networks for choosing
     * 
     * @param networkId - network to leave out
     * @param filter - name prefix
     */
    public List<Organisation>
    getOtherNetworksAllConsortiums(Integer networkId,String filter);

}
