/*
 * Answers person-id questions for a tab session id, throwing SecurityException when no valid tab
 * session is found, and passes closing on to the injected controller.
 */
package at.cdes.impl.sec;

import at.cdes.api.sec.TabSessionService;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.util.ImplContextHelper;

public class TabSessionServiceImpl implements TabSessionService {

	private CdesSessionController cdesSessionController;

	public void setCdesSessionController(
			CdesSessionController cdesSessionController) {
		this.cdesSessionController = cdesSessionController;
	}

	public Long getTabSessionPersonId(String tabSessionId) {
		TabSession tabSession = cdesSessionController.getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			throw new SecurityException("TabSessionId [" + tabSessionId
					+ "] does not mark a valid tab session, thus proceeding is not possible.");
		}
		return new Long(tabSession.getPersonId());
	}
	
	public Long getTabSessionOrganisationPersonId(String tabSessionId) {
		// The tab session comes from ImplContextHelper rather than from tabSessionId, which is
		// used only in the message.
		TabSession tabSession = ImplContextHelper.getTabSession();
		if (tabSession == null) {
			throw new SecurityException("TabSessionId [" + tabSessionId
					+ "] does not mark a valid tab session, thus proceeding is not possible.");
		}
		// Unboxing a null context organisation person id here throws NullPointerException.
		return new Long(tabSession.getContextOrganisationPersonId());
	}

	public void closeTabSession(String tabSessionId) {
		cdesSessionController.closeTabSession(tabSessionId);		
	}
}
