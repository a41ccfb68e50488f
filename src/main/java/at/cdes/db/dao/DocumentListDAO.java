/*
 * Declares persistence for two list kinds, unreleased DocumentListImpl and ReleasedDocumentList,
 * each with its own get, save and update, plus queries keyed by subproject ID.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentListImpl;
import at.cdes.bo.data.document.ReleasedDocumentList;

import java.util.List;

public interface 
	DocumentListDAO 
{     
    public DocumentListImpl
        get(Integer id);

    public DocumentListImpl
        save(DocumentListImpl d);

    public DocumentListImpl
        update(DocumentListImpl d);

    public void
        delete(DocumentListImpl d);

    public ReleasedDocumentList
        getReleased(Integer id);

    /**
     * save and update are overloaded by argument type, so the declared type of the reference
     * passed decides which variant runs.
     */
    public ReleasedDocumentList
        save(ReleasedDocumentList rd);
    
    public ReleasedDocumentList
        update(ReleasedDocumentList rd);
    
    /* Get all documentlists which matches with the defined subproject
     * 
     * @param subprojectId
     * @return
     */
    public List<DocumentListImpl>
    	getAllUnreleased(Integer subprojectId);
    
    public List<ReleasedDocumentList>
    	getAllReleased(Integer subprojectId);
    
    /**
     * Returns the DocumentList type rather than either concrete kind, so a caller needing one of
     * those casts the result.
     */
    public DocumentList 
    	getBySubproject(Integer subprojectId);
    
}
