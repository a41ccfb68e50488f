/*
 * Reads and writes Organisation entities through the Hibernate session. It builds Criteria lookups
 * by name prefix, initial letter and network membership, and both listing methods that take a
 * filter exclude consortium heads. update saves the consortium, consortium-member and network maps
 * before a merge and puts them back into the managed copy before reattaching it.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class OrganisationDAOHibernate extends HibernateDaoSupport implements OrganisationDAO {
	@Override
	public Organisation get(Integer id) {
		// load returns a proxy without querying, so a missing id only fails when the proxy is
		// first used.
		return (Organisation) getSession().load(Organisation.class, id);
	}

	@Override
	public List<Organisation> getByName(String name) {
		// The name is a LIKE prefix used as given, so % or _ inside it act as wildcards. A null
		// name becomes the pattern "null%".
		Criteria crit = getSession().createCriteria(Organisation.class).add(Restrictions.like("name", name + "%"));

		return crit.list();
	}


	static Logger logger = Logger.getLogger(OrganisationDAOHibernate.class);

	@Override
	public List getAll(Integer networkId, Integer networkMemberId, String filter) {
		Criteria crit = getSession().createCriteria(Organisation.class);

		crit.add(Restrictions.eq("consortiumHead", false));

		if (filter != null) {
			// a single letter selects the names starting with that letter
			if (filter.length() == 1) {
				// A one-character filter is lowercased and turned into a range on name. For
				// example, 'M' becomes name >= "m" and name < "n"; 'a' gets only an upper bound
				// and 'z' only a lower one.
				filter = filter.toLowerCase();

				char c = filter.charAt(0);

				if (c == 'a') {
					crit.add(Restrictions.lt("name", "b"));
				} else if (c == 'z') {
					crit.add(Restrictions.ge("name", "z"));
				} else {
					crit.add(Restrictions.and(Restrictions.ge("name", String.valueOf(c)),
								Restrictions.lt("name", String.valueOf((char) (c + 1)))));
				}
			} else {
				// Longer filters are prefix matches and keep their case.
				crit.add(Restrictions.like("name", filter + "%"));
			}
		}

		// networkId takes precedence over networkMemberId. The member form returns organisations
		// sharing any network with that member organisation.
		if (networkId != null) {
			crit.createCriteria("networks").add(Restrictions.idEq(networkId));

		} else if (networkMemberId != null) {
			crit.createCriteria("networks").createCriteria("organisations").add(Restrictions.idEq(networkMemberId));
		}

		return crit.list();
	}

	@Override
	public Organisation save(Organisation organisation) {
		return get((Integer) getSession().save(organisation));
	}

	@Override
	public void delete(Organisation organisation) {
		getSession().delete(organisation);
	}

	@Override
	public Organisation update(Organisation organisation) {
		// Each association map is copied before merge and re-added to the managed copy under every
		// entry's id. After that, update attaches the copy.
		ArrayList<Organisation> consortiums = new ArrayList<Organisation>(organisation.getConsortiums().values());
		ArrayList<Organisation> consirtiumMembers = new ArrayList<Organisation>(organisation.getConsortiumMembers().values());
		ArrayList<Network> networks = new ArrayList<Network>(organisation.getNetworks().values());

		organisation = (Organisation) getSession().merge(organisation);

		// re-add the associations collected before the merge
		for (Organisation cons : consortiums)
			organisation.getConsortiums().put(cons.getId(), cons);
		for (Organisation consMem : consirtiumMembers)
			organisation.getConsortiumMembers().put(consMem.getId(), consMem);
		for (Network net : networks)
			organisation.getNetworks().put(net.getId(), net);

		getSession().update(organisation);

		return organisation;
	}

	@Override
	public List<Organisation> getOtherNetworksAll(Integer networkId, String filter) {
		Criteria crit = getSession().createCriteria(Organisation.class).add(Restrictions.eq("consortiumHead", false));

		if (filter != null) {
			crit.add(Restrictions.like("name", filter + "%"));
		}

		if (networkId != null) {
			crit.createCriteria("networks").add(Restrictions.not(Restrictions.idEq(networkId)));
		}

		// The network join yields one row per matching network, and DISTINCT_ROOT_ENTITY collapses
		// these so each organisation appears once. An organisation qualifies when at least one of
		// its networks has an id other than networkId.
		crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		return crit.list();
	}

	@Override
	public int getActiveOrganisationCount() {
		Criteria crit = getSession().createCriteria(Organisation.class);

		crit.setProjection(Projections.count("id"));

		List list = crit.list();

		// The count projection yields a single row; a null or empty list maps to 0.
		if (list == null || list.isEmpty())
			return 0;
		return (Integer) list.get(0);

	}

}
