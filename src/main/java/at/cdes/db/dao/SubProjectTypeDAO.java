/*
 * Declares lookup and persistence of SubProjectType records and two listings for one network.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.project.SubProjectType;

import java.util.List;

public interface SubProjectTypeDAO {

    public SubProjectType get(Integer id);

    public SubProjectType save(SubProjectType subProjectType);

    public SubProjectType update(SubProjectType subProjectType);

    public void delete(SubProjectType subProjectType);

    /**
     * Both listings take a Network object rather than a network id, and their raw List results
     * need casting by the caller.
     */
    public List getAllFromRecentSet(Network network);
    public List getAll(Network network);

}
