package at.cdes.hibernate;

import java.util.Collection;
import java.util.List;

import org.clazzes.util.aop.ThreadLocalManager;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Base of the Hibernate DAOs. They work on the session that HibernateSessionInterceptor or
 * HibernateSessionOptimizer bound to the current thread under hibernateThreadLocalKey.
 */
public abstract class HibernateDaoSupport {

	private String hibernateThreadLocalKey;

	public String getHibernateThreadLocalKey() {
		return this.hibernateThreadLocalKey;
	}

	public void setHibernateThreadLocalKey(String hibernateThreadLocalKey) {
		this.hibernateThreadLocalKey = hibernateThreadLocalKey;
	}

	/**
	 * @return the session bound to the current thread, or null when none is bound.
	 */
	protected Session getSession() {
		return (Session) ThreadLocalManager.getBoundResource(this.hibernateThreadLocalKey);
	}

	/**
	 * Runs an HQL query whose positional parameters (?) take the given values in order.
	 */
	@SuppressWarnings("rawtypes")
	protected List findHibernate(String hql, Object... params) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i, params[i]);
		}
		return query.list();
	}

	/**
	 * @return all persistent instances of the class.
	 */
	@SuppressWarnings("rawtypes")
	protected List loadAllHibernate(Class entityClass) {
		return getSession().createCriteria(entityClass).list();
	}

	@SuppressWarnings("rawtypes")
	protected void deleteAllHibernate(Collection entities) {
		Session session = getSession();
		for (Object entity : entities) {
			session.delete(entity);
		}
	}
}
