/*
 * Plain CRUD access to ReviewCycleResultOption entities. get uses load, so it may return a proxy.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCycleResultOption;
import at.cdes.db.dao.ReviewCycleResultOptionDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCycleResultOptionDAOHibernate extends HibernateDaoSupport
        implements ReviewCycleResultOptionDAO {

    @Override
    public ReviewCycleResultOption get(Integer id) {
        // load does not check that the row exists; an unknown id fails only when the proxy is
        // first used.
        return (ReviewCycleResultOption) getSession().load(
                ReviewCycleResultOption.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List getAll() {
        return loadAllHibernate(ReviewCycleResultOption.class);
    }

    @Override
    public ReviewCycleResultOption save(ReviewCycleResultOption cons) {
        // The generated Integer id is passed to get, which returns the instance now held by the
        // session.
        return get((Integer) getSession().save(cons));
    }

    @Override
    public ReviewCycleResultOption update(ReviewCycleResultOption cons) {
        // The managed instance produced by merge is returned.
        return (ReviewCycleResultOption) getSession().merge(cons);
    }
    
    @Override
    public void delete(ReviewCycleResultOption cons) {
        getSession().delete(cons);
    }
}
