package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * Class for storing roles for one user.
 * roles can be defined for one network, or one ProjectParticipation or one Project
 *
 */
public class RoleMapEntryGWT implements Serializable {
	private static final long serialVersionUID = 8733600308616478459L;

	private Integer id;
	private Integer networkId;
	private Integer projectId;
	private Integer projectParticipantId;
	/**
	 * Always null for entries created through RoleMapGWT.add.
	 */
	private Integer contextId;
	private Integer organisationPersonId;

	/**
	 * Private, so code outside the class must pass every id through the public constructor.
	 */
	private RoleMapEntryGWT() { }

	public RoleMapEntryGWT(Integer roleId,
                           Integer networkId,
                           Integer projectId,
                           Integer projectParticipantId,
                           Integer contextId,
                           Integer organisationPersonId) {
		super();
		// The constructor parameter roleId becomes id; getId and setId refer to the role id.
		this.id = roleId;
		this.networkId = networkId;
		this.projectId = projectId;
		this.projectParticipantId = projectParticipantId;
		this.contextId = contextId;
		this.organisationPersonId = organisationPersonId;
	}

	public Integer getContextId() {
		return contextId;
	}

	public void setContextId(Integer contextId) {
		this.contextId = contextId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer roleId) {
		this.id = roleId;
	}

	/**
	 * maybe null if only (for example) projectId has the value
	 */
	public Integer getNetworkId() {
		return networkId;
	}

	public void setNetworkId(Integer networkId) {
		this.networkId = networkId;
	}

	/**
	 * maybe null if only (for example) projectParticipationId or networkId has the value
	 */
	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * maybe null if only (for example) projectId or networkId has the value
	 */
	public Integer getProjectParticipantId() {
		return projectParticipantId;
	}

	public void setProjectParticipantId(Integer projectParticipantId) {
		this.projectParticipantId = projectParticipantId;
	}

	/**
	 * identifies the organisationPerson who owns the role
	 */
	public Integer getOrganisationPersonId() {
		return organisationPersonId;
	}

	public void setOrganisationPersonId(Integer organisationPersonId) {
		this.organisationPersonId = organisationPersonId;
	}

	/**
	 * contextId is left out. The trailing newline puts each entry on its own line when
	 * RoleMapGWT.toString joins them.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("roleId = " + getId());
		buf.append("networkId = " + getNetworkId());
		buf.append("projectId = " + getProjectId());
		buf.append("projectParticipationId = " + getProjectParticipantId());
		buf.append("organisationPersonId = " + getOrganisationPersonId());
		buf.append("\n");
		return buf.toString();
	}
}
