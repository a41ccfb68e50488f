package at.cdes.bo.data.mail;

import at.cdes.bo.data.task.Task;

/**
 * A future notice about a task.
 */
public class TaskFutureEMail extends FutureEMail {

	private static final long serialVersionUID = 1L;

	private Task task;
	/**
	 * One of the TaskEMailSnippet.TYPE_* values.
	 */
	private int type;

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
