package at.cdes.api.guiService;

import at.cdes.api.sec.CdesGwtLoginInfo;

/**
 * Opens a tab session for the user logged in on the current request.
 */
public interface TabSessionCreatorService {

	public CdesGwtLoginInfo openTabSession();
}
