// Part of the replacement of the org.clazzes.util library (not available): runs an ITimedJob on
// its own schedule, as the library's scheduler did for the jobs in this tree.
package org.clazzes.util.sched;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Runs a job that is both a Callable and an {@link ITimedJob} on one background thread: after
 * start() it waits the job's getNextExecutionDelay(), calls it, and repeats until stop() or until
 * the delay is null. An exception from a run is logged and does not end the schedule.
 */
public class TimedJobScheduler {

	private static final Logger log = Logger.getLogger(TimedJobScheduler.class);

	private ITimedJob job;
	private ScheduledExecutorService executor;

	public void setJob(ITimedJob job) {
		this.job = job;
	}

	public synchronized void start() {
		this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "TimedJobScheduler-" + job.getClass().getSimpleName());
			thread.setDaemon(true);
			return thread;
		});
		scheduleNext(this.executor);
	}

	public synchronized void stop() {
		if (this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}
	}

	private void scheduleNext(ScheduledExecutorService executor) {
		Long delay = this.job.getNextExecutionDelay();
		if (delay == null) {
			log.info("Job [" + this.job + "] asks for no further run.");
			return;
		}
		executor.schedule(() -> runJob(executor), delay, TimeUnit.MILLISECONDS);
	}

	private void runJob(ScheduledExecutorService executor) {
		try {
			((Callable<?>) this.job).call();
		} catch (Throwable e) {
			log.error("Job [" + this.job + "] failed", e);
		}
		if (!executor.isShutdown()) {
			scheduleNext(executor);
		}
	}
}
