package at.cdes.bo.data.sec;

import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.role.RoleMap;
import at.cdes.util.ImplContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.clazzes.util.comparators.POJOComparatorFactory;

/**
 * Tab session.
 * 
 */
public class TabSession {

  /**
   * Person id.
   */
  private Integer personId;
  /**
   * Username.
   */
  private String userName;
  /**
   * TabSessionId.
   */
  private String tabSessionId;
  /**
   * List of all visited pages.
   */
  private Stack<String> pageList = new Stack<String>();
  /**
   * Locale.
   */
  private Locale locale;
  /**
   * Context organisation person id.
   */
  private Integer contextOrganisationPersonId;
  /**
   * Context network id.
   */
  private Integer contextNetworkId;
  /**
   * Context project id.
   */
  private Integer contextProjectId;
  /**
   * Context sub project id.
   */
  private Integer contextSubProjectId;
  /**
   * PN view active.
   */
  private boolean pnViewActive;
  /**
   * PN context network id.
   */
  private Integer pnContextNetworkId;
  /**
   * PN context project id.
   */
  private Integer pnContextProjectId;
  /**
   * Temporary role map.
   */
  private RoleMap roleMap;
  /**
   * Temporary document version.
   */
  private TemporaryDocumentVersion temporaryDocumentVersion;
  /**
   * State for available actions.
   */
  private List<String> destionationFreeActions = new ArrayList<String>();
  /**
   * Visisted edit review cycle popup.
   */
  private boolean visitedEditReviewCyclePopUp;
  /**
   * Object for the signing stuff.
   */
  private Map signObject;
  /**
   * Certificate request id.
   */
  private Integer certificateRequestId;
  /**
   * Page filters.
   */
  private Map<String, String> pageFilters;
  /**
   * Pojo comparator factory.
   */
  private POJOComparatorFactory pojoComparatorFactory;
  /**
   * Security question answer.
   */
  private String securityQuestionAnswer;
  /**
   * Ticket id.
   */
  private Integer ticketId;

  /**
   * Constructor.
   * 
   * @param personId - personId.
   * @param userName - userName.
   * @param tabSessionId - tabSessionId.
   */
  public TabSession(Integer personId, String userName, String tabSessionId) {
    this.personId = personId;
    this.userName = userName;
    // The id is taken as given, with no uniqueness or null check.
    this.tabSessionId = tabSessionId;
  }

  /**
   * Constructor.
   * 
   * @param personId
   *          - the personId.
   * @param userName
   *          - the userName.
   */
  public TabSession(Integer personId, String userName) {
    this.personId = personId;
    this.userName = userName;
    // A random UUID gives each tab its own id when the caller supplies none.
    this.tabSessionId = UUID.randomUUID().toString();
  }

  /**
   * Gets the personId.
   * 
   * @return the personId.
   */
  public Integer getPersonId() {
    return personId;
  }

  /**
   * Gets the userName.
   * 
   * @return the userName.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Gets the tabSessionId.
   * 
   * @return the tabSessionId.
   */
  public String getTabSessionId() {
    return tabSessionId;
  }

  /**
   * Sets the pageList.
   * 
   * @param pageList
   *          - the pageList.
   */
  public void setPageList(Stack<String> pageList) {
    // The stack is held by reference, and getPageList returns the same object, so pushes and pops
    // by callers change this session's history.
    this.pageList = pageList;
  }

  /**
   * Gets the pageList.
   * 
   * @return the pageList.
   */
  public Stack<String> getPageList() {
    return pageList;
  }

  /**
   * Sets the locale.
   * 
   * @param locale
   *          - the locale.
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * Gets the locale.
   * 
   * @return the locale.
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Sets the organisation person id.
   * 
   * @param contextOrganisationPersonId
   *          - the organisation person id.
   */
  public void setContextOrganisationPersonId(Integer contextOrganisationPersonId) {
    this.contextOrganisationPersonId = contextOrganisationPersonId;
  }

  /**
   * Gets the organisation person id.
   * 
   * @return the OrganisationPersonId.
   */
  public Integer getContextOrganisationPersonId() {
    return contextOrganisationPersonId;
  }

  /**
   * Gets the context network id.
   * 
   * @return the context network id.
   */
  public Integer getContextNetworkId() {
    return contextNetworkId;
  }

  /**
   * Sets the context network id.
   * 
   * @param contextNetworkId
   *          - the context network id.
   */
  public void setContextNetworkId(Integer contextNetworkId) {
    this.contextNetworkId = contextNetworkId;
  }

  /**
   * Gets the context project id.
   * 
   * @return the context project id.
   */
  public Integer getContextProjectId() {
    return contextProjectId;
  }

  /**
   * Sets the context project id.
   * 
   * @param contextProjectId
   *          - the context project id.
   */
  public void setContextProjectId(Integer contextProjectId) {
    this.contextProjectId = contextProjectId;
  }

  /**
   * Gets the context sub project id.
   * 
   * @return the context sub project id.
   */
  public Integer getContextSubProjectId() {
    return contextSubProjectId;
  }

  /**
   * Sets the context sub project id.
   * 
   * @param contextSubProjectId
   *          - the context sub project id.
   */
  public void setContextSubProjectId(Integer contextSubProjectId) {
    this.contextSubProjectId = contextSubProjectId;
  }

  /**
   * Gets the PN context network id.
   * 
   * @return the PN context network id.
   */
  public Integer getPnContextNetworkId() {
    return pnContextNetworkId;
  }

  /**
   * Sets the PN context network id.
   * 
   * @param pnContextNetworkId
   *          - the PN context network id.
   */
  public void setPnContextNetworkId(Integer pnContextNetworkId) {
    this.pnContextNetworkId = pnContextNetworkId;
  }

  /**
   * Gets the PN context project id.
   * 
   * @return the PN context project id.
   */
  public Integer getPnContextProjectId() {
    return pnContextProjectId;
  }

  /**
   * Sets the PN context project id.
   * 
   * @param pnContextProjectId
   *          - the PN context project id.
   */
  public void setPnContextProjectId(Integer pnContextProjectId) {
    this.pnContextProjectId = pnContextProjectId;
  }

  /**
   * Sets the role map.
   * 
   * @param roleMap
   *          - the role map.
   */
  public void setRoleMap(RoleMap roleMap) {
    this.roleMap = roleMap;
  }

  /**
   * Gets the role map.
   * 
   * @return the role map.
   */
  public RoleMap getRoleMap() {
    return roleMap;
  }

  /**
   * Sets the temporary document version.
   * 
   * @param temporaryDocumentVersion
   *          - the temporary document version.
   */
  public void setTemporaryDocumentVersion(TemporaryDocumentVersion temporaryDocumentVersion) {
    this.temporaryDocumentVersion = temporaryDocumentVersion;
  }

  /**
   * Gets the temporary document version.
   * 
   * @return the temporary document version.
   */
  public TemporaryDocumentVersion getTemporaryDocumentVersion() {
    return temporaryDocumentVersion;
  }

  /**
   * Sets destination free actions.
   * 
   * @param destinationFreeActions
   *          - destination free actions.
   */
  public void setDestinationFreeActions(List<String> destinationFreeActions) {
    // Stores the caller's list itself rather than a copy, so later changes by the caller show up
    // here.
    this.destionationFreeActions = destinationFreeActions;
  }

  /**
   * Gets destination free actions.
   * 
   * @return destination free actions.
   */
  public List<String> getDestinationFreeActions() {
    return destionationFreeActions;
  }

  /**
   * Sets if the edit review cycle popup has been visited.
   * 
   * @param visitedEditReviewCyclePopUp
   *          - if the edit review cycle popup has been visited.
   */
  public void setVisitedEditReviewCyclePopUp(boolean visitedEditReviewCyclePopUp) {
    this.visitedEditReviewCyclePopUp = visitedEditReviewCyclePopUp;
  }

  /**
   * Gets if the edit review cycle popup has been visted.
   * 
   * @return the if the edit review cycle popup has been visted.
   */
  public boolean isVisitedEditReviewCyclePopup() {
    return visitedEditReviewCyclePopUp;
  }

  /**
   * Init sign object list.
   */
  public void initSignObject() {
    // Starts a fresh map, dropping every earlier entry.
    this.signObject = new HashMap();
  }

  /**
   * Reset sign object list.
   */
  public void resetSignObject() {
    // After this, getSignObject returns null until initSignObject or addSignObject runs again;
    // getSignObjectEntry copes with that.
    this.signObject = null;
  }

  /**
   * Gets the sign object list.
   * 
   * @return the sign object list.
   */
  public Map getSignObject() {
    return this.signObject;
  }

  /**
   * Add an object under the given key (position); a null object clears all entries.
   * 
   * @param pos
   *          - position
   * @param signO
   *          - sign object
   */
  public void addSignObject(int pos, Object signO) {
    // Clearing sets the map to null rather than emptying it, so getSignObject then returns null. A
    // null value is never put into the map.
    if (signO != null) {
      if (signObject == null) {
        // Created lazily so that adding works without calling initSignObject first.
        signObject = new HashMap();
      }
      // pos is boxed to an Integer key, and a second add at the same pos replaces the first.
      signObject.put(pos, signO);
    } else {
      signObject = null;
    }
  }

  /**
   * Get an object under the given key (position).
   * 
   * @param pos
   *          - position
   * @return - the sign object or null if not found
   */
  public Object getSignObjectEntry(int pos) {
    if (signObject != null) {
      // The key is boxed the same way as in addSignObject, so int positions match.
      return signObject.get(pos);
    } else {
      return null;
    }
  }

  /**
   * Sets the certificate request id.
   * 
   * @param certificateRequestId
   *          - the certificate request id.
   */
  public void setCertificateRequestId(Integer certificateRequestId) {
    this.certificateRequestId = certificateRequestId;
  }

  /**
   * Gets the certificate request id.
   * 
   * @return the certificate request id.
   */
  public Integer getCertificateRequestId() {
    return certificateRequestId;
  }

  /**
   * Sets a new page filter.
   * 
   * @param pageName
   *          - page filter name.
   * @param filter
   *          - the filter.
   */
  public void setPageFilter(String pageName, String filter) {
    if (this.pageFilters == null) {
      // Created on first use; until then every lookup returns null.
      this.pageFilters = new HashMap<String, String>();
    }
    // A later filter for the same page replaces the earlier one. HashMap also accepts a null page
    // name and a null filter.
    this.pageFilters.put(pageName, filter);
  }

  /**
   * Gets a page filter by page name.
   * 
   * @param pageName
   *          - page name.
   * @return page filter.
   */
  public String getPageFilter(String pageName) {
    if (this.pageFilters == null) {
      return null;
    }
    return this.pageFilters.get(pageName);
  }

  /**
   * Gets the pojo comparator factory.
   * 
   * @return the pojo comparator factory.
   */
  public POJOComparatorFactory getPOJOComparatorFactory() {
    if (this.pojoComparatorFactory == null) {
      // Built once from the ImplContextHelper locale at the first call, not from this session's
      // locale field. Later locale changes do not reach the cached factory.
      pojoComparatorFactory = new POJOComparatorFactory(ImplContextHelper.getLocale());
    }
    return this.pojoComparatorFactory;
  }

  /**
   * Sets the security question answer.
   * 
   * @param securityQuestionAnswer
   *          - the security question answer.
   */
  public void setSecurityQuestionAnswer(String securityQuestionAnswer) {
    this.securityQuestionAnswer = securityQuestionAnswer;
  }

  /**
   * Gets the security question answer.
   * 
   * @return the security question answer.
   */
  public String getSecurityQuestionAnswer() {
    return securityQuestionAnswer;
  }

  /**
   * Sets the ticket id.
   * 
   * @param ticketId
   *          - the ticket id.
   */
  public void setTicketId(Integer ticketId) {
    this.ticketId = ticketId;
  }

  /**
   * Gets the ticket id.
   * 
   * @return the ticket id.
   */
  public Integer getTicketId() {
    return ticketId;
  }

  /**
   * Is PN view active.
   * 
   * @return PN view active.
   */
  public boolean isPnViewActive() {
    return pnViewActive;
  }

  /**
   * Sets the PN view active.
   * 
   * @param pnViewActive
   *          - the PN view active.
   */
  public void setPnViewActive(boolean pnViewActive) {
    this.pnViewActive = pnViewActive;
  }
}
