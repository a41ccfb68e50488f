/*
 * Scheduled job that rechecks the state of attached-review, review and cell-connection tasks and
 * records the invalid ones. Each call first clears all stored monitoring results. It then runs
 * every task from the three lists through a TaskStateValidator visitor, gathers the tasks it
 * rejects, and saves one dated result per rejected task, so the store holds only the latest run.
 * getNextExecutionDelay tells the scheduler to wait five minutes before the next run.
 */
package at.cdes.monitoring;

import at.cdes.bo.data.task.Task;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.bo.data.task.TaskStateValidator;
import at.cdes.service.TaskOperations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.clazzes.util.sched.ITimedJob;

public class TaskStateMonitoringThread implements Callable<Void>, ITimedJob{
	
	private TaskStateValidator taskValidator = new TaskStateValidator();
	private TaskOperations _taskOperations;
	static Logger logger = Logger.getLogger(TaskStateMonitoringThread.class);
	
	public TaskStateMonitoringThread(TaskOperations to) {
		_taskOperations = to;
	}
	
	@SuppressWarnings("unchecked")
	public Void call() {
		logger.info("TaskStateMonitoringThread.run(): Starting.");
		
		List<Task> zombieTasks = new ArrayList<Task>();
		deleteResults();
		logger.info("TaskStateMonitoringThread.run(): Check tasks.");
		checkTaskList(zombieTasks, _taskOperations.getAllAttachedReviewTasks());
		checkTaskList(zombieTasks, _taskOperations.getAllReviewTasks());
		checkTaskList(zombieTasks, _taskOperations.getAllSelectCellConnectionTasks());
		writeResults(zombieTasks);
		
		logger.info("TaskStateMonitoringThread.run(): Exiting.");
		
		return null;
	}
	
	protected void checkTaskList(List<Task> zombieTasks, Collection<? extends Task> tasks) {
		for (Task task : tasks) {
			// The validator's answer arrives as Object and is cast here; a task counts as a zombie
			// when the answer is false.
			Boolean statusOk = (Boolean) task.accept(taskValidator);
			if (!statusOk) {
				zombieTasks.add(task);
				logger.error("task is invalid = " + task.getId());
			}
		}
	}
	
	protected void deleteResults() {
		_taskOperations.deleteAllTaskMonitoringResults();
	}
	
	protected void writeResults(List<Task> zombieTasks) {
		for (Task task : zombieTasks) {
			TaskMonitoringResult res = new TaskMonitoringResult();
			// Each result gets its own Date at save time, not one shared date per run.
			res.setDate(new Date());
			res.setTask(task);
			_taskOperations.saveTaskMonitoringResult(res);
		}
	}
	
	/**
	 * @return Delay for next run
	 */
	public Long getNextExecutionDelay() {
		return 300000l; // 5min
	}
}
