package at.cdes.bo.data.task;

import at.cdes.bo.data.localisation.Localisation;

import java.util.Calendar;
import java.util.Map;

/**
 * Common state of all tasks: name, dates, delays, localisation and the e-mail snippets sent
 * for the task (a map of TaskEMailSnippet objects keyed by id). Subclasses supply the visitor
 * hook, display name, image and object planner.
 */
public abstract class TaskBase implements Task {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private Calendar beginDate;
	private Calendar endDate;
	private Calendar doneDate;
	private Calendar obsoletedDate;
	private boolean done;
	private int deltaT;
	private int beginDelay;
	private Localisation localisation;
	private Map mailSnippets;

	protected TaskBase() {
	}

	/**
	 * Copies name, begin and end date, done flag, delays and localisation. The id, the done and
	 * obsoleted dates and the e-mail snippets are not taken over.
	 */
	protected TaskBase(Task task) {
		this.name = task.getName();
		this.beginDate = task.getBeginDate();
		this.endDate = task.getEndDate();
		this.done = task.isDone();
		this.deltaT = task.getDeltaT();
		this.beginDelay = task.getBeginDelay();
		this.localisation = task.getLocalisation();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Calendar beginDate) {
		this.beginDate = beginDate;
	}

	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	public Calendar getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Calendar doneDate) {
		this.doneDate = doneDate;
	}

	public Calendar getObsoletedDate() {
		return obsoletedDate;
	}

	public void setObsoletedDate(Calendar obsoletedDate) {
		this.obsoletedDate = obsoletedDate;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public int getDeltaT() {
		return deltaT;
	}

	public void setDeltaT(int deltaT) {
		this.deltaT = deltaT;
	}

	public int getBeginDelay() {
		return beginDelay;
	}

	public void setBeginDelay(int beginDelay) {
		this.beginDelay = beginDelay;
	}

	public Localisation getLocalisation() {
		return localisation;
	}

	public void setLocalisation(Localisation localisation) {
		this.localisation = localisation;
	}

	public Map getMailSnippets() {
		return mailSnippets;
	}

	public void setMailSnippets(Map mailSnippets) {
		this.mailSnippets = mailSnippets;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!TaskBase.class.isAssignableFrom(obj.getClass()))
			return false;
		final TaskBase other = (TaskBase) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
