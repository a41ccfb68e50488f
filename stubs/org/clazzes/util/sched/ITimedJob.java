// Replaces org.clazzes.util.sched.ITimedJob of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.sched;

/**
 * A job run repeatedly by {@link TimedJobScheduler}.
 */
public interface ITimedJob {

	/**
	 * @return The milliseconds to wait before the next run, or null to run no more.
	 */
	Long getNextExecutionDelay();
}
