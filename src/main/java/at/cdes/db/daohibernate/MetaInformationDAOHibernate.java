/*
 * Reads, saves, merges and deletes MetaInformation entities through the inherited Hibernate
 * session.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.meta.MetaInformation;
import at.cdes.db.dao.MetaInformationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

/**
 * Hibernate implementation of MetaInformationDAO.
 */
public class MetaInformationDAOHibernate extends HibernateDaoSupport implements MetaInformationDAO
{
    /**
     * Uses get, so an unknown id yields null rather than a proxy; save re-reads the new entity
     * through this method.
     */
    public MetaInformation get(Integer metaInformationId)
    {
        return (MetaInformation) this.getSession().get(MetaInformation.class, metaInformationId);
    }

    /**
     * Returns the argument, not the copy produced by merge.
     */
    public MetaInformation update(MetaInformation metaInformation)
    {
        this.getSession().merge(metaInformation);
        return metaInformation;
    }

    public MetaInformation save(MetaInformation metaInformation)
    {
        return this.get((Integer)this.getSession().save(metaInformation));
    }

    public void delete(MetaInformation metaInformation)
    {
        this.getSession().delete(metaInformation);
    }
}
