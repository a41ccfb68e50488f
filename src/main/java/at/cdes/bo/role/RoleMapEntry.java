package at.cdes.bo.role;

import java.io.Serializable;

/**
 * One role assignment. RoleMap reads its scope from the null ids: all three null means global,
 * network only means a network role, and project plus participant means a participant role.
 */
public class RoleMapEntry implements Serializable {
    static final long serialVersionUID = 1L;
    private Integer id;
    private Integer networkId;
    private Integer projectId;
    private Integer projectParticipantId;
    private Integer contextId;
    private Integer organisationPersonId;
    
    /**
     * Stores the ids without validation. Any of them may be null.
     */
    public RoleMapEntry(Integer id,Integer networkId,Integer projectId,Integer projectParticipantId,Integer contextId,Integer organisationPersonId) {
        this.id = id;
        this.networkId = networkId;
        this.projectId = projectId;
        this.projectParticipantId = projectParticipantId;
        this.contextId = contextId;
        this.organisationPersonId = organisationPersonId;
    }
    
	/**
	 * @return Returns the contextId.
	 */
	public Integer getContextId() {
		return contextId;
	}
	/**
	 * @param contextId The contextId to set.
	 */
	public void setContextId(Integer contextId) {
		this.contextId = contextId;
	}
	/**
	 * @return Returns the id.
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id The id to set.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return Returns the networkId.
	 */
	public Integer getNetworkId() {
		return networkId;
	}
	/**
	 * @param networkId The networkId to set.
	 */
	public void setNetworkId(Integer networkId) {
		this.networkId = networkId;
	}
	/**
	 * @return Returns the projectId.
	 */
	public Integer getProjectId() {
		return projectId;
	}
	/**
	 * @param projectId The projectId to set.
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	/**
	 * @return Returns the projectParticipantId.
	 */
	public Integer getProjectParticipantId() {
		return projectParticipantId;
	}
	/**
	 * @param projectParticipantId The projectParticipantId to set.
	 */
	public void setProjectParticipantId(Integer projectParticipantId) {
		this.projectParticipantId = projectParticipantId;
	}


    /**
     * @return Returns the organisationPersonId.
     */
    public Integer getOrganisationPersonId() {
        return organisationPersonId;
    }
    /**
     * @param organisationPersonId The organisationPersonId to set.
     */
    public void setOrganisationPersonId(Integer organisationPersonId) {
        this.organisationPersonId = organisationPersonId;
    }
    
    /** 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Values run straight into the next label, e.g. "roleId = 1networkId = null...". contextId
        // is not printed.
        buf.append("roleId = " + getId());
        buf.append("networkId = " + getNetworkId());
        buf.append("projectId = " + getProjectId());
        buf.append("projectParticipationId = " + getProjectParticipantId());
        buf.append("organisationPersonId = " + getOrganisationPersonId());
        // This terminator is what gives RoleMap.toString one line per entry.
        buf.append("\n");
        return buf.toString();
    }
	
}
