/*
 * Reads and writes people, their password-reset tickets and their trainings through the current
 * Hibernate session from getSession(). Lookups that use load hand back a proxy that fails only
 * when a missing row is first touched, while get and criteria lookups yield null instead. Save
 * methods persist the object and then look it up again by the generated Integer id, so the caller
 * receives the instance the session holds. Update methods merge and return their argument, and
 * lists come from Criteria queries with optional filters on status, surname, role or owning
 * person.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.person.PasswordForgottenTicket;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.person.PersonTraining;
import at.cdes.db.dao.PersonDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class PersonDAOHibernate extends HibernateDaoSupport implements
		PersonDAO {

	/**
	 * Evicts the specified person from the session and loads it again by its
	 * id.
	 */
	@Override
	public Person getActuallyFromDatabase(
			Person person) {
		// create a copy of the Id from the original entity
		Integer personId = person.getId();
		// remove the original entity from hibernate session
		getSession().evict(person);
		// The entity is no longer cached in the session, so the proxy returned here reads the row
		// from the database on first access instead of handing back the evicted instance.
		Person actualPerson = get(personId);
		return actualPerson;
	}

	// Read
	@Override
	public Person get(Integer id) {
		// load does not query at once; an unknown id surfaces as an exception when the proxy is
		// first used, not as null.
		return (Person) getSession().load(
				Person.class, id);
	}
	
	@Override
	public List getAll(String showSurnameStartsOnly, Integer searchPersonActiveness) {

		// Both filters are optional: a null activeness adds no status restriction and a null
		// surname adds no name restriction, so passing null for both returns every person.
		Criteria crit = getSession().createCriteria(Person.class);
		// a negative value selects every status except 2
		if(searchPersonActiveness!=null && searchPersonActiveness >= 0) {
			crit.add(Restrictions.like("status", searchPersonActiveness));
		}
		else if(searchPersonActiveness!=null && searchPersonActiveness < 0){
			crit.add(Restrictions.ne("status", 2));
		}
		// Input longer than one character is not lowercased and becomes a like prefix, e.g. "Mül"
		// gives "Mül%".
		if (showSurnameStartsOnly != null) {
			// A single character becomes a range on surName: "M" is lowercased to "m" and keeps
			// surnames that are >= "m" and < "n"; a digit such as "5" gives >= "5" and < "6".
			if(showSurnameStartsOnly.length() == 1) {
				showSurnameStartsOnly = showSurnameStartsOnly.toLowerCase();
				char letter = showSurnameStartsOnly.charAt(0);
				if(letter=='a') {
					// For "a" only the upper bound "b" is set, so any surname sorting before "b"
					// matches.
					crit.add(Restrictions.lt("surName", "b"));
				}
				else if(letter=='z') {
					// For "z" there is no following letter to bound by, so everything from "z"
					// upward matches.
					crit.add(Restrictions.ge("surName", "z"));
				}
				else {
					crit.add(Restrictions.and(Restrictions.ge("surName", String.valueOf(letter)), Restrictions.lt("surName", String.valueOf((char)(letter+1)))));
				}
			}
			else
				crit.add(Restrictions.like("surName",showSurnameStartsOnly+"%"));
		}

		return crit.list();
	}

	// Save
	@Override
	public Person save(
			Person person) {
		// save returns the generated key, cast to Integer; get then loads by that key and returns
		// the instance now held by the session.
		return get((Integer) getSession().save(person));
	}

	// Delete
	@Override
	public void delete(Person person) {
		getSession().delete(person);
	}
	
	@Override
	public Person get(String login) {
		// A null or empty login returns null without running a query.
		if (login == null)
			return null;
		if (login.length() == 0)
			return null;
		List<Person> persons = getSession().createCriteria(Person.class)
				.add(Restrictions.eq("login", login)).list();
		// No match yields null, and so does more than one match, so an ambiguous login is treated
		// like an unknown one.
		if (persons == null || persons.isEmpty() || persons.size() == 0)
			return null;
		if (persons.size() > 1) {
			return null;
		}
		return persons.get(0);
	}
	
	@Override
	public List<Person> getByGlobalRole(Integer roleId) {
		// Joins the role association and keeps people whose role has the given id.
		Criteria crit = getSession().createCriteria(Person.class)
				.createCriteria("role").add(Restrictions.idEq(roleId));
		return crit.list();
	}
	
	@Override
	public Person update(
			Person person) {
		// merge copies the state onto the session's persistent instance; the argument itself is
		// what is returned.
		getSession().merge(person);
		return person;
	}
	
	@Override
	public PasswordForgottenTicket getPasswordForgottenTicket(Integer id) {
		// get returns null for an unknown id, unlike load.
		return (PasswordForgottenTicket) getSession().get(PasswordForgottenTicket.class, id);
	}
	
	@Override
	public PasswordForgottenTicket getPasswordForgottenTicketByUuid(String uuid) {
		Criteria crit = getSession().createCriteria(PasswordForgottenTicket.class);
		crit.add(Restrictions.eq("uuid", uuid));
		// uniqueResult gives null when no ticket has this uuid and throws if several do.
		return (PasswordForgottenTicket) crit.uniqueResult();
	}
	
	@Override
	public PasswordForgottenTicket save(PasswordForgottenTicket ticket) {
		return getPasswordForgottenTicket((Integer) getSession().save(ticket));
	}
	
	@Override
	public PasswordForgottenTicket update(PasswordForgottenTicket ticket) {
		getSession().merge(ticket);
		return ticket;
	}

	@Override
	public List<PersonTraining> getAllTrainings(Integer personId) {
		// Joins the person association, so only trainings of the given person id are returned.
		Criteria crit = getSession().createCriteria(PersonTraining.class)
		.createCriteria("person").add(Restrictions.idEq(personId));
		return crit.list();
	}
	
	public PersonTraining getPersonTraining(Integer trainingId) {		
		return (PersonTraining) getSession().get(PersonTraining.class, trainingId);
	}

	@Override
	public PersonTraining save(PersonTraining training) {
		Integer id = (Integer) getSession().save(training);
		return getPersonTraining(id);
	}
	
	@Override
	public PersonTraining update(PersonTraining training)
	{
	    getSession().merge(training);
	    return training;
	}
	
	@Override
	public int getActivePersonCount() {
		Criteria crit = getSession().createCriteria(Person.class);
		// Counts persons whose status is anything but 2, the same rule getAll applies for a
		// negative activeness value.
		crit.add(Restrictions.ne("status", 2));
		crit.setProjection(Projections.count("id"));
		List list = crit.list();
		if(list == null || list.isEmpty()) return 0;
		// The count projection produces a single row holding the count.
		return (Integer) list.get(0);
	}

	
}
