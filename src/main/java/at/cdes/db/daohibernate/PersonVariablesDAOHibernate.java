/*
 * Stores and fetches the PersonVariables record of a person through the Hibernate session; save
 * reloads the new row by its generated id using load, and getByPerson finds the record through the
 * person.id property.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.person.PersonVariables;
import at.cdes.db.dao.PersonVariablesDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class PersonVariablesDAOHibernate extends HibernateDaoSupport implements
		PersonVariablesDAO {

	@Override
	public PersonVariables get(Integer id) {
		return (PersonVariables) getSession().load(
				PersonVariables.class, id);
	}
	
	@Override
	public PersonVariables getByPerson(
			Integer id) {
		Criteria crit = getSession().createCriteria(
				PersonVariables.class);
		// Filters on the associated person's id without an explicit join; uniqueResult gives null
		// if there is no record and throws if a person has several.
		crit.add(Restrictions.eq("person.id", id));
		return (PersonVariables) crit.uniqueResult();
	}

	@Override
	public PersonVariables update(
			PersonVariables personVariables) {
		getSession().merge(personVariables);
		return personVariables;
	}

	@Override
	public PersonVariables save(
			PersonVariables personVariables) {
		return get((Integer) getSession().save(personVariables));
	}

	@Override
	public void delete(
			PersonVariables personVariables) {
		getSession().delete(personVariables);
	}

}
