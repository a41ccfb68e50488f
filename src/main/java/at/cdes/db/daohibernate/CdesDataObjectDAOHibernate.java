/*
 * Stores and reads any CdesDataObject through Hibernate by its entity class, saving under the
 * class name and returning the reloaded instance. prepareForImport sets the session to flush
 * before every query, so later reads during an import see rows saved earlier.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.db.dao.CdesDataObjectDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;

import org.hibernate.FlushMode;

public class CdesDataObjectDAOHibernate extends HibernateDaoSupport implements CdesDataObjectDAO
{
    @Override
    public void prepareForImport()
    {
        getSession().setFlushMode(FlushMode.ALWAYS);
    }

    public CdesDataObject get(final Class clazz, final Serializable id)
    {
        return (CdesDataObject) getSession().get(clazz, id);
    }

    public CdesDataObject save(Class clazz, final CdesDataObject o)
    {
        return get(clazz, getSession().save(clazz.getName(), o));
    }
}
