/*
 * Reads, lists, saves and deletes Localisation entities through the inherited Hibernate session.
 * get uses load, so an unknown id yields a proxy that fails only on first access, and save returns
 * such a proxy for the generated id.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.localisation.Localisation;
import at.cdes.db.dao.LocalisationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

/**
 * Hibernate Specialisation of LocalisationDAO
 */
public class LocalisationDAOHibernate
        extends HibernateDaoSupport implements LocalisationDAO {

    public Localisation get(Integer id) {
        return (Localisation) this.getSession().load(Localisation.class, id);
    }

    public List getAll() {
        return this.loadAllHibernate(Localisation.class);
    }

    public Localisation save(Localisation localisation) {
        return this.get((Integer) this.getSession().save(localisation));
    }

    public void delete(Localisation localisation) {
        this.getSession().delete(localisation);
    }
}
