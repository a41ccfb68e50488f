package at.cdes.db.dao;

import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.bo.data.network.Network;

import java.util.List;

/**
 * In getAll the group is a primitive int, so it cannot be null; per its comment, 0 selects every
 * group.
 */
public interface 
	DocumentTypeDAO 
{
	public DocumentType
		get(Integer id);

	/**
	 * Get all available DocumentTypes from a specific documentType group.
	 * If 0 is passed for the group attribute all available doctypes
	 * will be returned.
	 *
	 * @param n
	 * @param group
	 * @return
	 */
	public List
	    getAll(Network n,int group,MasterDataSet mds);

	
	public DocumentType 
		save(DocumentType d);
	
	public DocumentType 
		update(DocumentType d);

	/**
	 * There are two ways to delete. Per its comment, deleteDocumentType also removes the reference
	 * to the default first. isDeletable can be asked beforehand.
	 */
	public void
		delete(DocumentType d);

	/***************************************************************************************
	Delete reference to default and delete the DocumentType
	****************************************************************************************/

	public void
		deleteDocumentType(DocumentType d);

    /**
     * Checks whether the given documenttype
     * is deletable.
     *  
     * @param dt - documenttype what you want to delete
     * @return - whether it is deletable
     */
    public boolean 
    	isDeletable(DocumentType dt);
}
