/*
 * Manages meta tags through the inherited Hibernate session: basic create, read, update and
 * delete, a listing ordered by position, and a lookup by name, reference name and format.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.meta.MetaTag;
import at.cdes.db.dao.MetaTagDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate implementation of MetaTagDAO.
 */
public class MetaTagDAOHibernate extends HibernateDaoSupport implements MetaTagDAO
{
    /**
     * Uses load, so an unknown id yields a proxy that fails on first access instead of null.
     */
    public MetaTag get(Integer metaTagId)
    {
        return (MetaTag) this.getSession().load(MetaTag.class, metaTagId);
    }

    public MetaTag update(MetaTag metaTag)
    {
        this.getSession().merge(metaTag);
        return metaTag;
    }

    public MetaTag save(MetaTag metaTag)
    {
        return this.get((Integer)this.getSession().save(metaTag));
    }

    public void delete(MetaTag metaTag)
    {
        this.getSession().delete(metaTag);
    }

    public List<MetaTag> getAll()
    {
        Criteria crit = this.getSession().createCriteria(MetaTag.class);
        crit.addOrder(Order.asc("position"));
        return crit.list();
    }

    /**
     * All three values must match. With several matches, the first row of an unordered query is
     * returned; with none, the result is null.
     */
    public MetaTag getByNameAndType(String tagName, String sharepointName, int tagFormat)
    {
        Criteria crit = this.getSession().createCriteria(MetaTag.class);
        crit.add(Restrictions.eq("name", tagName));
        crit.add(Restrictions.eq("sharepointReferenceName", sharepointName));
        crit.add(Restrictions.eq("tagFormat", tagFormat));
        List tags = crit.list();
        if (tags != null && !tags.isEmpty())
            return (MetaTag)tags.get(0);
        return null;
    }
}
