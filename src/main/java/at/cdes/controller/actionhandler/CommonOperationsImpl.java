/*
 * Serves shared lookups and simple persistence for localisations, roles, countries, saved
 * searches, and info and feedback messages, and builds a CDESContext for a person in one of four
 * modes. Most methods pass straight through to an injected DAO. Role lists are copied and sorted
 * by name for the caller's locale, and the message save methods choose save or update by whether
 * the id is null. Every DAO and the manual link are set through setters before use.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.localisation.Localisation;
import at.cdes.bo.data.message.FeedbackMessage;
import at.cdes.bo.data.message.InfoMessage;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.search.Search;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.db.dao.CountryDAO;
import at.cdes.db.dao.LocalisationDAO;
import at.cdes.db.dao.MessageDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.RoleDAO;
import at.cdes.db.dao.SearchDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.oldGwtDto.CDESContext;
import at.cdes.oldGwtDto.MessageDTO;
import at.cdes.service.CommonOperations;
import at.cdes.util.OgnlComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * List of all common operations needed everywhere in cdes.
 */
public class CommonOperationsImpl implements CommonOperations {
	private static final long serialVersionUID = 4864697962805602346L;

	static Logger logger = Logger.getLogger(CommonOperationsImpl.class);

	private LocalisationDAO localisationDAO;
	private RoleDAO roleDAO;
	private CountryDAO countryDAO;
	private SearchDAO searchDAO;
	private MessageDAO messageDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private NetworkDAO networkDAO;
	private ProjectDAO projectDAO;
	private SubProjectDAO subProjectDAO;

	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	@Override
	public List getLocalisations() {
		return localisationDAO.getAll();
	}

	/**
	 * Copies the DAO result into a new list and sorts only that copy, using OgnlComparator on the
	 * name property with true as its flag and the caller's locale.
	 */
	@Override
	public List getRoles(Integer networkId, Locale locale) {
		List ret = new ArrayList(roleDAO.getAll(networkId));
		Collections.sort(ret, new OgnlComparator("name", true, locale));
		return ret;
	}

	/**
	 * Same copy and sort as getRoles, with a level argument added to the DAO query.
	 */
	@Override
	public List getProjectRoles(Integer networkId, Locale locale) {
		// role level of project roles
		List ret = new ArrayList(roleDAO.getAll(networkId, -1));
		Collections.sort(ret, new OgnlComparator("name", true, locale));
		return ret;
	}

	/**
	 * Same copy and sort as getProjectRoles, differing only in the level passed to the DAO.
	 */
	@Override
	public List getPlanningNotificationRoles(Integer networkId, Locale locale) {
		// role level of planning notification roles
		List ret = new ArrayList(roleDAO.getAll(networkId, -7));
		Collections.sort(ret, new OgnlComparator("name", true, locale));
		return ret;
	}

	public void setLocalisationDAO(LocalisationDAO localisationDAO) {
		this.localisationDAO = localisationDAO;
	}

	@Override
	public Localisation getLocalisation(Integer localisationId) {
		return localisationDAO.get(localisationId);
	}
	
    @Override
    public List getCountries() {
        return countryDAO.getAll();
    }

    public void setCountryDAO(CountryDAO countryDAO) {
        this.countryDAO = countryDAO;
    }

	/**
	 * The search is loaded first so that its name, page and person can be logged at debug level
	 * before it is deleted.
	 */
	@Override
	public void deleteSearch(Integer searchId) {
		Search search = searchDAO.get(searchId);
		if (logger.isDebugEnabled()) {
			logger.debug("deleting stored search: [" + search.getName() + "] page: [" 
					+ search.getPageName() + "] PersonId: [" + search.getPersonId() + "].");
		}
		
		searchDAO.delete(search);
	}

	@Override
	public List getPersonalSearches(Integer personId) {
		return searchDAO.getAll(personId);
	}

	@Override
	public List getPageSearches(String pageName) {
		return searchDAO.getAll(pageName);
	}
	
	
	@Override
	public List<Search> getPersonalPageSearches(Integer projectId, Integer personId, String pageName) {
		return searchDAO.getAll(projectId, personId, pageName);
	}
	
	public void setSearchDAO(SearchDAO searchDAO) {
		this.searchDAO = searchDAO;
	}

	@Override
	public Search insertSearch(Search search) {
		return searchDAO.save(search);
	}

	@Override
	public Search updateSearch(Search search) {
		return searchDAO.update(search);
	}
	
	@Override
	public Search getSearch(Integer id) {
		return searchDAO.get(id);
	}

	public MessageDAO getMessageDAO() {
		return messageDAO;
	}

	public void setMessageDAO(MessageDAO messageDAO) {
		this.messageDAO = messageDAO;
	}
	
	@Override
	public void deleteInfoMessage(Integer messageId) {
		InfoMessage message = messageDAO.getInfoMessage(messageId);
		messageDAO.delete(message);
	}
	
	@Override
	public InfoMessage getInfoMessage(Integer id)
	{
		return messageDAO.getInfoMessage(id);
	}
	
	@Override
	public List<InfoMessage> getInfoMessages()
	{
		return messageDAO.getAllInfoMessages();
	}
	
	/**
	 * A null id marks a new message, which goes to save; any set id goes to update. The DAO's
	 * returned instance is passed back to the caller.
	 */
	@Override
	public InfoMessage saveOrUpdateInfoMessage(InfoMessage message)
	{
		if(message.getId() == null)
			return this.messageDAO.save(message);
		else
			return this.messageDAO.update(message);
	}

	@Override
	public List<InfoMessage> getAllInfoMessagesByDate(Date from, Date to) {
		return messageDAO.getAllInfoMessagesByDate(from, to);
	}

	@Override
	public FeedbackMessage getFeedbackByOrganisationPerson(Integer id) {
		return messageDAO.getFeedbackByOrganisationPerson(id);
	}
	
	/**
	 * Filters info messages by the date range and converts them to DTOs in a single step.
	 */
	@Override
	public ArrayList<MessageDTO> getMessages(Date from, Date to)
	{		
		return CdesDTOHelper.getMessagesDTO(getAllInfoMessagesByDate(from, to));
	}

	/**
	 * Same null-id choice as saveOrUpdateInfoMessage, but using the feedback-specific DAO methods.
	 */
	@Override
	public FeedbackMessage saveOrUpdateFeedbackMessage(FeedbackMessage message) {
		if(message.getId() == null)
			return this.messageDAO.saveFeedback(message);
		else
			return this.messageDAO.updateFeedback(message);
	}
	
	/**
	 * A configured string that getManualLink returns unchanged; it stays null until setManualLink
	 * is called.
	 */
	private String manualLink;

	@Override
	public String getManualLink() {
		return manualLink;
	}

	public void setManualLink(String manualLink) {
		this.manualLink = manualLink;
	}

	/**
	 * The person is loaded for every mode, and the mode decides which entity contextObjectId
	 * refers to. In ORG_PERSON_MODE contextObjectId is ignored, and any mode not listed in the
	 * switch returns null.
	 */
	@Override
	public CDESContext getCDESContext(Integer orgPersonId,
			Integer contextObjectId, int mode) {
		OrganisationPerson op = organisationPersonDAO.get(orgPersonId);
		// mode: 0 = custom, 1 = network, 2 = project, 3 = subproject
		switch (mode) {
		case CDESContext.ORG_PERSON_MODE: {
			return CdesDTOHelper.getContext(op);
		}
		case CDESContext.NETWORK_MODE: {
			return CdesDTOHelper.getContext(networkDAO.get(contextObjectId), op);
		}
		case CDESContext.PROJECT_MODE: {
			return CdesDTOHelper.getContext(projectDAO.get(contextObjectId), op);
		}
		case CDESContext.SUBPROJECT_MODE: {
			return CdesDTOHelper.getContext(subProjectDAO.get(contextObjectId), op);
		}
		}
		return null;
	}

	public void setOrganisationPersonDAO(
			OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}
	


	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO) {
		this.subProjectDAO = subProjectDAO;
	}

}
