/*
 * Provides shared lookups and small data services: localisations, countries, role lists by network
 * and Locale, saved searches by person or page, info and feedback messages, the manual link, a
 * context object and messages within a date range. Seven of the list getters return a raw List, so
 * callers must cast the elements themselves.
 */
package at.cdes.service;

import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.message.FeedbackMessage;
import at.cdes.bo.data.message.InfoMessage;
import at.cdes.bo.data.search.Search;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.MessageDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface CommonOperations {
	
	public List getLocalisations();
	
	/**
	 * getProjectRoles and getPlanningNotificationRoles below take the same network id and Locale.
	 */
	public List getRoles(Integer networkId, Locale locale);
	
	public List getProjectRoles(Integer networkId, Locale locale);
	
	public List getPlanningNotificationRoles(Integer networkId, Locale locale);	

	public Localisation getLocalisation(Integer localisationId);
	
	public List getCountries();
	
	public void deleteSearch(Integer searchId);
	
	public List getPersonalSearches(Integer personId);
	
	public List getPageSearches(String pageName);
	
	/**
	 * Filters by project, person and page together, and returns a typed list unlike the two methods
	 * above.
	 */
	public List<Search> getPersonalPageSearches(Integer projectId, Integer personId, String pageName);	
	
	public Search insertSearch(Search searchConfigBO);
	
	public Search updateSearch(Search searchConfigBO);
	
	public Search getSearch(Integer id);	
	
	public List<InfoMessage> getInfoMessages();
	
	public InfoMessage getInfoMessage(Integer infoMessageId);
	
	/**
	 * One method covers both insert and update of an InfoMessage, whereas searches use separate
	 * insertSearch and updateSearch.
	 */
	public InfoMessage saveOrUpdateInfoMessage(InfoMessage infoMessage);
	
	public void deleteInfoMessage(Integer infoMessageId);
	
	public List<InfoMessage> getAllInfoMessagesByDate(Date dateFrom, Date dateTo);

	
	public FeedbackMessage getFeedbackByOrganisationPerson(Integer organisationPersonId);

	public FeedbackMessage saveOrUpdateFeedbackMessage(FeedbackMessage feedbackMessage);
	
	public String getManualLink();
	
	/**
	 * mode is a primitive int; passing a null Integer throws NullPointerException on
	 * auto-unboxing.
	 */
	public CDESContext getCDESContext(Integer orgPersonId, Integer contextObjectId, int mode);
	
	/**
	 * Declares the concrete ArrayList rather than List, so implementations must return that type
	 * or a subclass.
	 */
	public ArrayList<MessageDTO> getMessages(Date fromDate, Date toDate);
}
