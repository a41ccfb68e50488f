/*
 * Runs the task state monitoring job twice on the review task of a freshly uploaded version. First
 * the task is unchanged and the job must record nothing for it; then the task's node instance id
 * is changed and the job must record it. The job is taken from the scheduler bean by reflection
 * and called directly on the test thread.
 */
package at.cdes.monitoring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.TaskMonitoringResult;
import at.cdes.db.dao.TaskDAO;
import at.cdes.service.TaskOperations;
import at.cdes.test.Fixtures;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.clazzes.util.sched.TimedJobScheduler;
import org.junit.Test;

/**
 * The background check records open review tasks whose document version has moved on from
 * the task's node instance, and only those.
 */
public class TaskStateMonitoringThreadTest {

	/**
	 * Looks for the task among all monitoring results inside a session, so each result's task can
	 * be read.
	 */
	private static boolean recorded(Integer taskId) throws Exception {
		return Fixtures.inSession(() -> {
			for (TaskMonitoringResult r : ((TaskOperations) Fixtures.service("taskOperations")).getTaskMonitoringResults())
				if (r.getTask().getId().equals(taskId))
					return true;
			return false;
		});
	}

	@Test
	public void staleReviewTaskIsRecorded() throws Exception {
		Fixtures.ReviewWorld w = Fixtures.reviewWorld();
		Fixtures.reviewable(w);
		DocumentVersion dv = Fixtures.documentVersion(w);
		TaskOperations tasks = Fixtures.service("taskOperations");
		// Picks the review task whose document version is the one just uploaded, or null if there
		// is none.
		Integer taskId = Fixtures.inSession(() -> {
			for (ReviewTask t : tasks.getAllReviewTasks())
				if (t.getDocumentVersion().getId().equals(dv.getId()))
					return t.getId();
			return null;
		});
		// the job exactly as the program's scheduler runs it, on a thread without a session
		Field field = TimedJobScheduler.class.getDeclaredField("job");
		field.setAccessible(true);
		Callable<?> monitor = (Callable<?>) field.get(Fixtures.service("taskStateMonitoringScheduler"));

		monitor.call();
		assertFalse(recorded(taskId));

		Fixtures.inSession(() -> {
			TaskDAO dao = Fixtures.service("taskDAO");
			ReviewTask task = (ReviewTask) dao.get(taskId);
			// After this change the task's node instance id no longer matches the version's, which
			// is what the job looks for.
			task.setReviewCycleNodeInstanceId(-1);
			return dao.update(task);
		});
		monitor.call();
		assertTrue(recorded(taskId));
	}
}
