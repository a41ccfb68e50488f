package at.cdes.controller.actionhandler;

import at.cdes.bo.service.JobInfo;
import at.cdes.service.ServiceInvocationInformation;
import at.cdes.service.ServiceInvocationQueue;

import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.clazzes.util.aop.ReflectiveMethodInvocation;

/**
 * This class queues service invocations.
 *
 */

public class QueuedServiceCallInterceptor implements MethodInterceptor {

	private static final Logger log = Logger.getLogger(QueuedServiceCallInterceptor.class);

	private ServiceInvocationQueue queue;
	private Object invocationTarget;
	private boolean allowMultipleInvocations;
	private ServiceInvocationInformation invocationInformation;

	public QueuedServiceCallInterceptor() {
		if (log.isDebugEnabled()) {
			log.debug("instanciated.");
		}
		// Duplicates are allowed unless setAllowMultipleInvocations(false) is called.
		allowMultipleInvocations = true;
	}

	/**
	 * The listed methods are not run now. Each is rebuilt as a ReflectiveMethodInvocation on
	 * invocationTarget and handed to the queue, and the caller always gets null. All other methods
	 * proceed directly and return their real result.
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// A null invocation is only logged and yields null.
		if (invocation == null) {
			log.error("invoke called with 'null' argument.");
		} else {
			String methodName = invocation.getMethod().getName();
			if ("getPlotStudioBulkDownload".equals(methodName)
					|| "getBulkDownload".equals(methodName)
					|| "getArchiveBulkDownload".equals(methodName)
					|| "getCustomLabelBulkDownload".equals(methodName)
					|| "archiveProject".equals(methodName)
                    || "removeProjectDataFiles".equals(methodName)
                    || "restoreProjectFiles".equals(methodName)
                    || "activateProject".equals(methodName)
                    || "getPlotOrderDeliveryNoteBulkDownload".equals(methodName)
                	){
				// See if this invocation is allready on queue.
				if (!allowMultipleInvocations) {
					// Without invocationInformation the duplicate check is skipped and only an
					// error is logged.
					if (invocationInformation == null) {
						log.error("Can't test for multiplicity: No ServiceInvocationInformation set.");
					} else {
						List<JobInfo> queuedJobs = invocationInformation.getJobInfos();
						if (queuedJobs != null && queuedJobs.size() > 0) {
							JobInfo current = invocationInformation.getJobInfo(invocation);
							for (JobInfo test : queuedJobs) {
								// Only jobs not yet ended count. A finished job does not block a
								// new, equal one.
								if (test.getEnded() == null) {
									if (current.equals(test)) {
										if (log.isDebugEnabled()) {
											log.debug("Won't queue invocation: [" + invocation.toString() + "], is allready on queue.");
										}
										return null;
									}
								}
							}
						}
					}
				}
				// We add the current invocation.
				ReflectiveMethodInvocation res = new ReflectiveMethodInvocation(invocationTarget, invocation.getMethod(), invocation.getArguments());
				if(log.isDebugEnabled()) {
					log.debug("Adding new invocation: [" + invocation.getMethod().getName() + ", arguments: " + (invocation.getArguments() == null ? "null" : invocation.getArguments()) +
							  "] to queue: [" + queue.getClass().getName() + "].");
				}
				// The job is built from the rebuilt invocation, so it runs against
				// invocationTarget and not the proxied object.
				JobInfo job = invocationInformation.getJobInfo(res);
				if (job == null) {
					// If no job can be built, nothing is queued. The caller still receives null.
					log.error("Can't get Job form [" + invocationInformation.getClass().getName() + "].");
				} else {
					queue.addInvocation(job);
				}
				return null;
			}
			// Other methods are invoked directly.
			return invocation.proceed();
		}
		return null;
	}

	/**
	 * @param queue current queue.
	 */
	public void setQueue(ServiceInvocationQueue queue) {
		this.queue = queue;
	}

	/**
	 * @param invocationTarget current service(logic)Impl, the service invocation is called on.
	 */
	public void setInvocationTarget(Object invocationTarget) {
		this.invocationTarget = invocationTarget;
	}

	/**
	 * @param allowMultipleInvocations Set this if the same invocation may be queued several times subsequently.
	 */
	public void setAllowMultipleInvocations(boolean allowMultipleInvocations) {
		this.allowMultipleInvocations = allowMultipleInvocations;
	}

	/**
	 * @param invocationInformation The current ServiceInvocationInformation.
	 */
	public void setInvocationInformation(ServiceInvocationInformation invocationInformation) {
		this.invocationInformation = invocationInformation;
	}
}
