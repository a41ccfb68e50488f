/*
 * Extends DocumentBase with maps of active, deleted and released versions, document references and
 * date-history parts, plus a modified code, an invalidated flag, the document list and an as-built
 * reference. Query methods copy map values into new lists and sort them with comparators: the
 * latest version is drawn from active and deleted versions together, the first only from active
 * ones, and the latest date-history part from a descending sort. The copy constructor assigns the
 * source's map references, so both objects share and change the same maps.
 */
package at.cdes.bo.data.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DocumentImpl extends DocumentBase implements
		Serializable, Document {
	static final long serialVersionUID = 1L;

	/*
	 * Possible values for the modified attribute
	 */
	public static final int NOTMODIFIED = 0;
	/**
	 * Together with NOTMODIFIED (0), these are the values for modified; a new object holds 0 until
	 * setModified is called.
	 */
	public static final int NEW = 1;
	public static final int DATEMODIFIED = 2;
	public static final int CONTENTMODIFIED = 3;

	/**
	 * Declared raw, though the generic accessors key versions and references by Integer; the
	 * getters hand out these maps themselves, not copies.
	 */
	private Map documentVersions;
	private Map deleteDocumentVersions;
	private int modified;
	private Map releasedVersions; 
	private Map documentRefs;
	private Map dateHistory; // DocumentDateHistoryPart inside
	private DocumentListImpl documentList;
	private boolean invalidated;
	private DocumentImpl asBuiltReference;
	
	public DocumentImpl() {
	}
	
	/**
	 * asBuiltReference is not taken over from the source, so it stays null in the copy.
	 */
	public DocumentImpl( DocumentImpl doc ) {
		super( doc );
		this.documentVersions = doc.getDocumentVersions();
		this.deleteDocumentVersions = doc.getDeletedDocumentVersions();
		this.modified = doc.getModified();
		this.releasedVersions = doc.getReleasedVersions();
		this.documentRefs = doc.getDocumentRefs();
		this.dateHistory = doc.getDateHistory();
		this.documentList = doc.getDocumentList();
		this.invalidated = doc.isInvalidated();
	}
	
	@SuppressWarnings("rawtypes")
	public Map getReleasedVersions() {
		return releasedVersions;
	}

	@SuppressWarnings("rawtypes")
	public void setReleasedVersions(Map relasedVersions) {
		this.releasedVersions = relasedVersions;
	}

    @Override
	public Map< Integer, DocumentVersion > getDocumentVersions() {
        return documentVersions;
    }

    @Override
	public void setDocumentVersions( Map< Integer, DocumentVersion > docVersions ) {
        this.documentVersions = docVersions;
    }

    @Override
	public DocumentVersion getLastDocumentVersion() {
	   	// Active and deleted versions are both considered, in DocumentVersionComparator order; the
	   	// last one wins, and if it has a reactivated version that version is returned instead,
	   	// following one link only. Returns null when neither map holds a version.
	   	List< DocumentVersion > ret = new ArrayList< DocumentVersion >( );
	   	ret.addAll( this.getAllDocumentVersions());
	   	DocumentVersion dv = ret.isEmpty() ? null : ret.get( ret.size() - 1 );
	   	if (dv != null && dv.getReactivatedDocumentVersion() != null ){
	   		dv = dv.getReactivatedDocumentVersion();
	   	}
	   	return dv;
    }
    
    @Override
	public DocumentVersion getFirstDocumentVersion() {
	   	// Deleted versions are ignored here; the result is null when the active map is null or
	   	// empty.
	   	List< DocumentVersion > ret = getDocumentVersionsSortedByVersion( );
	   	return ret != null && !ret.isEmpty() ? ret.get( 0 ) : null;

    }
    
    /**
     * Sorts the documentVersions of this document by version number.
     * 
     * @return a sorted list of all documentVersions of this document
     */
    @Override
	public List<DocumentVersion> getDocumentVersionsSortedByVersion() {
    	// Returns null, not an empty list, when no active version map was set.
    	if( this.getDocumentVersions() == null ) { 
    		return null; 
    	}

    	List< DocumentVersion > ret = new ArrayList< DocumentVersion >( );
    	ret.addAll( this.getDocumentVersions().values() );
    	Collections.sort( ret, new DocumentVersionComparator() );

    	return ret;
    }
    
    /**
     * Unlike the other sorted getters, this never returns null: a null or empty map yields an
     * empty list.
     */
    public List< ReleasedDocument > getReleasedVersionsSortedByVersion() {
    	List< ReleasedDocument > releasedVersions = new ArrayList<ReleasedDocument>();
    	if ( this.getReleasedVersions() != null && !this.getReleasedVersions().isEmpty()) {
    		releasedVersions.addAll( this.getReleasedVersions().values() );
    	}
    	Collections.sort( releasedVersions, new ReleasedDocumentDocumentListVersionComparator());
    	return releasedVersions;
    	
    }
    
    public Document getLastReleasedOrImplDocument() {
    	List< ReleasedDocument > releasedVersions = getReleasedVersionsSortedByVersion();
    	// Returns element 0 of the comparator's order, or this document itself when no released
    	// version exists.
    	return ( ( releasedVersions != null && !releasedVersions.isEmpty() ) ? releasedVersions.get(0) : this );
    }

    @Override
	public Map< Integer, DocumentRef > getDocumentRefs() {
        return documentRefs;
    }

    @Override
	public void setDocumentRefs( Map< Integer, DocumentRef > docRefs ) {
        this.documentRefs = docRefs;
    }

    @Override
	public Map getDateHistory( ) {
        return dateHistory;
    }

    @Override
	public void setDateHistory( Map dateHistory ) {
       this.dateHistory = dateHistory;
    }
    
	public DocumentDateHistoryPart getLastDocumentDateHistoryPart( ) {
		// Sorting descending puts the latest edit date at index 0; the result is null when no date
		// history map was set or it is empty.
		List< DocumentDateHistoryPart > docDateHistorySorted = getDateHistorySortedByDate(false);
	   	return docDateHistorySorted != null && !docDateHistorySorted.isEmpty() ? docDateHistorySorted.get( 0 ) : null;
	}
    
	public List< DocumentDateHistoryPart > getDateHistorySortedByDate(boolean asc) {
    	if( this.getDateHistory() == null ) { 
    		return null; 
    	}

    	List< DocumentDateHistoryPart > ret = new ArrayList< DocumentDateHistoryPart >( );
    	ret.addAll( this.getDateHistory().values() );
    	Collections.sort( ret, new DocumentDateHistoryPartComparator( asc ) );

    	return ret;
	}

    @Override
	public DocumentListImpl getDocumentList() {
        return documentList;
    }

    public void setDocumentList( DocumentListImpl documentList ) {
        this.documentList = documentList;
    }

	public int getModified() {
		return modified;
	}

	public void setModified( int modified ) {
		this.modified = modified;
	}

	public Map< Integer, DocumentVersion > getDeletedDocumentVersions() {
		return deleteDocumentVersions;
	}

	public void setDeletedDocumentVersions( 
			Map< Integer, DocumentVersion > deleteDocumentVersions ) {
		this.deleteDocumentVersions = deleteDocumentVersions;
	}
	
	@Override
	public Collection< DocumentVersion > getAllDocumentVersions() {
		final ArrayList< DocumentVersion > versions = new ArrayList< DocumentVersion >();
		if ( getDocumentVersions() != null ) {
			versions.addAll( getDocumentVersions().values() );
		}
		if ( getDeletedDocumentVersions() != null ) {
			versions.addAll( getDeletedDocumentVersions().values() );
		}
		Collections.sort( versions, new DocumentVersionComparator() );
		return versions;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public void setAsBuiltReference(DocumentImpl asBuiltReference) {
		this.asBuiltReference = asBuiltReference;
	}

	public DocumentImpl getAsBuiltReference() {
		return asBuiltReference;
	}
}
