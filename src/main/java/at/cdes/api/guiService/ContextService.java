package at.cdes.api.guiService;

import at.cdes.api.compositeDto.PageContext;

/**
 * Resolves the page context of a user from context ids.
 */
public interface ContextService {

	/**
	 * Any id may be null.
	 */
	public PageContext getPageContext(Long networkId, Long projectId, Long subProjectId, Long pnNetworkId, Long pnProjectId, Long organisationPersonId);

	/**
	 * Stores the planning notification network in the current person's variables.
	 */
	public void setPnNetworkIdToPersonVariables(Long networkId);
}
