/*
 * Picks the lock key for intercepted calls: the id of the first DocumentList argument, where a
 * released list resolves to its underlying list.
 */
package at.cdes.controller.aop;

import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.ReleasedDocumentList;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks the DocumentList
 *
 */
public class DocumentListLockInterceptor extends AbstractLockInterceptor {
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		for(int i = 0; i < params.length; i++) {
			if(params[i] instanceof DocumentList) {
				DocumentList dl = (DocumentList) params[i];
				// This keeps a released list and its source list on one lock entry.
				if(dl instanceof ReleasedDocumentList) {
					ReleasedDocumentList rdl = (ReleasedDocumentList) dl;
					dl = rdl.getDocumentList();
				}
				return dl.getId();
			}
		}
		// Reached when no argument is a DocumentList; null arguments never match instanceof.
		return null;
	}
}
