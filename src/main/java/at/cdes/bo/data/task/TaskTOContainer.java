/*
 * Holds a list of TaskTO rows with per-category counters and two flags. It also holds the String
 * tab ids and the int task codes that TaskTO's type field is read against. Rows enter one at a
 * time through addTaskTO, which can also raise the sample-control flag, or all at once through
 * setTaskEntries. The counters are never derived from the list: each is written only through its
 * own setter, so callers fill them separately and a count can differ from the list size.
 */
package at.cdes.bo.data.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class provides various information about the received DTOs.
 * 
 * Main categories are:
 * <ul>
 * <li>ALL</li>
 * <li>DELAYED</li>
 * <li>TODAY</li>
 * <li>DISTANT</li>
 * <li>NODATE</li>
 * <li>PROXY</li>
 * <li>MAIN</li>
 * <li>OVERRIDE</li>
 * <li>SIGNATUREFOLDER</li>
 * <li>DONE_TASKS</li>
 * </ul>
 * 
 * */
public class TaskTOContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	// tab id's
	public static final String SELECTED_TAB_DELAY = "0";
	/**
	 * Tab ids are Strings running from 0 for delayed up to 8 for done tasks, plus all for the ALL
	 * category; compare them with equals, since == tests identity.
	 */
	public static final String SELECTED_TAB_TODAY = "1";
	public static final String SELECTED_TAB_DISTANT = "2";
	public static final String SELECTED_TAB_NODATE = "3";
	public static final String SELECTED_TAB_PROXY = "4";
	public static final String SELECTED_TAB_MAIN = "5";
	public static final String SELECTED_TAB_OVERRIDE = "6";
	public static final String SELECTED_TAB_SIGNATURE_FOLDER = "7";
	public static final String SELECTED_TAB_DONE_TASKS = "8";
	public static final String SELECTED_TAB_ALL = "all";

	// task id's
	public static final int SELECTCELLCONNECTIONTASK = 0;
	/**
	 * Each _DONE code is its open code plus 6, e.g. SELECTCELLCONNECTIONTASK 0 and
	 * SELECTCELLCONNECTIONTASK_DONE 6, so codes 6 to 11 are exactly the _DONE variants.
	 */
	public static final int REVIEWCYCLEENTRYTASK = 1;
	public static final int REVIEWCYCLEPLOTTTASK = 2;
	public static final int ORIGINALDOCUMENTTASK = 3;
	public static final int REVIEWTASK = 4;
	public static final int PLOTTORDERACCEPTANCETASK = 5;
	public static final int SELECTCELLCONNECTIONTASK_DONE = 6;
	public static final int REVIEWCYCLEENTRYTASK_DONE = 7;
	public static final int REVIEWCYCLEPLOTTTASK_DONE = 8;
	public static final int ORIGINALDOCUMENTTASK_DONE = 9;
	public static final int REVIEWTASK_DONE = 10;
	public static final int PLOTTORDERACCEPTANCETASK_DONE = 11;

	/**
	 * Starts empty and is returned and replaced by reference, so callers of getTaskEntries share
	 * this list with the container.
	 */
	private List<TaskTO> taskEntries = new ArrayList<TaskTO>();

	private int allTasks;

	private int delayedTasks;

	private int todaysTasks;

	private int distantTasks;

	private int datelessTasks;

	private int proxyTasks;

	private int mainParticipantTasks;

	private int overrideTasks;

	private int signatureFolderTasks;

	private int proxySignatureFolderTasks;

	/**
	 * Not assigned in the constructor, but like every int field it starts at 0.
	 */
	private int doneTasks;

	/**
	 * Becomes true in addTaskTO once a sample-control row is added, and addTaskTO never sets it
	 * back to false. setTaskEntries leaves it unchanged, so after a list is replaced the flag can
	 * disagree with the new entries.
	 */
	private boolean containingSampleControlReviews = false;

	/**
	 * Set only through its setter; it is not derived from proxySignatureFolderTasks.
	 */
	private boolean containingProxySignatureFolderTasks;

	public TaskTOContainer() {
		/*
		 * init all tasks counters with 0
		 */
		allTasks = 0;
		delayedTasks = 0;
		todaysTasks = 0;
		distantTasks = 0;
		datelessTasks = 0;
		proxyTasks = 0;
		mainParticipantTasks = 0;
		overrideTasks = 0;
		signatureFolderTasks = 0;
		proxySignatureFolderTasks = 0;
	}

	/**
	 * A null argument throws NullPointerException at the flag check, before anything is added.
	 * Counters stay as they were, so adding three rows to a new container still leaves getAllTasks
	 * at 0.
	 */
	public void addTaskTO(TaskTO taskTO) {

		/*
		 * remember whether any sample control review has been added
		 */
		if (taskTO.isSampleControlReview()) {
			containingSampleControlReviews = true;
		}

		taskEntries.add(taskTO);

	}

	public List<TaskTO> getTaskEntries() {
		return taskEntries;
	}

	/**
	 * Replaces the list reference and recomputes neither containingSampleControlReviews nor any
	 * counter.
	 */
	public void setTaskEntries(List<TaskTO> taskEntries) {
		this.taskEntries = taskEntries;
	}

	public int getAllTasks() {
		return allTasks;
	}

	public void setAllTasks(int allTasks) {
		this.allTasks = allTasks;
	}

	public int getDelayedTasks() {
		return delayedTasks;
	}

	public void setDelayedTasks(int delayedTasks) {
		this.delayedTasks = delayedTasks;
	}

	public int getTodaysTasks() {
		return todaysTasks;
	}

	public void setTodaysTasks(int todaysTasks) {
		this.todaysTasks = todaysTasks;
	}

	public int getDistantTasks() {
		return distantTasks;
	}

	public void setDistantTasks(int distantTasks) {
		this.distantTasks = distantTasks;
	}

	public int getDatelessTasks() {
		return datelessTasks;
	}

	public void setDatelessTasks(int datelessTasks) {
		this.datelessTasks = datelessTasks;
	}

	public int getProxyTasks() {
		return proxyTasks;
	}

	public void setProxyTasks(int proxyTasks) {
		this.proxyTasks = proxyTasks;
	}

	public int getMainParticipantTasks() {
		return mainParticipantTasks;
	}

	public void setMainParticipantTasks(int mainParticipantTasks) {
		this.mainParticipantTasks = mainParticipantTasks;
	}

	public int getOverrideTasks() {
		return overrideTasks;
	}

	public void setOverrideTasks(int overrideTasks) {
		this.overrideTasks = overrideTasks;
	}

	public boolean isContainingSampleControlReviews() {
		return containingSampleControlReviews;
	}

	public void setContainingSampleControlReviews(
			boolean containingSampleControlReviews) {
		this.containingSampleControlReviews = containingSampleControlReviews;
	}

	public void setSignatureFolderTasks(int signatureFolderTasks) {
		this.signatureFolderTasks = signatureFolderTasks;
	}

	public int getSignatureFolderTasks() {
		return signatureFolderTasks;
	}

	public void setDoneTasks(int doneTasks) {
		this.doneTasks = doneTasks;
	}

	public int getDoneTasks() {
		return doneTasks;
	}

	public void setContainingProxySignatureFolderTasks(
			boolean containingProxySignatureFolderTasks) {
		this.containingProxySignatureFolderTasks = containingProxySignatureFolderTasks;
	}

	public boolean isContainingProxySignatureFolderTasks() {
		return containingProxySignatureFolderTasks;
	}

	/**
	 * Kept separate from signatureFolderTasks; neither count is derived from the other.
	 */
	public int getProxySignatureFolderTasks() {
		return proxySignatureFolderTasks;
	}

	public void setProxySignatureFolderTasks(int proxySignatureFolderTasks) {
		this.proxySignatureFolderTasks = proxySignatureFolderTasks;
	}

}
