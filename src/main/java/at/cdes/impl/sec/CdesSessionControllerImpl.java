/*
 * Keeps login sessions and tab sessions in two in-memory maps, keyed by each session's own id, and
 * reads and writes a tab session's context ids. Login sessions expire by their validTo date:
 * isLoginSessionValid checks this lazily and evicts an expired entry. Tab sessions have no expiry
 * and stay valid until closeTabSession removes them. The context methods convert between the
 * Integer ids stored on a TabSession and the Long ids used by callers. Building a PageContext is
 * handed to contextService, which must be injected before those methods run.
 */
package at.cdes.impl.sec;

import at.cdes.api.compositeDto.PageContext;
import at.cdes.api.guiService.ContextService;
import at.cdes.api.guiService.TabSessionContextService;
import at.cdes.bo.data.sec.TabSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CdesSessionControllerImpl implements CdesSessionController, TabSessionContextService {

	private static final Logger logger = Logger.getLogger(CdesSessionControllerImpl.class.getName());

	/**
	 * Each map is wrapped by Collections.synchronizedMap, so every single get, put or remove is
	 * synchronized on that map.
	 */
	private Map<String, LoginSession> validLoginSessions = Collections.synchronizedMap(new HashMap<String, LoginSession>());
	private Map<String, TabSession> validTabSessions = Collections.synchronizedMap(new HashMap<String, TabSession>());

	/**
	 * SimpleDateFormat keeps mutable state while formatting, so every use below locks on df.
	 */
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 3 * 3600 * 1000 = 10,800,000 ms, i.e. three hours.
	 */
	public static final int TIMEOUT_MILLIS = 3 * 3600 * 1000;

	private ContextService contextService;

	public void setContextService(ContextService contextService) {
		this.contextService = contextService;
	}

	/**
	 * Registers the login session for the person.
	 *
	 * @param loginSession
	 *            the login session
	 */
	public void registerLoginSession(LoginSession loginSession) {
		// The lock covers only the formatting and logging, and the map insert below runs outside
		// it.
		synchronized (df) {
			logger.info("registering login session for user=["+loginSession.getPersonId()
					+"] validFrom=["+df.format(loginSession.getValidFrom())+"] validTo=["+df.format(loginSession.getValidTo())+"]");
		}
		// The key is the random UUID string created by the LoginSession constructor, so
		// registering the same instance again replaces its entry.
		validLoginSessions.put(loginSession.getLoginSessionId(), loginSession);
	}

	/**
	 * Determines whether a session with the given id is valid (exists and not
	 * expired).
	 *
	 * @param ssId
	 *            the session id
	 * @return true if the session is valid
	 */
	public boolean isLoginSessionValid(String ssId) {
		LoginSession gwtSession = validLoginSessions.get(ssId);
		// A session counts as valid while validTo is not before now. For example, with validTo
		// 12:00:00.000 and a current time of 12:00:00.000, before() is false and the result is
		// true.
		if (gwtSession != null && !gwtSession.getValidTo().before(Calendar.getInstance().getTime())) {
			return true;
		} else {
			// An expired session is removed as a side effect, so a later getLoginSession for it
			// returns null. An unknown id just returns false.
			if (gwtSession != null) closeLoginSession(ssId);
			return false;
		}
	}

	/**
	 * Closes the session with the given id.
	 *
	 * @param ssId
	 *            the session id
	 */
	public void closeLoginSession(String ssId) {
		validLoginSessions.remove(ssId);
	}

	/**
	 * Retrieves the LoginSession for the session with the indicated id.
	 *
	 * @param ssId
	 *            the session id
	 * @return the corresponding login session or null if no session with
	 *         the given id exists
	 */
	public LoginSession getLoginSession(String ssId) {
		// Expiry is not checked here, so an expired session that isValid has not yet evicted is
		// still returned.
		return validLoginSessions.get(ssId);
	}

	/**
	 * Registers the TabSession for the person.
	 *
	 * @param tabSession
	 *            the tab session
	 */
	public void registerTabSession(TabSession tabSession) {
		// The key is the tab session's own id, and a later registration with the same id replaces
		// the earlier one.
		validTabSessions.put(tabSession.getTabSessionId(), tabSession);
	}

	/**
	 * Determines whether a session with the given id is valid (exists).
	 *
	 * @param ssId
	 *            the session id
	 * @return true if the session is valid
	 */
	public boolean isTabSessionValid(String ssId) {
		// Presence in the map alone decides validity, because tab sessions carry no end date here.
		TabSession tabSession = validTabSessions.get(ssId);
		if (tabSession != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes the session with the given id.
	 *
	 * @param ssId
	 *            the session id
	 */
	@Override
	public void closeTabSession(String ssId) {
		validTabSessions.remove(ssId);
	}

	/**
	 * Retrieves the TabSession for the session with the indicated id.
	 *
	 * @param ssId
	 *            the session id
	 * @return the corresponding tab session or null if no session with
	 *         the given id exists
	 */
	public TabSession getTabSession(String ssId) {
		return validTabSessions.get(ssId);
	}

	@Override
	public TabSession getTabSessionIfValid(String id) {
		// This does two separate map lookups. If the session is closed between them, getTabSession
		// returns null, so the caller still gets either the session or null.
		if (isTabSessionValid(id)) {
			return getTabSession(id);
		} else {
			return null;
		}
	}

	/**
	 * For an unknown tab session this returns null, unlike the write methods, which throw
	 * SecurityException.
	 */
	public PageContext getPageContextFromTabSession(String tabSessionId) {
		TabSession tabSession = getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			return null;
		}
		// Each stored Integer is widened to Long and a null id stays null, so contextService
		// receives null for any unset context.
		Long networkId = (tabSession.getContextNetworkId() != null) ? new Long(tabSession.getContextNetworkId()) : null;
		Long projectId = (tabSession.getContextProjectId() != null) ? new Long(tabSession.getContextProjectId()) : null;
		Long subProjectId = (tabSession.getContextSubProjectId() != null) ? new Long(tabSession.getContextSubProjectId())
				: null;
		Long pnNetworkId = (tabSession.getPnContextNetworkId() != null) ? new Long(tabSession.getPnContextNetworkId())
				: null;
		Long pnProjectId = (tabSession.getPnContextProjectId() != null) ? new Long(tabSession.getPnContextProjectId()) : null;
		Long organisationPersonId = (tabSession.getContextOrganisationPersonId() != null) ? new Long(tabSession.getContextOrganisationPersonId()) : null;
		return contextService.getPageContext(networkId, projectId, subProjectId, pnNetworkId, pnProjectId, organisationPersonId);
	}

	/**
	 * Narrowing uses intValue(), which keeps only the low 32 bits: 4294967297L becomes 1. The
	 * planning-notification ids on the session are left untouched.
	 */
	public void writeContext(String tabSessionId, Long organisationPersonId, Long networkId, Long projectId, Long subProjectId) {
		TabSession tabSession = getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			throw new SecurityException("TabSession [" + tabSessionId + "] is no longer valid.");
		}
		tabSession.setContextOrganisationPersonId(organisationPersonId != null ? Integer.valueOf(organisationPersonId.intValue()) : null);
		tabSession.setContextNetworkId(networkId != null ? Integer.valueOf(networkId.intValue()) : null);
		tabSession.setContextProjectId(projectId != null ? Integer.valueOf(projectId.intValue()) : null);
		tabSession.setContextSubProjectId(subProjectId != null ? Integer.valueOf(subProjectId.intValue()) : null);
	}

	/**
	 * Only the organisation person and planning-notification ids change; the normal network,
	 * project and sub-project ids stay as they were.
	 */
	public void writePnContext(String tabSessionId, Long organisationPersonId, Long networkId,
			Long projectId) {
		TabSession tabSession = getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			throw new SecurityException("TabSession [" + tabSessionId + "] is no longer valid.");
		}
		tabSession.setContextOrganisationPersonId(organisationPersonId != null ? Integer.valueOf(organisationPersonId.intValue()) : null);
		tabSession.setPnContextNetworkId(networkId != null ? Integer.valueOf(networkId.intValue()) : null);
		tabSession.setPnContextProjectId(projectId != null ? Integer.valueOf(projectId.intValue()) : null);

	}

	/**
	 * A base page resets the list first. For example, with [A, B] and base page C the list becomes
	 * [C]; with a non-base page, C is pushed on top of A and B.
	 */
	public void addToPageList(String tabSessionId, String pageName, boolean isBasePage) {
		TabSession tabSession = getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			throw new SecurityException("TabSession [" + tabSessionId + "] is no longer valid.");
		}
		if (isBasePage) {
			tabSession.getPageList().clear();
		}
		tabSession.getPageList().push(pageName);
	}


	/**
	 * This is null-preserving widening, used when reading ids back from a TabSession.
	 */
	private static Long convertToLong(Integer i) {
		return (i == null) ? null : new Long(i);
	}

	/**
	 * Copies the ids of the five entities resolved in pageContext back into the session, storing
	 * null where an entity is absent. The organisation person id is not touched, and pnViewActive
	 * is only ever set to true here, never cleared.
	 */
	private static void updateTabSessionAfterNetworkProjectChange(TabSession tabSession, PageContext pageContext,
			boolean setPnViewActive) {
		tabSession.setContextNetworkId(
				pageContext.getNetwork() != null ? Integer.valueOf(pageContext.getNetwork().getId().intValue()) : null);
		tabSession.setContextProjectId(
				pageContext.getProject() != null ? Integer.valueOf(pageContext.getProject().getId().intValue()) : null);
		tabSession.setContextSubProjectId(
				pageContext.getSubProject() != null ? Integer.valueOf(pageContext.getSubProject().getId().intValue()) : null);
		tabSession.setPnContextNetworkId(
				pageContext.getPlanningNotificationNetwork() != null ? Integer.valueOf(pageContext.getPlanningNotificationNetwork().getId().intValue()) : null);
		tabSession.setPnContextProjectId(
				pageContext.getPlanningNotificationProject() != null ? Integer.valueOf(pageContext.getPlanningNotificationProject().getId().intValue()) : null);
		if (setPnViewActive) {
			tabSession.setPnViewActive(true);
		}
	}

	/**
	 * The current context ids are read from the session, with only the planning-notification
	 * network replaced by networkId, and then resolved through contextService. The requested id is
	 * stored in the person variables, and the session is overwritten with whatever ids the
	 * resolved context holds.
	 */
	public PageContext setPlanningNotificationNetworkToTabSession(String tabSessionId, Long networkId, boolean setPnViewActive) {
		TabSession tabSession = this.getTabSessionIfValid(tabSessionId);
		if (tabSession == null) {
			throw new SecurityException("TabSession [" + tabSessionId + "] is no longer valid.");
		}
		Long contextNetworkId = convertToLong(tabSession.getContextNetworkId());
		Long contextProjectId = convertToLong(tabSession.getContextProjectId());
		Long contextSubProjectId = convertToLong(tabSession.getContextSubProjectId());
		Long pnContextProjectId = convertToLong(tabSession.getPnContextProjectId());
		Long contextOrganisationPersonId = convertToLong(tabSession.getContextOrganisationPersonId());
		PageContext newPageContext = contextService.getPageContext(contextNetworkId,
				contextProjectId, contextSubProjectId, networkId, pnContextProjectId, contextOrganisationPersonId);
		contextService.setPnNetworkIdToPersonVariables(networkId);
		updateTabSessionAfterNetworkProjectChange(tabSession, newPageContext, setPnViewActive);
		return newPageContext;
	}
}
