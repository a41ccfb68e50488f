/*
 * Runs service invocations one at a time on a background worker thread. addInvocation stamps each
 * JobInfo with the caller's Cookie header, a stored time, an increasing id and the context class
 * loader, records it in a table of recent jobs, queues it and wakes the worker. run, on the thread
 * created by start, takes jobs through getNextInvocation, binds the job's cookie under a
 * thread-local key while proceeding on its join point, and stores the result or the thrown error
 * with start and end times; failures also produce a notification mail. Each addition prunes jobs
 * that ended more than seven days ago, deleting their result files first.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.service.JobInfo;
import at.cdes.service.MailOperations;
import at.cdes.service.ServiceInvocationQueue;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.clazzes.util.aop.ThreadLocalManager;
import org.clazzes.util.datetime.UtcTimestamp;

/**
 * The instance is both the job queue and the monitor used for waiting, notifying, id generation
 * and access to the recent-job table.
 */
public class ServiceInvocationQueueImpl extends ConcurrentLinkedQueue<JobInfo> implements ServiceInvocationQueue {

	private static final long serialVersionUID = 1L;

	/** The log4j logger */
	static private final Logger log = Logger.getLogger( ServiceInvocationQueueImpl.class );

	/** the table is used to re-access recently done jobs by id*/
	private Hashtable<Integer,JobInfo> recentJobs = new Hashtable<Integer,JobInfo>();

	/** The mail operations used to inform admins about failed jobs */
	private MailOperations mailOperations;
	/**
	 * Locates the physical file behind a CDESDataFile result so that cleanup can delete it.
	 */
	private FileFinder fileFinder;

	/** The Thread in which the queue is processed */
	private Thread thread;

	/** The last id generated */
	private int lastId = 0;


	/**
	 * Key under which addInvocation looks up the caller's HttpServletRequest.
	 */
	private String requestThreadLocalKey;
	/**
	 * Key under which a job's cookie is bound on the worker thread while it runs.
	 */
	private String cookieThreadLocalKey;
	



	public void setRequestThreadLocalKey(String requestThreadLocalKey) {
		this.requestThreadLocalKey = requestThreadLocalKey;
	}


	public void setCookieThreadLocalKey(String cookieThreadLocalKey) {
		this.cookieThreadLocalKey = cookieThreadLocalKey;
	}


	/** Constructor. */
	public ServiceInvocationQueueImpl () {

		if (log.isDebugEnabled()) {
			log.debug( "instanciated." );
		}
	}

	/** Start the queue processing */
	public void start() {
		if (log.isDebugEnabled()) {
			log.debug( "start called." );
		}

		// run reads this field to check for interruption, so start has to create the thread before
		// run executes on it.
		thread = new Thread( this, this.getClass().getSimpleName());
		thread.start();

	}

	/** Stop the queue processing */
	public void stop() {


		if (log.isDebugEnabled()) {
			log.debug( "stop called." );
		}

		if (thread != null) {
			// An interrupt during the wait makes getNextInvocation return null and ends the loop;
			// otherwise the flag is seen at the next loop check, after the current job has
			// finished unless that job reacts to it.
			thread.interrupt();
		}


	}


	// implements Runnable


	public void run() {
		log.info( "started." );


		while (!thread.isInterrupted()) {
			JobInfo job = getNextInvocation();
			if (job != null) {
				UtcTimestamp ended = null;
				Object result = null;
				try {

					if (log.isDebugEnabled()) {
						log.debug( "going to invoke [" + job.getMethodName() + "] " );
					}

					job.setStarted( new UtcTimestamp(TimeZone.getDefault()) );

					// The finally block unbinds the cookie even when proceed throws, so the next
					// job never sees the previous job's cookie.
					ThreadLocalManager.bindResource(this.cookieThreadLocalKey , job.getCookie());
					try {
						result = job.getJoinpoint().proceed();
					} finally {
						ThreadLocalManager.unbindResource(this.cookieThreadLocalKey );
					}

					ended = new UtcTimestamp(TimeZone.getDefault());

					if (log.isDebugEnabled()) {
						log.debug( "Result of invocation [" + job.getMethodName() + "] is: [" + (result == null ? "null" : result.toString() )  +"]");
					}

					job.setResult( result );

					job.setEnded( ended );

				} catch (Throwable t) {
					result = t;
					ended = new UtcTimestamp(TimeZone.getDefault());
					job.setResult( result );
					job.setEnded( ended );

					log.error( "Can't proceed on joinpoint [" + job.getMethodName() + "]", t );
					// A failing notice must not end the worker, or no queued job would run again.
					try {
						sendErrorMail( job, t );
					} catch (Throwable e) {
						log.error( "Can't send error mail for joinpoint [" + job.getMethodName() + "]", e );
					}
				} 


			} else {
				if (log.isDebugEnabled()) {
					log.debug( "Next job is 'null', will leave main loop now ..." );
				}
				// A null job means the wait was interrupted; any jobs still queued are left behind
				// and counted in the final log line.
				break;
			}
		}

		log.info( "finished, there are [" + size() + "] queued invocation's lost." );
	}

	private void sendErrorMail( JobInfo job, Throwable t ) {

		// Without both a job and an error there is nothing to report.
		if (job==null || t == null) {
			return;
		}

		StringBuffer body = new StringBuffer();

		body.append("The invocation of job" );
		body.append("\n");
		body.append("\n");
		body.append("Job:          " );
		body.append(job.getMethodName());
		body.append("\n");
		body.append("Stored at:    " );
		// The stored time comes from addInvocation, the start time from run before proceed, and
		// the end time from the catch block in run.
		body.append(job.getStored().toString());
		body.append("\n");
		body.append("Started at:   " );
		body.append(job.getStarted().toString());
		body.append("\n");
		body.append("Finished at:  " );
		body.append(job.getEnded().toString());
		body.append("\n\n");
		body.append("returned the follwing ERROR:");
		body.append("\n\n");
		body.append( t.getMessage() );
		body.append("\n\n\n" );
		body.append("Detailed ERROR description:");

		body.append("\n\n" );
		StackTraceElement[] stackTrace = t.getStackTrace(); 
		// Each frame of the top-level Throwable goes on its own indented line; frames of any cause
		// are not included.
		for (StackTraceElement ste : stackTrace) {
			body.append("    ");
			body.append(ste.toString());
			body.append("\n");
		}
		body.append("\n\n\n" );
		body.append("This is a generated message. Please do not reply.");
		body.append("\n" );

		String subject = "[c.des] ERROR occured at invocation of: " + job.getMethodName();

		if (log.isDebugEnabled()) {
			log.debug("prepared email subject: " + subject);
			log.debug("prepared email body:\n" + body.toString());
		}

		// Any exception thrown here propagates to the guarded call in run, where it is logged.
		this.mailOperations.createJobNotificationMail(job, subject, body.toString());

	}


	// implements ServiceInvocationQueue


	public void addInvocation( JobInfo job ) {

		// The request is read on the caller's thread because the worker thread has no request
		// bound. A missing request only logs a warning, and the job is still queued without a
		// cookie.
		HttpServletRequest req = (HttpServletRequest) ThreadLocalManager.getBoundResource(this.requestThreadLocalKey);

		if (req==null) {
			log.warn("No HttpServletRequest stored in thread local.");
		} else if (job != null) {
			job.setCookie(req.getHeader("Cookie"));
		}

		// The null check comes after the request lookup, so a missing request is reported even for
		// a null job.
		if (job == null ) { // will never produce an aspect ;)
			return;
		}

		job.setStored( new UtcTimestamp(TimeZone.getDefault()) );
		// Ids come from the synchronized counter, so the jobs receive 1, 2, 3 and so on in the
		// order they are added.
		job.setId(generateNextId());
		job.setClassLoader(Thread.currentThread().getContextClassLoader());

		// Pruning happens only here, so old entries leave the table only when new jobs arrive.
		cleanupRecentJobs();

		// The table insert, the enqueue and notifyAll share this monitor with getNextInvocation,
		// so a worker blocked in wait wakes up and sees the new job; notifyAll requires holding
		// the monitor.
		synchronized (this) {
			getRecentJobs().put(job.getId(), job);
			super.add(job);

			if (log.isDebugEnabled()) {
				log.debug( "Job added: [" + job.getMethodName() + "]." );
			} 

			this.notifyAll();// This should (and will) interrupt the handlers wait
		}
	}

	private synchronized Integer generateNextId() {
		// With lastId at 4, the counter becomes 5 and 5 is returned.
		return new Integer( ++lastId );
	}

	protected synchronized JobInfo getNextInvocation() {
		// The loop checks again after every wake-up, because wait(60000) also returns after a
		// minute or spuriously while the queue may still be empty.
		while (isEmpty()) {
			try {
				if (log.isDebugEnabled()) {
					log.debug( "Will wait for one minute to retrieve next MethodInvocation to be invoked ..." );
				}

				wait(60000);
			} catch (InterruptedException e) {
				log.info( "Interrupted while waiting for next MethodInvocation to be invoked." );
				return null;
			}
		}

		// poll hands out the oldest queued job first.
		return this.poll();
	}

	/**
	 * @see at.cdes.service.ServiceInvocationQueue#getRecentJobInfos()
	 */
	public List<JobInfo> getRecentJobInfos() {
		
		// Copies the table's values into a new list; Hashtable enumeration follows no id order.
		Enumeration<JobInfo> jobs = getRecentJobs().elements();
		List<JobInfo> ret = new ArrayList<JobInfo>(getRecentJobs().size());
		while (jobs.hasMoreElements()) {
			ret.add(jobs.nextElement());
		}
		return ret;
	}

	// Keeps all jobs which are unfinished or ended within the last 7 days, the others' files get deleted ...
	private synchronized void cleanupRecentJobs() {
		Enumeration<JobInfo> e = getRecentJobs().elements();
		// The border is the current time minus seven days. A job that ended eight days ago is not
		// after it and gets dropped; one that ended six days ago, or has not ended, is kept.
		UtcTimestamp border = new UtcTimestamp(TimeZone.getDefault());
		border.add( Calendar.DATE , -7);
		Hashtable<Integer,JobInfo> remainingJobs = new Hashtable<Integer,JobInfo>();
		while (e.hasMoreElements()) {
			JobInfo job = e.nextElement();
			if (job.getEnded() != null && (! job.getEnded().after(border))) {
				try {
					// The lookup inside deleteRecentJobInfoFile still sees the old table at this
					// point. The job is dropped whether or not the file was deleted.
					if(deleteRecentJobInfoFile(job.getId())) {
						log.debug("sucessfully deleted physical file of archive for job with id=[" + job.getId() + "]");
					} else {
						log.error("could not delete physical file of archive for job with id=[" + job.getId() + "]");
					}
				} catch (FileHandleException e1) {
					log.error("could not delete physical file of archive", e1);
				}
			} else {
				remainingJobs.put(job.getId(), job);
			}
		}
		// A new table is built and swapped in, rather than removing entries while enumerating the
		// old one.
		setRecentJobs(remainingJobs);
	}


	private synchronized Hashtable<Integer,JobInfo> getRecentJobs() {
		return recentJobs;
	}


	private synchronized void setRecentJobs(Hashtable<Integer,JobInfo> recentJobs) {
		this.recentJobs = recentJobs;
	}


	public void setMailOperations(MailOperations mailOperations) {
		this.mailOperations = mailOperations;
	}

	public JobInfo getRecentJobInfo(Integer id) {
		return getRecentJobs().get(id);
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.ServiceInvocationQueue#deleteRecentJobInfo(java.lang.Integer)
	 */
	public synchronized void deleteRecentJobInfo(Integer id) {
		// Only the table entry is removed; any result file stays on disk.
		getRecentJobs().remove(id);
	}


	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public boolean deleteRecentJobInfoFile(Integer jobId) throws FileHandleException {
		JobInfo jobInfo = getRecentJobs().get(jobId);
		// Returns false for an unknown job or one with no result. For a CDESDataFile result it
		// returns whether the located file was deleted, and false if no file is found. For any
		// other result it returns true, since there is no file to delete.
		if(jobInfo == null || jobInfo.getResult() == null){
			return false;
		} else if (jobInfo.getResult() instanceof CDESDataFile) {
			CDESDataFile df = (CDESDataFile) jobInfo.getResult();
			File findFile = fileFinder.findFile(df);
			return findFile == null ? false : findFile.delete();
		} else {
			return true;
		}
	}

}
