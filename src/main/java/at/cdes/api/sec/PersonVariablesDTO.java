/*
 * Carries a user's person variables to the client. It is filled once through the 17-argument
 * constructor and then only read, since no setters follow. Ids are boxed Integers and may be null,
 * while the view settings are primitive and read 0 or false after the no-argument constructor.
 * CdesGwtLoginInfo holds one of these for the client.
 */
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
	/**
	 * getLastLogin returns this Date object itself, so a caller that changes it also changes this
	 * DTO.
	 */
	private Date lastLogin;
	/**
	 * These ids are Integer, while PageContext and ContextService use Long, so values must be
	 * converted when copied between them.
	 */
	private Integer activeNetworkId;
	private Integer activeProjectId;
	private Integer activeSubProjectId;
	private Integer sendMode;
	/**
	 * Primitive settings default to 0 when the no-argument constructor is used.
	 */
	private int screenSize;
	private int tabViewMode;
	private int preselectedTab;
	private String userLocale;
	private int displayedDaysUntilDue;
	private int displayedDaysOfDoneTasks;
	private boolean memberInMultipleOrganisations;
	/**
	 * Set separately from activeNetworkId and activeProjectId; each is its own nullable id.
	 */
	private Integer activePNNetworkId;
	private Integer activePNProjectId;

	/**
	 * Leaves every field null, 0 or false, and with no setters nothing in this class can fill the
	 * instance afterwards.
	 */
	public PersonVariablesDTO() {
	}

	/**
	 * Arguments must follow this exact order. Neighbouring parameters share types (six Integer
	 * ids, sendMode, several ints), so swapped arguments still compile and land in the wrong
	 * fields.
	 */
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

	public Integer getActiveOrganisationPersonId() {
		return activeOrganisationPersonId;
	}

	public Integer getPersonId() {
		return personId;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public Integer getActiveNetworkId() {
		return activeNetworkId;
	}

	public Integer getActiveProjectId() {
		return activeProjectId;
	}

	public Integer getActiveSubProjectId() {
		return activeSubProjectId;
	}

	public Integer getSendMode() {
		return sendMode;
	}

	public int getScreenSize() {
		return screenSize;
	}

	public int getTabViewMode() {
		return tabViewMode;
	}

	public int getPreselectedTab() {
		return preselectedTab;
	}

	public String getUserLocale() {
		return userLocale;
	}

	public int getDisplayedDaysUntilDue() {
		return displayedDaysUntilDue;
	}

	public int getDisplayedDaysOfDoneTasks() {
		return displayedDaysOfDoneTasks;
	}

	public boolean isMemberInMultipleOrganisations() {
		return memberInMultipleOrganisations;
	}

	public Integer getActivePNNetworkId() {
		return activePNNetworkId;
	}

	public Integer getActivePNProjectId() {
		return activePNProjectId;
	}
}
