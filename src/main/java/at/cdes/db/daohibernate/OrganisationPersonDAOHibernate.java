/*
 * Looks up OrganisationPerson links and the Person entities behind them. Persons are filtered by
 * status, surname prefix and network membership, reached through joins across organisation and
 * networks. Saves read the new row back by its generated id through load, and updates merge
 * detached instances.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class OrganisationPersonDAOHibernate extends HibernateDaoSupport implements OrganisationPersonDAO {
	@Override
	public OrganisationPerson get(Integer id) {
		// load returns a proxy, so an unknown id only fails when the proxy is first touched.
		return  (OrganisationPerson) getSession().load(OrganisationPerson.class, id);
	}

	@Override
	public OrganisationPerson get(Integer personId, Integer organisationId) {
		// With several matches the first row is returned. If the query finds nothing, get(0)
		// throws rather than returning null.
		return (OrganisationPerson) findHibernate(" from OrganisationPerson where person.id = ? and organisation.id = ?", new Object[] {
				personId, organisationId
			}).get(0);
	}

	@Override
	public OrganisationPerson getByPersonOrgPersonId(Integer personId, Integer organisationPersonId) {
		Criteria crit = getSession().createCriteria(OrganisationPerson.class);

		// Both the link id and its person must match; a link that belongs to another person yields
		// null.
		crit.add(Restrictions.idEq(organisationPersonId));
		crit.createCriteria("person").add(Restrictions.idEq(personId));

		List<OrganisationPerson> res = crit.list();

		if (!res.isEmpty())
			return res.get(0);
		return null;
	}

	@Override
	public List getAll(Integer networkId) {
		// A null networkId returns every link and skips the joins.
		if (networkId == null) {
			return loadAllHibernate(OrganisationPerson.class);
		}
		Criteria crit = getSession().createCriteria(OrganisationPerson.class);

		crit.createCriteria("organisation").createCriteria("networks").add(Restrictions.idEq(networkId));

		return crit.list();

	}

	@Override
	public List getAllPersons(Integer networkId, Integer networkMemberId, String criterion, Integer personStatus) {

		Criteria crit = getSession().createCriteria(Person.class);

		// A non-negative status selects that exact value. A negative one, e.g. -1, selects every
		// status except 2. Null applies no status filter.
		if (personStatus != null && personStatus.intValue() >= 0) {
			crit.add(Restrictions.like("status", personStatus.intValue()));
		}

		if (personStatus != null && personStatus.intValue() < 0) {
			crit.add(Restrictions.ne("status", 2));
		}

		if (criterion != null) {
			crit.add(Restrictions.like("surName", criterion + "%"));
		}

		// networkId takes precedence. The member branch returns persons of organisations in any
		// network that contains networkMemberId.
		if (networkId != null) {

			crit.createCriteria("organisationPersons").createCriteria("organisation").createCriteria("networks")
				.add(Restrictions.idEq(networkId));
		} else if (networkMemberId != null) {

			crit.createCriteria("organisationPersons").createCriteria("organisation").createCriteria("networks").createCriteria("organisations")
				.add(Restrictions.idEq(networkMemberId));
		}

		List<Person> pers = crit.list();

		// the joins can return a person more than once
		List<Person> result = new ArrayList<Person>();

		// contains relies on Person.equals and scans the result each time, so the cost grows with
		// the square of the row count. The first-seen order is kept.
		for (Person per : pers) {
			if (!result.contains(per)) {
				result.add(per);
			}

		}

		return result;
	}

	@Override
	public OrganisationPerson save(OrganisationPerson orgPerson) {
		Integer id = (Integer) getSession().save(orgPerson);

		// get uses load, so the caller receives the session's instance or a proxy for the new id.
		return get(id);
	}

	@Override
	public void delete(OrganisationPerson orgPerson) {
		getSession().delete(orgPerson);
	}

	@Override
	public OrganisationPerson update(OrganisationPerson orgPerson) {
		// Returns the argument rather than the managed copy that merge produces.
		getSession().merge(orgPerson);

		return orgPerson;
	}

	@Override
	public List getAllFromOtherNetworks(Integer ownNetworkId, String filter, Integer personStatus) {

		Criteria crit = getSession().createCriteria(Person.class);

		if (personStatus != null && personStatus.intValue() >= 0) {
			crit.add(Restrictions.like("status", personStatus.intValue()));
		} else if (personStatus != null && personStatus.intValue() < 0) {
			crit.add(Restrictions.ne("status", 2));
		}

		if (filter != null) {
			crit.add(Restrictions.like("surName", filter + "%"));
		}

		// A person qualifies through any organisation in any network whose id differs from
		// ownNetworkId. Unlike getAllPersons, the rows are not de-duplicated.
		crit.createCriteria("organisationPersons").createCriteria("organisation").createCriteria("networks")
			.add(Restrictions.ne("id", ownNetworkId));

		return crit.list();
	}

}
