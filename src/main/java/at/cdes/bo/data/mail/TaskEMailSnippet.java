/*
 * Mail snippet about a task, where type tells what happened. Positive codes mark new or
 * rescheduled tasks, and negative codes mark reminders and late tasks. getProject casts the task
 * to ReviewCycleTask and goes through its planner, object, object list and sub-project to reach
 * the project.
 */
package at.cdes.bo.data.mail;

import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.data.task.Task;

import org.apache.log4j.Logger;

public class TaskEMailSnippet extends EMailSnippet {
	Task task;
	/**
	 * Not checked against the TYPE_ constants, and the default 0 matches none of them.
	 */
	int type;
	static Logger logger = Logger.getLogger(TaskEMailSnippet.class);

	private static final long serialVersionUID = 1L;
	public static final int TYPE_NEW_TASK=1;
	public static final int TYPE_TASK_RESCHEDULED=2;
	public static final int TYPE_TASK_REMINDER=-1;
	public static final int TYPE_LATE_TASK=-2;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}
	@Override
	public Project getProject() {
		// A task that is not a ReviewCycleTask throws ClassCastException here, and a null task or
		// null link throws NullPointerException.
		return ((ReviewCycleTask)task).
					getObjectPlanner().
					getObject().
					getObjectList().
					getSubProject().
					getProject();
	}
	@Override
	public void accept(EMailSnippetVisitor visitor) {
		visitor.visit(this);
	}
	
}
