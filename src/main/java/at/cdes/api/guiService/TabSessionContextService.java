package at.cdes.api.guiService;

import at.cdes.api.compositeDto.PageContext;

/**
 * Reads and writes the page context kept in a tab session.
 */
public interface TabSessionContextService {

	/**
	 * Returns null when the tab session is not valid.
	 */
	public PageContext getPageContextFromTabSession(String tabSessionId);

	public void writeContext(String tabSessionId, Long organisationPersonId, Long networkId, Long projectId, Long subProjectId);

	public void writePnContext(String tabSessionId, Long organisationPersonId, Long networkId, Long projectId);

	public void addToPageList(String tabSessionId, String pageName, boolean isBasePage);

	public PageContext setPlanningNotificationNetworkToTabSession(String tabSessionId, Long networkId, boolean setPnViewActive);
}
