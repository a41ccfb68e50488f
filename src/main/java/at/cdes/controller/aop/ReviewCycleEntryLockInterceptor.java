/*
 * Picks the lock key for intercepted calls as the id of the first Document argument; later
 * Document arguments are ignored.
 */
package at.cdes.controller.aop;

import at.cdes.bo.data.document.Document;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks the Document.
 *
 */
public class ReviewCycleEntryLockInterceptor extends AbstractLockInterceptor {
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		for(int i = 0; i < params.length; i++)
			if(params[i] instanceof Document)
				return ((Document) params[i]).getId();
		// Null when no argument is a Document, including when every argument is null.
		return null;
	}
}
