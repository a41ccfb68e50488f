package at.cdes.bo.data.task;

import at.cdes.bo.data.CdesDataObject;

import java.util.Date;

/**
 * Records that a task was found in a noteworthy state by the task state monitoring, and when.
 */
public class TaskMonitoringResult implements CdesDataObject {
	static final long serialVersionUID = 1L;

	private Integer id;
	private Task task;
	private Date date;

	public TaskMonitoringResult() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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
		if (!TaskMonitoringResult.class.isAssignableFrom(obj.getClass()))
			return false;
		final TaskMonitoringResult other = (TaskMonitoringResult) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
