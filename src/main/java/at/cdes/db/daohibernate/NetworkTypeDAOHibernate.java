/*
 * Data access for NetworkType rows through the inherited Hibernate session. Reads go through load,
 * saving reads the new row back by its id, and updating goes through merge.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.NetworkType;
import at.cdes.db.dao.NetworkTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class NetworkTypeDAOHibernate extends HibernateDaoSupport implements
		NetworkTypeDAO {

	public NetworkType get(Integer id) {
		return (NetworkType)this.getSession().load(NetworkType.class, id);
	}

	public List getAll() {
		return this.loadAllHibernate(NetworkType.class);
	}

	public NetworkType save(NetworkType network) {
		return get((Integer)this.getSession().save(network));
	}

	public void delete(NetworkType network) {
		if (network == null)
			return;
		this.getSession().delete(network);
	}

	public NetworkType update(NetworkType network) {
		// The merged copy is discarded, and the caller's instance is returned unchanged.
		this.getSession().merge(network);
		return network;
	}

}
