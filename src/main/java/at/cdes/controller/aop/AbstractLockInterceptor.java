package at.cdes.controller.aop;

import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

/**
 * Runs intercepted calls one at a time per object id through the LockManager. A second call on an
 * id that is already locked fails with LockedException; it does not wait.
 */
public abstract class AbstractLockInterceptor implements MethodInterceptor {
	
	static Logger logger = Logger.getLogger(AbstractLockInterceptor.class);
	
	protected LockManager lockManager;
	private Set<String> methodNames;
	
	public void setMethodNames(Set<String> methodNames) {
		this.methodNames = methodNames;
	}
	
	public Object invoke(MethodInvocation inv) throws Throwable {
		Object id = null; 
		
		// When methodNames is null, every intercepted method is locked. A null id from getId is
		// locked like any other key.
		if(this.methodNames == null || this.methodNames.contains(inv.getMethod().getName())) {
			id = this.getId(inv);
			
			lockManager.lock(id);
		}
		
		// The try begins after lock, so a failed lock never removes the lock held by the other
		// call.
		try {
			return inv.proceed();
		} finally {
			if(this.methodNames == null || this.methodNames.contains(inv.getMethod().getName()))
				lockManager.unlock(id);
		}
	}
	
	/**
	 * retrieves the id of the object to lock/unlock. The target object needs to 
	 * be a parameter of the intercepted method.
	 * @param inv the intercepted method invocation
	 * @return the id of the object to lock, or null if none was found
	 */
	public abstract Object getId(MethodInvocation inv);

	/**
	 * sets the lockmanager which locks the individual objects
	 * @param lockManager The lockmanager 
	 */
	public void setLockManager(LockManager lockManager) {
		this.lockManager = lockManager;
	}
}
