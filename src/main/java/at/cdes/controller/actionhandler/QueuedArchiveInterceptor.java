/*
 * Answers each intercepted method call with null and never calls invocation.proceed(), so the
 * target method is not run.
 */
package at.cdes.controller.actionhandler;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class QueuedArchiveInterceptor implements MethodInterceptor {

	@Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
            return null;
    }

}
