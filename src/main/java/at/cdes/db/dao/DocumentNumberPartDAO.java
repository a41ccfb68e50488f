/*
 * Declares persistence for four number types: parts, part groups, and the default form of each.
 * Each type gets its own lookup by Integer ID plus save, update and delete; getAll lists the parts
 * of one group ID, and getAllGroups lists groups for an Integer argument.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.number.DocumentNumberPartDefault;
import at.cdes.bo.data.number.DocumentNumberPartGroup;
import at.cdes.bo.data.number.DocumentNumberPartGroupDefault;

import java.util.List;

public interface
	DocumentNumberPartDAO 
{
    public DocumentNumberPart
        get(Integer id);

    /**
     * Raw List, so callers cast each element to DocumentNumberPart.
     */
    public List
        getAll(Integer groupId);

    public DocumentNumberPart
        save(DocumentNumberPart dnp);

    public DocumentNumberPart
        update(DocumentNumberPart dnp);

    public void
        delete(DocumentNumberPart dnp);

    /**
     * delete is overloaded over all four types and resolved at compile time from the argument's
     * declared type.
     */
    public void
        delete(DocumentNumberPartGroup dnpg);
    
    public List
        getAllGroups(Integer n);

    public DocumentNumberPartGroup
        getGroup(Integer id);

    public DocumentNumberPartGroup
        save(DocumentNumberPartGroup dnpg);

    public DocumentNumberPartGroup
        update(DocumentNumberPartGroup dnpg);

    /**
     * Needs its own name apart from getGroup, since both take only an Integer and Java cannot
     * overload on return type alone.
     */
    public DocumentNumberPartGroupDefault
        getDefaultGroup(Integer id);

    public DocumentNumberPartGroupDefault
        save(DocumentNumberPartGroupDefault dnpgd);

    public DocumentNumberPartGroupDefault
        update(DocumentNumberPartGroupDefault dnpgd);

    public void
        delete(DocumentNumberPartGroupDefault dnpgd);

    
    /**
     * Named apart from get for the same reason: identical Integer parameter, different return
     * type.
     */
    public DocumentNumberPartDefault
        getDefault(Integer id);

    public DocumentNumberPartDefault
        save(DocumentNumberPartDefault dnpd);
    
    public DocumentNumberPartDefault
        update(DocumentNumberPartDefault dnpd);

    public void
        delete(DocumentNumberPartDefault dpnd);
}
