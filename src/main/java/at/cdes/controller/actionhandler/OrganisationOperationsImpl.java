/*
 * Manages organisations, consortiums and their membership in networks, delegating storage to DAOs
 * injected through setters. Lookups filter by network, by the organisation of a given person and
 * by a text filter, then sort by name. Insert, delete and add-to-network keep both sides of the
 * organisation–network maps in step before persisting. Other methods build a delimited id/name
 * string of own and other-network organisations and run a fuzzy, case-insensitive name search.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.db.dao.ConsortiumDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.service.OrganisationOperations;
import at.cdes.util.DLStringMatcher;
import at.cdes.util.OgnlComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrganisationOperationsImpl implements OrganisationOperations {

	private OrganisationDAO organisationDAO;
	private NetworkDAO networkDAO;
	private ConsortiumDAO consortiumDAO;
	private OrganisationPersonDAO organisationPersonDAO;

	public Organisation getOrganisation(Integer id) {
		return organisationDAO.get(id);
	}

	public List getOrganisations(Integer networkId, Integer organisationPersonId, String filter, Locale locale) {

		Integer organisationId = null;
		// With no person id, null is passed to the DAO as the organisation restriction; otherwise
		// the person's organisation id is used.
		if (organisationPersonId != null)
			organisationId = organisationPersonDAO.get(organisationPersonId).getOrganisation().getId();

		// The DAO result is copied into a new list, so the sort never reorders the DAO's
		// collection.
		List ret = new ArrayList(organisationDAO.getAll(networkId, organisationId, filter));
		Collections.sort(ret, new OgnlComparator("name", true, locale));

		return ret;
	}

	/**
	 * @param networkId if provided, the network into which the new organisation
	 *            should be inserted, otherwise null
	 */
	public Organisation insertOrganisation(Organisation org, Integer networkId) {

		// The organisation's network map is replaced by a new map holding only this network, keyed
		// by its id. On the network side the organisation is stored under a null key.
		if (networkId != null) {
			Network network = networkDAO.get(networkId);
			org.setNetworks(new HashMap<Integer, Network>());
			org.getNetworks().put(network.getId(), network);
			network.getOrganisations().put(null, org);
		}

		return organisationDAO.save(org);
	}

	public void deleteOrganisation(Organisation org) {

		// Consortium and network links are cleared before the delete. Each network first has the
		// organisation removed by id and is merged, so the stored networks no longer point at it.
		org.setConsortiums(null);

		// remove the organisation from all its networks
		if (org.getNetworks() != null) {
			for (Iterator it = org.getNetworks().values().iterator(); it.hasNext();) {
				Network network = (Network) it.next();
				network.getOrganisations().remove(org.getId());
				networkDAO.merge(network);
			}
		}

		org.setNetworks(null);
		org.setConsortiumMembers(null);

		organisationDAO.delete(org);
	}

	/**
	 * @return the organisation returned by the DAO update
	 */
	public Organisation updateOrganisation(Organisation org) {
		return organisationDAO.update(org);
	}

	// SPRING SETTER
	public void setOrganisationDAO(OrganisationDAO organisationDAO) {
		this.organisationDAO = organisationDAO;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public List getOrganisationAndConsortiums(Integer networkId, Integer organisationPersonId, String filter, Locale locale) {

		Integer organisationId = null;
		if (organisationPersonId != null)
			organisationId = organisationPersonDAO.get(organisationPersonId).getOrganisation().getId();

		// Organisations and consortiums are put in one list and sorted together by name, so the
		// two kinds are interleaved rather than grouped.
		List ret = new ArrayList<>();
		ret.addAll(organisationDAO.getAll(networkId, organisationId, filter));
		ret.addAll(consortiumDAO.getAll(networkId, organisationId, filter));
		Collections.sort(ret, new OgnlComparator("name", true, locale));

		return ret;
	}

	public void setConsortiumDAO(ConsortiumDAO consortiumDAO) {
		this.consortiumDAO = consortiumDAO;
	}

	public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}
	
	@Override
	public List getOtherNetworksOrganisations(Integer networkId, String filter) {
		List<Organisation> organisations = organisationDAO.getOtherNetworksAll(networkId, filter);
		List<Organisation> excludedOwn = new ArrayList<>();
		
		for (Organisation organisation : organisations) {
			// Keeps organisations whose network map lacks networkId; an organisation with a null
			// network map is dropped as well.
			if (organisation.getNetworks() != null && !organisation.getNetworks().keySet().contains(networkId)) {
				excludedOwn.add(organisation);
			}
		}
		return excludedOwn;
	}
	
	@Override
	public void addOrganisationToNetwork(Organisation organisation, Network network) {
		// Missing maps on either side are created first. The network is merged before the
		// organisation is updated.
		if (organisation.getNetworks() == null) {
			organisation.setNetworks(new HashMap<>());
		}
		organisation.getNetworks().put(network.getId(), network);
		
		if (network.getOrganisations() == null) {
			network.setOrganisations(new HashMap<>());
		}
		network.getOrganisations().put(organisation.getId(), organisation);
		
		networkDAO.merge(network);
		organisationDAO.update(organisation);
	}
	
	@Override
	public Map getOrganisationPersonsByOrganisation(Integer organisationId) {
		Organisation org = organisationDAO.get(organisationId);
		return org.getAllOrganisationPersons();
	}
	
	@Override
	public boolean isOrganisationInNetwork(Integer organisationPersonId, Integer networkId) {
		OrganisationPerson orgPerson = organisationPersonDAO.get(organisationPersonId);
		// Returns false when the person's organisation has no network map.
		return orgPerson.getOrganisation().getNetworks() != null && orgPerson.getOrganisation().getNetworks().containsKey(networkId);
	}
	
	@Override
	public List getOrganisationsFromOtherNetworks(Integer ownNetworkId, String filter, boolean isConsortium) {
		if (isConsortium) {
			return consortiumDAO.getOtherNetworksAllConsortiums(ownNetworkId, filter);
		}
		return organisationDAO.getOtherNetworksAll(ownNetworkId, filter);
	}
	
	@Override
	public String getOtherOrganisationNames(Integer networkId, boolean isConsortium) {
		// Each entry has the form id|name|flag$, with true for own-network and false for
		// other-network entries, and every entry ends with the separator. For example, own org 5
		// "Alpha" and other org 7 "Beta" give "5|Alpha|true$7|Beta|false$". With no organisations
		// the result is "".
		String resultString = "";
		String organisationSeparator = "$";
		String subElementSeparator = "|";
		List<Integer> doneOrgIDs = new ArrayList<Integer>();
		
		// first add own organisations
		List<Organisation> ownOrganisations = null;		
		if(isConsortium) {
			ownOrganisations = consortiumDAO.getAll(networkId, null, null);
		} else {
			ownOrganisations = organisationDAO.getAll(networkId, null, null);
		}
		
		for(Organisation org : ownOrganisations) {
			resultString += org.getId() + subElementSeparator + org.getName() + subElementSeparator + "true" + organisationSeparator;
			doneOrgIDs.add(org.getId());
		}
		
		// then add others
		List<Organisation> otherOrgs = null;
		if(isConsortium) {
			otherOrgs = consortiumDAO.getOtherNetworksAllConsortiums(networkId, null);
		} else {
			otherOrgs = organisationDAO.getOtherNetworksAll(networkId, null);
		}
		
		for(Organisation org : otherOrgs) {
			// doneOrgIDs makes each id appear once. An organisation found in both lists keeps its
			// first entry, flagged true, and repeated ids within the other-network list are also
			// skipped.
			if(doneOrgIDs.contains(org.getId())) {
				continue; // org was already contained in own network --> ignore it
			}
	        resultString += org.getId() + subElementSeparator + org.getName() + subElementSeparator + "false" + organisationSeparator;
			doneOrgIDs.add(org.getId());
		}
		
		return resultString;
	}
	
	/**
	 * Finds organisations whose name is within the given maxDistance of orgName (not case sensitive),
	 * excluding the active organisation. Without an active organisation, all networks are searched.
	 * 
	 * @param orgName
	 * @param maxDistance
	 * @param networkId
	 * @param activeOrganisationId
	 * @return a list of potentially matching organisations.
	 */
	public List<Organisation> getPotentialOrganisationsWithMatchingNames(String orgName, int maxDistance, Integer networkId, Integer activeOrganisationId) {
		// The raw list is filled only with Organisation entries and returned as
		// List<Organisation>.
		List ret = new ArrayList<>();
		
		// get all the organisations
		List<Organisation> allOrgs = organisationDAO.getAll(activeOrganisationId == null ? null : networkId, null, null);
		
		// iterate and compare values
		for(Organisation org : allOrgs) {
		
			// if the organisation name is close enough to the given name --> consider it
			if(activeOrganisationId == null || !org.getId().equals(activeOrganisationId)) {
				// Both names are lowercased with the default locale before the distance test, and
				// maxDistance is passed through unchanged.
				if(DLStringMatcher.valdiateDistance(org.getName().toLowerCase() , orgName.toLowerCase() , maxDistance)) {
					ret.add(org);
				}
			}
			
		}
		
		return ret;
	}
	
	@Override
	public int getActiveOrganisationCount() {
		return organisationDAO.getActiveOrganisationCount();
	}
}
