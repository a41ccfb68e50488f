/*
 * Declares get, save, update and delete for MasterDataSet, plus getAllFromNetwork, which lists the
 * sets for one network ID.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.network.MasterDataSet;

import java.util.List;

public interface
	MasterDataSetDAO 
{
	public MasterDataSet
		getMasterDataSet(Integer id);
	
	public void
		delete(MasterDataSet mds);
	
	public MasterDataSet
		save(MasterDataSet mds);
	
	public MasterDataSet
		update(MasterDataSet mds);
	
	public List
		getAllFromNetwork(Integer networkId);
	
}
