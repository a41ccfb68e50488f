/*
 * Collects role entries in insertion order and answers scope queries over them. Those queries
 * cover a global role with no network, project or participant id, network-only roles, project
 * roles that also carry a participant id, and one representative entry per distinct network or
 * project. Entries enter only through add, and every query scans the whole list and returns a new
 * list. In the person-filtered queries, an entry whose person id is null acts as a wildcard and
 * matches any requested person.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoleMapGWT implements Serializable {

    private static final long serialVersionUID = -163734864955711149L;
    /**
     * Backing list in insertion order; queries that keep the first match depend on this order.
     */
    private List<RoleMapEntryGWT> roles;

    public RoleMapGWT() {
        roles = new ArrayList<RoleMapEntryGWT>();
    }

    /**
     * Appends without a duplicate check, so a repeated combination appears twice in the queries
     * that do not deduplicate.
     */
    public void add(Integer roleId,
                    Integer networkId,
                    Integer projectId,
                    Integer projectParticipantId,
                    Integer organisationPersonId) {
        // The context id is always passed as null, so no entry added here carries one.
        RoleMapEntryGWT entry = new RoleMapEntryGWT(
                roleId, networkId, projectId, projectParticipantId,
                null, organisationPersonId);

        roles.add(entry);
    }

    /**
     * Returns the backing list itself; adding or removing through it changes what every later
     * query sees.
     */
    public List<RoleMapEntryGWT> getAllRoles() {
        return roles;
    }

    /**
     * Get the Globale Role if one was added before
     * @return RoleMapEntry if global role was added otherwise null
     */
    public RoleMapEntryGWT getGlobalRole() {
        // Picks the first entry whose network, project and participant ids are all null; the
        // person id is ignored, so of two such entries the earlier one wins.
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            if ((entry.getNetworkId() == null) && (entry.getProjectId() == null)
                    && (entry.getProjectParticipantId() == null)) {
                return entry;
            }
        }
        return null;
    }

    public List<RoleMapEntryGWT> getNetworkRoles(Integer networkId) {
        if (networkId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Only pure network roles match. Asked for network 5, entries (5, null, null) and (5,
            // 7, null) yield only the first.
            if ((entry.getNetworkId() != null)
                    && (entry.getProjectId() == null)
                    && (entry.getProjectParticipantId() == null)
                    && entry.getNetworkId().equals(networkId)) {
                l.add(entry);
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getNetworkRoles(Integer networkId, Integer organisationPersonId) {
        if (networkId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Adds a person check to the one-argument form. A null argument matches only entries
            // whose own person id is also null.
            if ((entry.getNetworkId() != null)
                    && (entry.getProjectId() == null)
                    && (entry.getProjectParticipantId() == null)
                    && entry.getNetworkId().equals(networkId)
                    && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))) {
                l.add(entry);
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getNetworks(Integer organisationPersonId) {
        if (organisationPersonId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        // Network ids already represented; contains scans linearly, so the loop grows
        // quadratically with the number of roles.
        List<Integer> added = new ArrayList<Integer>();

        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Keeps the first entry per network id, even if it also names a project. For (net 5),
            // (net 5, proj 7) and (net 6), it returns the first and third entries.
            if ((entry.getNetworkId() != null)
                    && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))
                    && !added.contains(entry.getNetworkId())) {
                l.add(entry);
                added.add(entry.getNetworkId());
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getProjectRoles(Integer projectId, Integer organisationPersonId) {
        if (projectId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Besides the matching project id, a participant id is required; entries with a
            // project but no participant are skipped.
            if ((entry.getProjectId() != null)
                    && (entry.getProjectParticipantId() != null)
                    && entry.getProjectId().equals(projectId)
                    && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))) {
                l.add(entry);
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getProjects(Integer organisationPersonId) {
        if (organisationPersonId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        List<Integer> added = new ArrayList<Integer>();

        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Unlike getProjectRoles, this needs no participant id; later entries for an
            // already-seen project are dropped.
            if ((entry.getProjectId() != null)
                    && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))
                    && !added.contains(entry.getProjectId())) {
                l.add(entry);
                added.add(entry.getProjectId());
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getSubProjects(Integer organisationPersonId) {
        if (organisationPersonId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        List<Integer> added = new ArrayList<Integer>();

        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // Uses the same filter and deduplication as getProjects, so both return equal lists
            // for the same roles and person.
            if ((entry.getProjectId() != null)
                    && (entry.getOrganisationPersonId() == null || entry.getOrganisationPersonId().equals(organisationPersonId))
                    && !added.contains(entry.getProjectId())) {
                l.add(entry);
                added.add(entry.getProjectId());
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getProjectRoles(Integer projectId) {
        if (projectId == null) {
            return new ArrayList<RoleMapEntryGWT>();
        }

        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            // No person filter: every entry with a participant id and this project id is returned,
            // whoever owns it.
            if ((entry.getProjectId() != null)
                    && (entry.getProjectParticipantId() != null)
                    && entry.getProjectId().equals(projectId)) {
                l.add(entry);
            }
        }
        return l;
    }

    public List<RoleMapEntryGWT> getAllProjectRoles() {
        List<RoleMapEntryGWT> l = new ArrayList<RoleMapEntryGWT>();
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            if ((entry.getProjectId() != null)
                    && (entry.getProjectParticipantId() != null)
                    && (entry.getProjectId() != null)) {
                l.add(entry);
            }
        }
        return l;
    }

    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();
        // Each entry's text ends with a newline, so the result lists one entry per line.
        for (int i = 0; i < roles.size(); i++) {
            RoleMapEntryGWT entry = roles.get(i);
            buf.append(entry.toString());
        }
        return buf.toString();
    }
}
