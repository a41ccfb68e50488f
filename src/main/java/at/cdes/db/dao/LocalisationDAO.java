/*
 * Declares lookup by ID, listing, save and delete for Localisation; unlike CountryDAO, no update
 * method is offered.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.localisation.Localisation;

import java.util.List;

/**
 * Persistence methods for the Localisation bean.
 */
public interface
LocalisationDAO
{
    public Localisation              
    get(Integer id);

    public List
    getAll();

    public Localisation
    save(Localisation c);


    public void
    delete(Localisation c);

}
