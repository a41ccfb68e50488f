/*
 * Keeps a user's role entries in the order they were added and answers queries by scanning the
 * whole list and filtering on which ids are set or null. A global role has no network, project or
 * participant id. A network role has a network id only. A project role needs both a project and a
 * participant id. Every list-returning method builds a fresh list. An entry whose
 * organisationPersonId is null matches any person in the person-filtered queries.
 */
package at.cdes.bo.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Contains all the roles of a user.
 */
public class RoleMap implements Serializable {
    static final long serialVersionUID = 1L;
    /**
     * Holds only RoleMapEntry objects, since add is the sole writer; the casts in every getter
     * rely on that.
     */
    private List roles = new ArrayList();
    
    /**
     * contextId is always stored as null. Duplicates are not checked, so an entry added twice is
     * returned twice by the list queries.
     */
    public void add(Integer id,Integer networkId,Integer projectId,Integer projectParticipantId,Integer organisationPersonId) {
        roles.add(new RoleMapEntry(id,networkId,projectId,projectParticipantId,null,organisationPersonId));
    }

    /**
     * 
     * @return a global role or null if not found
     */
    public RoleMapEntry getGlobalRole() {
        // Returns the first global entry in insertion order. The entry's organisationPersonId is
        // not consulted.
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            if (entry.getNetworkId() == null && entry.getProjectId() == null && entry.getProjectParticipantId() == null) {
                return entry;
            }
        }
    return null;
    }
	/**
	 * 
	 * @param networkId
	 * @return	a list of RoleMapEntries where the networkId matches
	 */
	public List getNetworkRoles(Integer networkId) {
        // A null networkId yields an empty list rather than matching entries whose network id is
        // null.
        if(networkId == null)
            return new ArrayList();
		List l = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            if ( entry.getNetworkId() != null && entry.getProjectId() == null && entry.getProjectParticipantId() == null
                && entry.getNetworkId().equals(networkId)) {
                    l.add(entry);
            }
        }
        return l;
    }

	/**
	 * 
	 * @param networkId
	 * @param organisationPersonId
	 * @return	a list of RoleMapEntries where the networkId matches
	 */
	public List getNetworkRoles(Integer networkId, Integer organisationPersonId) {
        if(networkId == null)
            return new ArrayList();
        List l = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // A null organisationPersonId argument matches only entries whose own person id is
            // null, because equals(null) is false.
            if ( entry.getNetworkId() != null && entry.getProjectId() == null && entry.getProjectParticipantId() == null
                    && entry.getNetworkId().equals(networkId) && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))) {
                    l.add(entry);
            }
        }
        return l;
    }

	/**
	 * 
	 * @param organisationPersonId
	 * @return	a list of RoleMapEntries, one per network, for the organisation person
	 */
	public List getNetworks(Integer organisationPersonId) {
        if(organisationPersonId == null)
            return new ArrayList();
		List l = new ArrayList();
        List added = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // Keeps the first entry seen per network id and skips later ones, using added as the
            // seen set. Unlike getNetworkRoles, project entries qualify. Example: entries (network
            // 5, project 7) then (network 5, no project) return only the first.
            if ( entry.getNetworkId() != null && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId)) && !added.contains(entry.getNetworkId())) {
                    l.add(entry);
                    added.add(entry.getNetworkId());
            }
        }
        return l;
    }
    /**
     * 
     * @param projectId
	 * @param organisationPersonId
     * @return  a list of RoleMapEntries with participant roles where the projectId matches
     */
    public List getProjectRoles(Integer projectId,Integer organisationPersonId) {
        if(projectId == null)
            return new ArrayList();
        List l = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            if (entry.getProjectId() != null && entry.getProjectParticipantId() != null 
                    && entry.getProjectId().equals(projectId) && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))) {
                    l.add(entry);
            }
        }
        return l;
    }
    /**
     * 
     * @param organisationPersonId
     * @return  a list of RoleMapEntries, one per project, for the organisation person
     */
    public List getProjects(Integer organisationPersonId) {
        if(organisationPersonId == null)
            return new ArrayList();
        List l = new ArrayList();
        List added = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // Keeps one entry per project id, the first in insertion order. A participant id is
            // not required here, unlike getProjectRoles.
            if ( entry.getProjectId() != null && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId)) && !added.contains(entry.getProjectId())) {
                    l.add(entry);
                    added.add(entry.getProjectId());
            }
        }
        return l;
    }
    
    public List getSubProjects(Integer organisationPersonId) {
        if(organisationPersonId == null)
            return new ArrayList();
        List l = new ArrayList();
        List added = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // Same filter and de-duplication as getProjects, so both methods return the same
            // entries for the same person.
            if ( entry.getProjectId() != null && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId)) && !added.contains(entry.getProjectId())) {
                    l.add(entry);
                    added.add(entry.getProjectId());
            }
        }
        return l;
    }

    public List getProjectRoles(Integer projectId) {
        if(projectId == null)
            return new ArrayList();
        List l = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // Like the two-argument form but with no person filter, so entries of every
            // organisation person for the project are returned.
            if (entry.getProjectId() != null && entry.getProjectParticipantId() != null 
                    && entry.getProjectId().equals(projectId)) {
                    l.add(entry);
            }
        }
        return l;
    }

	public List getAllProjectRoles() {
		List l = new ArrayList();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            // Returns every entry that has both a project and a participant id, across all
            // projects and persons.
            if (entry.getProjectId() != null && entry.getProjectParticipantId() != null
					&& entry.getProjectId() != null) {
                    l.add(entry);
            }
        }
        return l;
	}
    /** 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Each entry's text ends in a newline, so the result has one line per entry; an empty map
        // gives an empty string.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntry entry = (RoleMapEntry) roles.get(i);
            buf.append(entry.toString());
        }
        return buf.toString();
    }
}
