package at.cdes.api.sec;

import java.io.Serializable;
import java.util.Date;

/**
 * The person variables (active context and view settings) of a user, as sent to the client.
 */
public class PersonVariablesDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer activeOrganisationPersonId;
	private Integer personId;
	private Date lastLogin;
	private Integer activeNetworkId;
	private Integer activeProjectId;
	private Integer activeSubProjectId;
	private Integer sendMode;
	private int screenSize;
	private int tabViewMode;
	private int preselectedTab;
	private String userLocale;
	private int displayedDaysUntilDue;
	private int displayedDaysOfDoneTasks;
	private boolean memberInMultipleOrganisations;
	private Integer activePNNetworkId;
	private Integer activePNProjectId;

	public PersonVariablesDTO() {
	}

	public PersonVariablesDTO(Integer id, Integer activeOrganisationPersonId, Integer personId, Date lastLogin, Integer activeNetworkId, Integer activeProjectId, Integer activeSubProjectId, Integer sendMode, int screenSize, int tabViewMode, int preselectedTab, String userLocale, int displayedDaysUntilDue, int displayedDaysOfDoneTasks, boolean memberInMultipleOrganisations, Integer activePNNetworkId, Integer activePNProjectId) {
		this.id = id;
		this.activeOrganisationPersonId = activeOrganisationPersonId;
		this.personId = personId;
		this.lastLogin = lastLogin;
		this.activeNetworkId = activeNetworkId;
		this.activeProjectId = activeProjectId;
		this.activeSubProjectId = activeSubProjectId;
		this.sendMode = sendMode;
		this.screenSize = screenSize;
		this.tabViewMode = tabViewMode;
		this.preselectedTab = preselectedTab;
		this.userLocale = userLocale;
		this.displayedDaysUntilDue = displayedDaysUntilDue;
		this.displayedDaysOfDoneTasks = displayedDaysOfDoneTasks;
		this.memberInMultipleOrganisations = memberInMultipleOrganisations;
		this.activePNNetworkId = activePNNetworkId;
		this.activePNProjectId = activePNProjectId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getActiveOrganisationPersonId() {
		return activeOrganisationPersonId;
	}

	public void setActiveOrganisationPersonId(Integer activeOrganisationPersonId) {
		this.activeOrganisationPersonId = activeOrganisationPersonId;
	}

	public Integer getPersonId() {
		return personId;
	}

	public void setPersonId(Integer personId) {
		this.personId = personId;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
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

	public boolean isMemberInMultipleOrganisations() {
		return memberInMultipleOrganisations;
	}

	public void setMemberInMultipleOrganisations(boolean memberInMultipleOrganisations) {
		this.memberInMultipleOrganisations = memberInMultipleOrganisations;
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
}
