/*
 * Manages consortia: organisations that act as a consortium head and hold a map of member
 * organisations. It uses four DAOs: the consortium DAO reads and writes the consortium itself, the
 * organisation DAO loads members, the network DAO loads and merges networks, and the
 * organisation-person DAO turns a person id into an organisation id for filtering. Insert and
 * update rebuild the member map from wrapper lists in which only selected entries count, and both
 * reject a list with nothing selected. Links between consortia, members and networks are set on
 * both sides in memory before the DAO write, and every DAO must be injected through its setter
 * before use.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.organisation.OrganisationWrapper;
import at.cdes.db.dao.ConsortiumDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.service.ConsortiumOperations;
import at.cdes.service.exception.ConsortiumNoOrganisationException;
import at.cdes.util.DLStringMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ConsortiumOperationsImpl implements ConsortiumOperations {

	private ConsortiumDAO consortiumDAO;
	private OrganisationDAO organisationDAO;
	private NetworkDAO networkDAO;
	private OrganisationPersonDAO organisationPersonDAO;

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	@Override
	public Organisation getConsortium(Integer id) {
		return consortiumDAO.get(id);
	}

	@Override
	public List getConsortiums(Integer networkId, Integer organisationPersonId, String filter) {
		Integer organisationId = null;
		if (organisationPersonId != null) {
			organisationId = organisationPersonDAO.get(organisationPersonId).getOrganisation().getId();

		}
		return consortiumDAO.getAll(networkId, organisationId, filter);
	}

	@Override
	public Organisation insertConsortium(Organisation con, List organisations, Integer networkId) throws RuntimeException {
		boolean selected = false;

		if (networkId != null) {
			Network network = networkDAO.get(networkId);

			// Replaces any network map already on the incoming consortium, so only the given
			// network is linked.
			con.setNetworks(new HashMap());
			con.getNetworks().put(network.getId(), network);

			network.getOrganisations().put(null, con);
		}
		// From here on the returned instance is used, since it carries the id.
		con = consortiumDAO.save(con);
		con.setConsortiumHead(true);
		con.setConsortiumMembers(new HashMap());
		for (Iterator it = organisations.iterator(); it.hasNext();) {
			OrganisationWrapper wrap = (OrganisationWrapper) it.next();
			// Only selected wrappers count; for example, three wrappers with one selected yield
			// exactly one member.
			if (wrap.isSelected()) {
				selected = true;
				Organisation member = organisationDAO.get(wrap.getId());
				member.getConsortiums().put(con.getId(), con);
				con.getConsortiumMembers().put(member.getId(), member);
				organisationDAO.update(member);
			}
		}
		// The check runs after the save and the member updates, so those writes have already been
		// issued when the exception is thrown.
		if (!selected) {
			throw new ConsortiumNoOrganisationException("Insert failed. No organisation was chosen for the consortium!");
		}
		// Merge returns the managed copy, so callers must use the returned object rather than the
		// one they passed in.
		return consortiumDAO.merge(con);
	}

	@Override
	public void deleteConsortium(Organisation org) {
		// the network link is written from the network side only, so each network drops it first
		for (Iterator it = org.getNetworks().values().iterator(); it.hasNext();) {
			Network network = (Network) it.next();
			network.getOrganisations().remove(org.getId());
			networkDAO.merge(network);
		}
		// The consortium is deleted only after every linked network has been merged without it.
		consortiumDAO.delete(org);
	}

	@Override
	public Organisation updateConsortium(Organisation localCon, List organisations) {
		boolean selected = false;
		// All further changes go to the merged copy, so localCon is not touched after this point.
		Organisation con = consortiumDAO.merge(localCon);
		// can not be null here
		con.setConsortiumHead(true);
		// Clearing first means members that are not selected again drop out; for example, members
		// {1,2} with selection {2,3} become {2,3}.
		con.getConsortiumMembers().clear();
		Iterator it = organisations.iterator();
		while (it.hasNext()) {
			OrganisationWrapper wrap = (OrganisationWrapper) it.next();
			if (wrap.isSelected()) {
				selected = true;
				Organisation member = organisationDAO.get(wrap.getId());
				member.getConsortiums().put(con.getId(), con);
				con.getConsortiumMembers().put(member.getId(), member);
			}
		}
		if (!selected) {
			throw new ConsortiumNoOrganisationException("Update failed for consortium " + con.getName()
					+ ". No organisation was chosen for the consortium!");
		}
		return consortiumDAO.update(con);
	}

	public void setConsortiumDAO(ConsortiumDAO consortiumDAO) {
		this.consortiumDAO = consortiumDAO;
	}

	public void setOrganisationDAO(OrganisationDAO organisationDAO) {
		this.organisationDAO = organisationDAO;
	}

	private void copyConsortium(Organisation localCon, Organisation con) {
		con.setConsortiumHead(localCon.isConsortiumHead());
		con.setConsortiums(localCon.getConsortiums());
		con.setEmailAddress(localCon.getEmailAddress());
		con.setFacsimileNumber(localCon.getFacsimileNumber());
		con.setCountry(localCon.getCountry());
		con.setLocalityName(localCon.getLocalityName());
		con.setMobileTelephoneNumber(localCon.getMobileTelephoneNumber());
		con.setName(localCon.getName());
		con.setNetworks(localCon.getNetworks());
		con.setOrganisationPersons(localCon.getAllOrganisationPersons());
		con.setOwnNetworks(localCon.getOwnNetworks());
		con.setPostalAddress(localCon.getPostalAddress());
		con.setPostalCode(localCon.getPostalCode());
		con.setStateOrProvinceName(localCon.getStateOrProvinceName());
		con.setTelephoneNumber(localCon.getTelephoneNumber());
	}

	public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	@Override
	public List getOtherNetworksConsortiums(Integer networkId, String filter) {
		List<Organisation> organisations = consortiumDAO.getOtherNetworksAllConsortiums(networkId, filter);

		// exclude consortia that are members in own network
		List<Organisation> excludedOwn = new ArrayList<Organisation>();
		for (Organisation organisation : organisations) {
			// Consortia with a null network map are dropped as well; for example, with networkId
			// 5, networks {3} are kept, while {3,5} and null are not.
			if (organisation.getNetworks() != null && !organisation.getNetworks().keySet().contains(networkId)) {
				excludedOwn.add(organisation);
			}
		}
		return excludedOwn;
	}

	@Override
	public void addConsortiumToNetwork(Integer consortiumId, Integer networkId) {
		Organisation consortium = getConsortium(consortiumId);
		Network network = networkDAO.get(networkId);

		if (consortium.getNetworks() == null) {
			consortium.setNetworks(new HashMap<>());
		}
		consortium.getNetworks().put(networkId, network);

		if (network.getOrganisations() == null) {
			network.setOrganisations(new HashMap<>());
		}
		network.getOrganisations().put(consortiumId, consortium);
		Collection<Organisation> members = consortium.getConsortiumMembers().values();
		for (Organisation member : members) {
			network.getOrganisations().put(member.getId(), member);
		}

		networkDAO.merge(network);
		consortiumDAO.update(consortium);

	}

	@Override
	public List<Organisation> getPotentialConsortiaWithMatchingNames(String orgName, int maxDistance, Integer networkId, Integer activeConsId) {
		List ret = new ArrayList();
		// With no active consortium the network filter is dropped and all consortia are searched;
		// with one, only the network's consortia are searched.
		List<Organisation> allOrgs = consortiumDAO.getAll(activeConsId == null ? null : networkId, null, null);
		for (Organisation org : allOrgs) {
			// Both names are lower-cased, so the distance check ignores case; the active
			// consortium is skipped, and a null activeConsId equals no id, so then nothing is
			// skipped.
			if (!org.getId().equals(activeConsId) && DLStringMatcher.valdiateDistance(org.getName().toLowerCase(), orgName.toLowerCase(), maxDistance)) {
				ret.add(org);
			}
		}
		return ret;
	}
}
