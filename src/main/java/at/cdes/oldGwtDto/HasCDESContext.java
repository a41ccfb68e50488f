/*
 * Exposes the current context: the context object, plus the ids and names of the person,
 * organisation, network, project and sub-project.
 */
package at.cdes.oldGwtDto;

public interface HasCDESContext {

	public CDESContext getCDESContext();
	public Integer getOrganisationPersonId();
	public Integer getNetworkId();
	public Integer getProjectId();
	public Integer getSubProjectId();
	public String getPersonName();
	public String getActiveOrganisationName();
	public String getNetworkName();
	public String getProjectCode();
	public String getProjectName();
	public String getSubProjectCode();
	public String getSubProjectName();

}
