/*
 * Runnable that is handed the ThreadTimer driving it, through setThreadTimer.
 */
package at.cdes.monitoring;

public interface TimedThread extends Runnable {
		
	public void setThreadTimer(ThreadTimer threadTimer);

}
