/*
 * Declares lookup by Integer ID, listing, save, update and delete for Context records, all through
 * one interface.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.role.Context;

import java.util.List;

/**
 * Persistence methods for the Context component.
 */
public interface
ContextDAO
{
    public Context
    get(Integer contextid);

    public List
    getAll();

    public Context
    save(Context c);

    public Context
    update(Context c);


    public void
    delete(Context c);

}
