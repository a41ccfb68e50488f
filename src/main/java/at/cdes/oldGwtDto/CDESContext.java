package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * This object contains the context which is necessary for further queries 
 * (security etc).
 */
public class CDESContext implements Serializable {

	/**
	 * This field contains a context of an organisation person.
	 */
	public static final int ORG_PERSON_MODE = 0;
	/**
	 * This field contains a context of a network.
	 */
	public static final int NETWORK_MODE = 1;
	/**
	 * This field contains a context of a project.
	 */
	public static final int PROJECT_MODE = 2;
	/**
	 * This field contains a context of a sub project.
	 */
	public static final int SUBPROJECT_MODE = 3;

	private static final long serialVersionUID = 6634972757252282301L;
	private Integer organisationPersonId;
	private Integer networkId;
	private Integer projectId;
	private Integer subProjectId;

	private String personName;
	private String activeOrganisationName;
	private String networkName;
	
	private String projectCode;
	private String projectName;
	private String subProjectCode;
	private String subProjectName;

	/**
	 * Private, so code outside this class must use the full constructor.
	 */
	private CDESContext() {
	}

	/**
	 * This constructor takes all IDs, codes and names for the current context
	 * 
	 * @param organisationPersonId
	 * @param networkId
	 * @param projectId
	 * @param subProjectId
	 * @param personName
	 * @param activeOrganisationName
	 * @param networkName
	 * @param projectCode
	 * @param projectName
	 * @param subProjectCode
	 * @param subProjectName
	 */
	public CDESContext(Integer organisationPersonId, Integer networkId,
			Integer projectId, Integer subProjectId, String personName, String activeOrganisationName, 
			String networkName, String projectCode, String projectName, String subProjectCode, String subProjectName) {
		this.organisationPersonId = organisationPersonId;
		this.networkId = networkId;
		this.projectId = projectId;
		this.subProjectId = subProjectId;
		this.personName = personName;
		this.activeOrganisationName = activeOrganisationName;
		this.networkName = networkName;
		this.projectCode = projectCode;
		this.projectName = projectName;
		this.subProjectCode = subProjectCode;
		this.subProjectName = subProjectName;
	}

	public Integer getOrganisationPersonId() {
		return organisationPersonId;
	}

	public Integer getNetworkId() {
		return networkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public Integer getSubProjectId() {
		return subProjectId;
	}

	public String getPersonName() {
		return personName;
	}

	public String getActiveOrganisationName() {
		return activeOrganisationName;
	}

	public String getNetworkName() {
		return networkName;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getSubProjectName() {
		return subProjectName;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public String getSubProjectCode() {
		return subProjectCode;
	}

	/**
	 * Only the two codes have setters; IDs and names cannot change after construction.
	 */
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public void setSubProjectCode(String subProjectCode) {
		this.subProjectCode = subProjectCode;
	}
}
