// Replaces org.clazzes.util.aop.ReflectiveMethodInvocation of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.aop;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;

/**
 * A method invocation that calls the method on its target by reflection when it proceeds.
 */
public class ReflectiveMethodInvocation implements MethodInvocation {

	private final Object target;
	private final Method method;
	private final Object[] arguments;

	public ReflectiveMethodInvocation(Object target, Method method, Object[] arguments) {
		this.target = target;
		this.method = method;
		this.arguments = arguments;
	}

	@Override
	public Method getMethod() {
		return this.method;
	}

	@Override
	public Object[] getArguments() {
		return this.arguments;
	}

	/**
	 * Calls the method on the target; an exception thrown by the method is rethrown unwrapped.
	 */
	@Override
	public Object proceed() throws Throwable {
		try {
			return this.method.invoke(this.target, this.arguments);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public Object getThis() {
		return this.target;
	}

	@Override
	public AccessibleObject getStaticPart() {
		return this.method;
	}

	@Override
	public String toString() {
		return "ReflectiveMethodInvocation [" + this.method + "] on [" + this.target + "]";
	}
}
