package at.cdes.util;

import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.role.RoleMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.comparators.POJOComparatorFactory;

/**
 * Get access to threadlocal objects.
 */
public class ImplContextHelper {

    /**
     * Key strings carry the class name, so they do not collide with other resources bound through
     * ThreadLocalManager.
     */
    public static final String TAB_SESSION_THREAD_LOCAL_KEY = "at.cdes.util.ImplContextHelper::TabSession";
    public static final String TICKET_ID_THREAD_LOCAL_KEY = "at.cdes.util.ImplContextHelper::TicketId";

    /**
     * Every accessor below reads the session bound here, so it must be bound on the current thread
     * before they are called.
     */
    public static void bindTabSession(TabSession tabSession) {
        ThreadLocalManager.bindResource(TAB_SESSION_THREAD_LOCAL_KEY, tabSession);
    }

    public static TabSession unbindTabSession() {
        return (TabSession) ThreadLocalManager.unbindResource(TAB_SESSION_THREAD_LOCAL_KEY);
    }

    public static TabSession getTabSession() {
        return (TabSession) ThreadLocalManager.getBoundResource(TAB_SESSION_THREAD_LOCAL_KEY);
    }
    
    public static void bindTicketId(String ticketId) {
        ThreadLocalManager.bindResource(TICKET_ID_THREAD_LOCAL_KEY, ticketId);
    }

    /**
     * Lenient variant, meant to be callable whether or not a ticket id was bound.
     */
    public static String unbindTicketIdIfBound() {
        return (String) ThreadLocalManager.unbindResourceLeniently(TICKET_ID_THREAD_LOCAL_KEY);
    }

    /**
     * This is the thread-bound String ticket id. It is separate from the Integer ticket id kept in
     * the TabSession by setTicketId.
     */
    public static String getTicketId() {
        return (String)ThreadLocalManager.getBoundResource(TICKET_ID_THREAD_LOCAL_KEY);
    }
    
    // -------------------------------------------------- //
    /**
     * Get activ login person id from TabSession.
     * 
     * @return activ login person id
     */
    public static Integer getLoginPersonId() {
        // Like most accessors here, this dereferences the bound TabSession without a null check.
        // It throws NullPointerException when no session is bound.
        return getTabSession().getPersonId();
    }

    /**
     * Get activ page list
     * 
     * @return activ page list
     */
    public static Stack<String> getPageList() {
        return getTabSession().getPageList();
    }

    /**
     * Get the locale.
     * 
     * @return The locale.
     */
    public static Locale getLocale() {

        // The only accessor that tolerates a missing session. It falls back to German on threads
        // with no bound session.
        return getTabSession() != null ? getTabSession().getLocale() : Locale.GERMAN;
    }

    /**
     * Set the context organisation id in the TabSession.
     * 
     * @param contextOrganisationPersonId
     */
    public static void setContextOrganisationPersonId(Integer contextOrganisationPersonId) {
        // The context ids live in the TabSession, so they persist as long as that session object
        // does.
        getTabSession().setContextOrganisationPersonId(contextOrganisationPersonId);
    }

    /**
     * Get the context organisation id from TabSession.
     * 
     * @return The organisation person id.
     */
    public static Integer getContextOrganisationPersonId() {
        return getTabSession().getContextOrganisationPersonId();
    }

    // -------------------------------------------------- //
    /**
     * Set the network context id in the TabSession.
     * 
     * @param contextNetworkId
     */
    public static void setContextNetworkId(Integer contextNetworkId) {
        getTabSession().setContextNetworkId(contextNetworkId);
    }

    /**
     * Get the network context id from TabSession.
     * 
     * @return context network id
     */
    public static Integer getContextNetworkId() {
        return getTabSession().getContextNetworkId();
    }

    /**
     * Set the project context id in the TabSession.
     * 
     * @param contextProjectId
     */
    public static void setContextProjectId(Integer contextProjectId) {
        getTabSession().setContextProjectId(contextProjectId);
    }

    /**
     * Get the project context id from TabSession.
     * 
     * @return context project id
     */
    public static Integer getContextProjectId() {
        return getTabSession().getContextProjectId();
    }

    /**
     * Set the subproject context id in the TabSession.
     * 
     * @param contextSubProjectId
     */
    public static void setContextSubProjectId(Integer contextSubProjectId) {
        getTabSession().setContextSubProjectId(contextSubProjectId);
    }

    /**
     * Get the subproject context id from TabSession.
     * 
     * @return context subproject id
     */
    public static Integer getContextSubProjectId() {
        return getTabSession().getContextSubProjectId();
    }

    public static void setPnViewActive(boolean pnViewActive) {
        getTabSession().setPnViewActive(pnViewActive);
    }

    public static boolean getPnViewActived() {
        return getTabSession().isPnViewActive();
    }

    public static void setPnContextNetworkId(Integer pnContextNetworkId) {
        getTabSession().setPnContextNetworkId(pnContextNetworkId);
    }

    public static Integer getPnContextNetworkId() {
        return getTabSession().getPnContextNetworkId();
    }

    public static void setPnContextProjectId(Integer pnContextProjectId) {
        getTabSession().setPnContextProjectId(pnContextProjectId);
    }

    public static Integer getPnContextProjectId() {
        return getTabSession().getPnContextProjectId();
    }

    // -------------------------------------------------- //
    /**
     * Set role map in TabSession.
     * 
     * @param roleMap
     */
    public static void setRoleMap(RoleMap roleMap) {
        getTabSession().setRoleMap(roleMap);
    }

    /**
     * Get the role map from TabSession.
     * 
     * @return role map
     */
    public static RoleMap getRoleMap() {
        return getTabSession().getRoleMap();
    }

    // -------------------------------------------------- //
    /**
     * Set the temporary document version in TabSession.
     * 
     * @param temporaryDocumentVersion
     */
    public static void setTemporaryDocumentVersion(TemporaryDocumentVersion temporaryDocumentVersion) {
        getTabSession().setTemporaryDocumentVersion(temporaryDocumentVersion);
    }

    /**
     * Get the temporary document version from TabSession.
     */
    public static TemporaryDocumentVersion getTemporaryDocumentVersion() {
        return getTabSession().getTemporaryDocumentVersion();
    }

    // -------------------------------------------------- //
    /**
     * Set the list of destination free actions in TabSession.
     * 
     * @param destinationFreeActions
     */
    public static void setDestinationFreeActions(List<String> destinationFreeActions) {
        getTabSession().setDestinationFreeActions(destinationFreeActions);
    }

    /**
     * Get the list of destination free actions from TabSession.
     */
    public static List<String> getDestinationFreeActions() {
        return getTabSession().getDestinationFreeActions();
    }

    // -------------------------------------------------- //
    /**
     * Set a boolean expressing if PopUp already displayed.
     * 
     * @param visitedEditReviewCyclePopup
     */
    public static void setVisitedEditReviewCyclePopup(boolean visitedEditReviewCyclePopup) {
        getTabSession().setVisitedEditReviewCyclePopUp(visitedEditReviewCyclePopup);
    }

    public static boolean isVisitedEditReviewCyclePopup() {
        return getTabSession().isVisitedEditReviewCyclePopup();
    }

    // ----------------------- Sign Object ------------------------- //

    public static void initSignObject() {
        // Thin delegations. Storage and lifetime of the sign object are handled by TabSession.
        getTabSession().initSignObject();
    }

    public static void resetSignObject() {
        getTabSession().resetSignObject();
    }

    public static Map getSignObject() {
        return getTabSession().getSignObject();
    }

    /**
     * Entries are addressed by position and are read back with getSignObjectEntry using the same
     * index.
     */
    public static void addSignObject(int pos, Object signO) {
        getTabSession().addSignObject(pos, signO);
    }

    public static void setSecurityQuestionAnswer(String answer) {
        getTabSession().setSecurityQuestionAnswer(answer);
    }

    public static String getSecurityQuestionAnswer() {
        return getTabSession().getSecurityQuestionAnswer();
    }

    /**
     * Read back through getPasswordForgottenTicketId, not getTicketId, which returns the
     * thread-bound String id.
     */
    public static void setTicketId(Integer ticketId) {
        getTabSession().setTicketId(ticketId);
    }

    public static Integer getPasswordForgottenTicketId() {
        return getTabSession().getTicketId();
    }

    public static Object getSignObjectEntry(int pos) {
        return getTabSession().getSignObjectEntry(pos);
    }

    public static void setCertificateRequestId(Integer certificateRequestId) {
        getTabSession().setCertificateRequestId(certificateRequestId);
    }

    public static Integer getCertificateRequestId() {
        return getTabSession().getCertificateRequestId();
    }

    public static void setPageFilter(String pageName, String filter) {
        // Filters are kept per page name, so each page keeps its own filter string.
        getTabSession().setPageFilter(pageName, filter);
    }

    /**
     * Get a filter string from implicitly the threadlocal TabSession.
     * 
     * @param pageName
     * @return The filter string for <code>pageName</code>.
     */
    public static String getPageFilter(String pageName) {
        return getTabSession().getPageFilter(pageName);
    }

    public static POJOComparatorFactory getPOJOComparatorFactory() {
        // One comparator factory per TabSession.
        return getTabSession().getPOJOComparatorFactory();
    }
}
