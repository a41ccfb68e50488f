/*
 * Declares get by Integer ID, list all, save, update and delete for NetworkType records.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.NetworkType;

import java.util.List;

public interface 
	NetworkTypeDAO 
{

	public NetworkType 
		get(Integer id);
	
	public List
		getAll();
		
	public NetworkType
		save(NetworkType n);
	
	public NetworkType
		update(NetworkType n);
	
	public void
		delete(NetworkType n);

}
