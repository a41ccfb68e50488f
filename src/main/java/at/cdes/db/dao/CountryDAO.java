package at.cdes.db.dao;

import at.cdes.bo.data.localisation.Country;

import java.util.List;

/**
 * Persistence methods for the Country bean.
 */
public interface
CountryDAO
{
    /**
     * Keyed by Integer ID. Per the save comment, a newly saved country comes back locked, so later
     * edits go through update on that result.
     */
    public Country              
        get(Integer id);

    public List
        getAll();

    /**
     * Every country of the CDES database
     * represents a base content. That means
     * that a newly created country is locked.
     * @return
     * The locked country.
     */
    public Country
        save(Country c);

    public Country
        update(Country c);


    public void
        delete(Country c);

}
