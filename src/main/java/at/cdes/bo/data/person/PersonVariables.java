/*
 * Stores one person's saved preferences and remembered selections as a flat bean. It keeps the ids
 * of the chosen organisation person, network, project, subproject and planning-notification
 * network and project, and the last login time. It also keeps display options such as screen size,
 * tab mode, preselected tab, locale and day ranges for due and done tasks. Selections are kept as
 * Integer ids rather than object references, and each may be null. Identity comes from the id
 * only, through hashCode and equals.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.CdesDataObject;

import java.util.Date;

/**
 * Per-person settings and the last selections of the user interface (active organisation
 * person, network, project, subproject, planning-notification network and project).
 */
public class PersonVariables implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Person person;
	/**
	 * These selections are plain Integer ids; they start null and stay null until a setter stores
	 * one, and nothing here checks that the id exists.
	 */
	private Integer activeOrganisationPersonId;
	private Integer activeNetworkId;
	private Integer activeProjectId;
	private Integer activeSubProjectId;
	private Integer activePNNetworkId;
	private Integer activePNProjectId;
	/**
	 * The getter hands out the stored Date itself, so changing the returned object changes this
	 * record.
	 */
	private Date lastlogin;
	/**
	 * Boxed unlike the other options, so it can be null when never set, while the int fields below
	 * read 0 until set.
	 */
	private Integer sendMode;
	private int screenSize;
	private int tabViewMode;
	private int preselectedTab;
	private String userLocale;
	private int displayedDaysUntilDue;
	private int displayedDaysOfDoneTasks;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Integer getActiveOrganisationPersonId() {
		return activeOrganisationPersonId;
	}

	public void setActiveOrganisationPersonId(Integer activeOrganisationPersonId) {
		this.activeOrganisationPersonId = activeOrganisationPersonId;
	}

	public Integer getActiveNetworkId() {
		return activeNetworkId;
	}

	public void setActiveNetworkId(Integer activeNetworkId) {
		this.activeNetworkId = activeNetworkId;
	}

	public Integer getActiveProjectId() {
		return activeProjectId;
	}

	public void setActiveProjectId(Integer activeProjectId) {
		this.activeProjectId = activeProjectId;
	}

	public Integer getActiveSubProjectId() {
		return activeSubProjectId;
	}

	public void setActiveSubProjectId(Integer activeSubProjectId) {
		this.activeSubProjectId = activeSubProjectId;
	}

	public Integer getActivePNNetworkId() {
		return activePNNetworkId;
	}

	public void setActivePNNetworkId(Integer activePNNetworkId) {
		this.activePNNetworkId = activePNNetworkId;
	}

	public Integer getActivePNProjectId() {
		return activePNProjectId;
	}

	public void setActivePNProjectId(Integer activePNProjectId) {
		this.activePNProjectId = activePNProjectId;
	}

	public Date getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(Date lastlogin) {
		this.lastlogin = lastlogin;
	}

	public Integer getSendMode() {
		return sendMode;
	}

	public void setSendMode(Integer sendMode) {
		this.sendMode = sendMode;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(int screenSize) {
		this.screenSize = screenSize;
	}

	public int getTabViewMode() {
		return tabViewMode;
	}

	public void setTabViewMode(int tabViewMode) {
		this.tabViewMode = tabViewMode;
	}

	public int getPreselectedTab() {
		return preselectedTab;
	}

	public void setPreselectedTab(int preselectedTab) {
		this.preselectedTab = preselectedTab;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public void setUserLocale(String userLocale) {
		this.userLocale = userLocale;
	}

	public int getDisplayedDaysUntilDue() {
		return displayedDaysUntilDue;
	}

	public void setDisplayedDaysUntilDue(int displayedDaysUntilDue) {
		this.displayedDaysUntilDue = displayedDaysUntilDue;
	}

	public int getDisplayedDaysOfDoneTasks() {
		return displayedDaysOfDoneTasks;
	}

	public void setDisplayedDaysOfDoneTasks(int displayedDaysOfDoneTasks) {
		this.displayedDaysOfDoneTasks = displayedDaysOfDoneTasks;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For a saved record with id 42 the hash is 31 * 1 + 42 = 73; every record with a null id
		// hashes to 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Accepts instances of this class and of any subclass; anything else is unequal.
		if (!PersonVariables.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PersonVariables other = (PersonVariables) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
