/*
 * Provides create, read, update and delete for master data sets, plus a lookup of all sets that
 * belong to one network, through the inherited Hibernate session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.MasterDataSet;
import at.cdes.db.dao.MasterDataSetDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class MasterDataSetDAOHibernate
    extends HibernateDaoSupport implements MasterDataSetDAO {

    public void delete(MasterDataSet set) {
        getSession().delete(set);
    }

    public MasterDataSet getMasterDataSet(Integer id) {
        return (MasterDataSet) getSession().load(
            MasterDataSet.class,
            id);
    }

    public MasterDataSet save(MasterDataSet set) {
        return getMasterDataSet((Integer) getSession().save(set));
    }

    /**
     * Merges into the session but returns the argument, not the copy merge returns.
     */
    public MasterDataSet update(MasterDataSet set) {
        getSession().merge(set);
        return set;
    }

    /**
     * Inner-joins the network association and matches its id, so sets without a network never
     * appear.
     */
    @SuppressWarnings("unchecked")
    public List getAllFromNetwork(Integer networkId) {
        Criteria crit = getSession().createCriteria(MasterDataSet.class);
        crit.createCriteria("network").add(Restrictions.idEq(networkId));
        return crit.list();
    }

}
