/*
 * Plain CRUD access to ReviewCyclePositionType entities through the inherited session, with
 * lookups done by get rather than load.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.cycle.ReviewCyclePositionType;
import at.cdes.db.dao.ReviewCyclePositionTypeDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class ReviewCyclePositionTypeDAOHibernate extends HibernateDaoSupport
        implements ReviewCyclePositionTypeDAO {

    public ReviewCyclePositionTypeDAOHibernate() {
    }

    @Override
    public ReviewCyclePositionType get(Integer id) {
        // Session.get queries at once and returns null for an unknown id.
        return (ReviewCyclePositionType) getSession().get(
                ReviewCyclePositionType.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getAll() {
        return loadAllHibernate(ReviewCyclePositionType.class);
    }

    @Override
    public ReviewCyclePositionType save(ReviewCyclePositionType cons) {
        return get((Integer) getSession().save(cons));
    }

    @Override
    public ReviewCyclePositionType merge(ReviewCyclePositionType cons) {
        // The managed copy that merge produces is returned, not the argument.
        cons = (ReviewCyclePositionType) getSession().merge(cons);
        return cons;
    }

    @Override
    public ReviewCyclePositionType update(ReviewCyclePositionType cons) {
        // update reattaches a detached instance. The following get then returns that same
        // session-held instance.
        getSession().update(cons);
        return (ReviewCyclePositionType) getSession().get(
                ReviewCyclePositionType.class, cons.getId());
    }

    @Override
    public void delete(ReviewCyclePositionType cons) {
        getSession().delete(cons);
    }

}
