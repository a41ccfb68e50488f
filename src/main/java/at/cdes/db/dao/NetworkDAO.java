package at.cdes.db.dao;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.network.NetworkPerson;
import at.cdes.bo.data.network.NetworkType;

import java.util.List;
import java.util.Map;

/**
 * All methods for storing and retrieving of the network
 * components.
 */
public interface 
	NetworkDAO 
{
    /**
     * Networks and NetworkPersons are each looked up by their own Integer ID through separately
     * named getters.
     */
    public Network
        get(Integer id);

    public NetworkPerson
        getNetworkPerson(Integer id);

    public List
		getAll();

    /**
     * Get all Networks where a person is associated
     * to a NetworkContact or is the person itself
     * the associated person for a NetworkContact.
     *
     * @param personId
     * @return
     * Returns a list of distinct
     * networks associated to one person.
     * Can be empty if the person does not have any
     * networks.
     */
    public List
        getNetworksByNetworkPersonsOrgPersonId(Integer orgPersonId);

    /**
     * There are two save overloads for Network. Per its comment, save(Network, Map) also checks
     * each main process against the given map.
     */
    public Network
        save(Network n);


    /**
     * Save a net and check if every main process
     * is configured. 
     * @param n
     * The network.
     * @param networkMap
     * Pass all available process ID's to 
     * check if at least one process is used.
     * @return
     * A full saved network.
     */
    public Network
        save(Network n, Map networkMap);


    public Network
		merge(Network n);

    public NetworkPerson
        save(NetworkPerson np);

    public NetworkPerson
        update(NetworkPerson np);

    /**
     * Per its comment, delete(Network) only empties the network and keeps it. The declared
     * argument type decides whether a NetworkPerson is removed or a Network is cleared.
     */
    public void
        delete(NetworkPerson np);

    /**
     * Empty the network from objects,
     * but do not really delete it.
     * 
     * @param networkToDelete
     * Network to clear.
     */
    public void
        delete(Network networkToDelete);

    /**
     * Get all available NetworkType from the DB.
     */
    public List
        getNetworkTypes();

    /**
     * Overlaps NetworkTypeDAO.get. Both take an Integer ID.
     */
    public NetworkType
        getNetworkType(Integer networkTypeId);

    public Network
        update(Network n);

}
