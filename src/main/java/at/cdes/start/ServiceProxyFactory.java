package at.cdes.start;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.clazzes.util.aop.ReflectiveMethodInvocation;

/**
 * Builds the proxies that the Blueprint XML publishes as the program's services: each call on the
 * interface runs through the interceptors in their order and ends on the target.
 */
public class ServiceProxyFactory {

	public static Object createProxy(Class<?> serviceInterface, final Object target, final List<MethodInterceptor> interceptors) {
		return createProxy(new Class<?>[] { serviceInterface }, target, interceptors);
	}

	/**
	 * A proxy on every interface that the target's class implements, e.g. a background job.
	 */
	public static Object createProxy(Object target, List<MethodInterceptor> interceptors) {
		return createProxy(allInterfaces(target.getClass()), target, interceptors);
	}

	private static Class<?>[] allInterfaces(Class<?> type) {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			interfaces.addAll(Arrays.asList(c.getInterfaces()));
		}
		return interfaces.toArray(new Class<?>[0]);
	}

	private static Object createProxy(Class<?>[] interfaces, final Object target, final List<MethodInterceptor> interceptors) {
		return Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(target, args);
				}
				return new Invocation(new ReflectiveMethodInvocation(target, method, args), interceptors, 0).proceed();
			}
		});
	}

	/**
	 * The invocation that the interceptor at index sees: proceeding hands it on to the next
	 * interceptor, and after the last one to the target.
	 */
	private static class Invocation implements MethodInvocation {
		private final ReflectiveMethodInvocation targetInvocation;
		private final List<MethodInterceptor> interceptors;
		private final int index;

		Invocation(ReflectiveMethodInvocation targetInvocation, List<MethodInterceptor> interceptors, int index) {
			this.targetInvocation = targetInvocation;
			this.interceptors = interceptors;
			this.index = index;
		}

		@Override
		public Object proceed() throws Throwable {
			if (this.index == this.interceptors.size()) {
				return this.targetInvocation.proceed();
			}
			return this.interceptors.get(this.index).invoke(new Invocation(this.targetInvocation, this.interceptors, this.index + 1));
		}

		@Override
		public Method getMethod() {
			return this.targetInvocation.getMethod();
		}

		@Override
		public Object[] getArguments() {
			return this.targetInvocation.getArguments();
		}

		@Override
		public Object getThis() {
			return this.targetInvocation.getThis();
		}

		@Override
		public AccessibleObject getStaticPart() {
			return this.targetInvocation.getStaticPart();
		}
	}
}
