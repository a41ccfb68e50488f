package at.cdes.impl.sec;

import at.cdes.bo.data.sec.TabSession;

/**
 * Looks up and closes tab sessions by id; callers must handle a null result for unknown or closed
 * ids.
 */
public interface CdesSessionController {

	/**
	 * Retrieves the TabSession indicated by the passed id if it is valid. <br>
	 * If the id does not (no longer) reference an existing tab session this
	 * method returns null.
	 *
	 * @param id
	 *            the tab session id
	 * @return the tab session or null
	 */
	public abstract TabSession getTabSessionIfValid(String id);

	/**
	 * Closes the tab session with the given id.
	 *
	 * @param id
	 *            the tab session id
	 */
	public abstract void closeTabSession(String id);

}
