/*
 * Declares lookup by Integer id, unfiltered listing, saving, updating and deleting of Support
 * records.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.Support;

import java.util.List;

public interface SupportDAO {

    public Support get(Integer supportId);

    public List getAll();

    public Support save(Support support);

    public Support update(Support support);

    public void delete(Support support);
}
