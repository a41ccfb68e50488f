/*
 * Hibernate data access for a person's stored old passwords: listing them by person id through a
 * Criteria join on person, loading one by id, saving, and deleting.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.person.OldPassword;
import at.cdes.db.dao.OldPasswordDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OldPasswordDAOHibernate extends HibernateDaoSupport implements OldPasswordDAO {

    public List<OldPassword> getByPerson(Integer personId){
        Criteria crit = getSession().createCriteria(OldPassword.class)
                .createCriteria("person")
                .add(Restrictions.idEq(personId));
        return crit.list();
    }

    public OldPassword get(Integer id){
        // load returns a proxy, so an unknown id fails on first access instead of returning null;
        // save reads the new row back through it.
        return (OldPassword) getSession().load(OldPassword.class, id);
    }

    public OldPassword save(OldPassword oldPassword){
        return get((Integer) getSession().save(oldPassword));

    }

    public void delete(OldPassword oldPassword){
        getSession().delete(oldPassword);
    }
}
