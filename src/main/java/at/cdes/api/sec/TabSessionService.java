package at.cdes.api.sec;

/**
 * Lookups on the tab sessions of logged in users.
 */
public interface TabSessionService {

	public Long getTabSessionPersonId(String tabSessionId);

	public Long getTabSessionOrganisationPersonId(String tabSessionId);

	public void closeTabSession(String tabSessionId);
}
