package at.cdes.db.dao;

import java.util.List;

/**
 * DocumentRef is named fully qualified throughout instead of imported. The list queries take
 * document version IDs or a document ID.
 */
public interface DocumentRefDAO {

    public at.cdes.bo.data.document.DocumentRef 
        get(Integer id);
	
	/**
	 * save and update each return a DocumentRef. Keep using the returned instance.
	 */
	public at.cdes.bo.data.document.DocumentRef
	save( 
		at.cdes.bo.data.document.DocumentRef dr 
	);

	public at.cdes.bo.data.document.DocumentRef
	update( 
		at.cdes.bo.data.document.DocumentRef dr 
	);

	/**
	 * The list queries below return untyped Lists, so callers cast each element to DocumentRef.
	 */
	public void
	delete( 
		at.cdes.bo.data.document.DocumentRef dr 
	);

	/**
	 * Get all DocumentRefs linked to the document version.
	 * If the DocVersion was invalidated the DocVersion
	 * for the referenced revisions are temporarily passed to older
	 * DocumentVersions
	 *
	 * @param documentVersionId
	 * @return
	 */
	public List
		getAllReferencingDocumentVersion( 
			Integer documentVersionId 
		);

	/**
	 * Get all DocumentRefs between the two
	 * document versions.
	 */
	public List
        getAllBetweenDocumentVersionRange (
        	Integer fromDocVersionId,
        	Integer toDocVersionId
        );

	/**
	 * Get all references that are saved from the current DocumentHistory.
	 * For every DocVersion that is saved the reference can be inherited or
	 * had been modified.
	 *
	 * @param docId
	 * @return
	 */
	public List
		getAllFromDocument( 
			Integer docId 
		);
}
