/*
 * Picks the lock key for intercepted calls: the id of the first ObjectList argument, where a
 * released list resolves to its underlying list.
 */
package at.cdes.controller.aop;

import at.cdes.bo.data.object.ObjectList;
import at.cdes.bo.data.object.ReleasedObjectList;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks the ObjectList.
 *
 */
public class ObjectListLockInterceptor extends AbstractLockInterceptor {
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		for(int i = 0; i < params.length; i++) {
			if(params[i] instanceof ObjectList) {
				ObjectList ol = (ObjectList) params[i];
				// This keeps a released list and its source list on one lock entry.
				if(ol instanceof ReleasedObjectList) {
					ReleasedObjectList rol = (ReleasedObjectList) ol;
					ol = rol.getObjectList();
				}
				return ol.getId();
			}
		}
		// Reached when no argument is an ObjectList.
		return null;
	}
}
