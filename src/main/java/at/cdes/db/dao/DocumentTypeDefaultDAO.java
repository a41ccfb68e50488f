/*
 * Declares get, save, update and delete for DocumentTypeDefault, plus listing all defaults, the
 * defaults grouped with a given one, and the groups for a network type ID.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.document.DocumentTypeDefault;

import java.util.List;

public interface
	DocumentTypeDefaultDAO 
{

    public DocumentTypeDefault
        get(Integer id);

    public List
        getAll();

    public DocumentTypeDefault
        save(DocumentTypeDefault dtd);

    public DocumentTypeDefault
        update(DocumentTypeDefault dtd);


    public void
        delete(DocumentTypeDefault dtd);

    public List
        getDocumentTypesDefaultByGroup(DocumentTypeDefault dtd);

    public List
    	getAllGroupsByNetworkType(Integer networktypeId);
}
