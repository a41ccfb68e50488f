package at.cdes.db.dao;

import at.cdes.bo.data.CdesDataObject;

import java.io.Serializable;

/**
 * A generic entry point keyed by the entity Class rather than by a typed DAO. Serializable is
 * imported only as the primary key type of get; unlike AttachmentDAO, this interface does not
 * extend it. The get result is the general CdesDataObject, so callers cast to the class they
 * passed in.
 */
public interface
    CdesDataObjectDAO {

    /****************************************************************************************

 	COMMENT:
 	Prepare session to make an import of given stuff.
 	* 
 	INPUT:
 	
 					
 	OUTPUT: 
 	- 
 	
 	EXCEPTION:
 	- HibernateException					Hibernate Exception

****************************************************************************************/
    
    public void prepareForImport() ;
	
	/****************************************************************************************

 	COMMENT:
 	CurrentSession of DAO-Object is evicted. Then given CDES-Data-Object is
 	saved/ updated. 
 	* 
 	INPUT:
 	Class						cdesDataObjectClass				Hibernate-Object-Class
 									which has CDESDataObjectAdapter-superclass
 	CdesDataObject		cdesDataObject							object to store
 					
 					
 	OUTPUT: 
 	- 
 	
 	EXCEPTION:
 	- HibernateException					Hibernate Exception

****************************************************************************************/
    
    public CdesDataObject 
		save( 
			Class					cdesDataObjectClass,
			CdesDataObject	cdesDataObject
		);
	
	/****************************************************************************************

 	COMMENT:
 	Given object is retrieved.
 	
 	INPUT:
 	Class						cdesDataObject						Hibernate-Object-Class
 									which has CDESDataObjectAdapter-superclass
 	Serializable	primaryKey								primary key
 					
 					
 	OUTPUT: 
 	CdesDataObject	retrieved object
 	 
 	EXCEPTION:
 	- HibernateException					Hibernate Exception

****************************************************************************************/
	
	public CdesDataObject 
		get( 
			Class 		cdesDataObjectClass, 
			Serializable primaryKey 
		); 
}
