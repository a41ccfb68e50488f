/*
 * TimerTask that starts its TimedThread on the first tick and, on each later tick, clears the
 * stopped flag and wakes any waiters. The thread is handed this timer through setThreadTimer. It
 * can poll isToBeFinished, or block in waitToBeFinished until requestStop sets the flag. The
 * thread object must also be a Thread, or the cast in run fails.
 */
package at.cdes.monitoring;

import java.util.TimerTask;

public class ThreadTimer extends TimerTask {
	
	private TimedThread _thread;
	private boolean started;
	private boolean stopped;
	private Object stoppedLock;
	
	public ThreadTimer(TimedThread thread) {
		_thread = thread;
		this.started = false;
		this.stopped = false;
		this.stoppedLock = new Object();
		thread.setThreadTimer(this);
	}
	
	public void run() {
		if (!started) {
			((Thread)_thread).start();
			started = true;
		} else {
			synchronized(stoppedLock) {
				stopped = false;
				stoppedLock.notifyAll();				
			}
		}
	}
	
	public void requestStop() {
		synchronized (stoppedLock) {
			stopped = true;
			stoppedLock.notifyAll();
		}
	}

	public boolean isToBeFinished() {
		synchronized (stoppedLock) {
			return stopped;
		}
	}
	
	public void waitToBeFinished() throws InterruptedException {
		synchronized (stoppedLock) {
			while (!stopped)
				stoppedLock.wait();
		}
	}
}
