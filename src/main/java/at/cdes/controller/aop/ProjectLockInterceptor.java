package at.cdes.controller.aop;

import at.cdes.bo.data.project.Project;

import org.aopalliance.intercept.MethodInvocation;

/**
 * interceptor which locks the Project.
 *
 */
public class ProjectLockInterceptor extends AbstractLockInterceptor {
	
	/*
	 * (non-Javadoc)
	 * @see at.cdes.controller.aop.AbstractLockInterceptor#getId(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object getId(MethodInvocation inv) {
		Object [] params = inv.getArguments();
		for(int i = 0; i < params.length; i++) {
			// An Integer is taken only at position 0; later Integer arguments are ignored.
			// Otherwise the first Project argument decides.
			if(i == 0 && params[i] instanceof Integer) // an integer as first parameter is taken
				return (Integer) params[i];			   // as the project id
			
			if(params[i] instanceof Project) {
				return ((Project) params[i]).getId();
			}
		}
		return null;
	}
}
