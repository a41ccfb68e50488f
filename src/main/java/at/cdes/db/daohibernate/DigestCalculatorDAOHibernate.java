/*
 * Looks up digest calculator types through Hibernate: one by its name with an HQL query that has a
 * single positional parameter, or every stored type through a Criteria on the class.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

public class DigestCalculatorDAOHibernate extends HibernateDaoSupport implements
		DigestCalculatorDAO {
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public DigestCalculatorType get(String name) {
		// Takes the first match; with no row of that name, returns
		// null.
		List<?> result = findHibernate("from DigestCalculatorType where name = ?", name);
		return result.isEmpty() ? null : (DigestCalculatorType) result.get(0);
	}
	
	/** 
	 * 
	 *	{@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DigestCalculatorType> getAll() {
		// A Criteria with no restriction and no Order returns every DigestCalculatorType row, in
		// no defined order.
		return this.getSession().createCriteria(DigestCalculatorType.class).list();
	}
}
