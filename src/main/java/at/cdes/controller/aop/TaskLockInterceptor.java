package at.cdes.controller.aop;

import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.Task;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks a task by DocumentVersion Id, or by task Id
 * for tasks not bound to a DocumentVersion.
 *
 */
public class TaskLockInterceptor extends AbstractLockInterceptor {

	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		for(int i = 0; i < params.length; i++) {
			// For each argument, DocumentVersionTask is tested before Task, so such a task is
			// keyed by its version id. The first matching argument wins.
			if(params[i] instanceof DocumentVersionTask) // first look for a DocumentVersionTask
				return ((DocumentVersionTask) params[i]).getDocumentVersion().getId();
			if(params[i] instanceof Task)
				return ((Task) params[i]).getId();
		}
		return null;
	}

}
