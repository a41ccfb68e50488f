// Stands in for the OSGi bundle that the Blueprint container of the OSGi host handed to the beans
// as "blueprintBundle"; outside OSGi there is none. Only getVersion() is called.
package at.cdes.start;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class BundleStandIn {

	public static Bundle create(String version) {
		final Version bundleVersion = Version.parseVersion(version);
		return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getVersion")) {
					return bundleVersion;
				}
				if (method.getName().equals("toString")) {
					return "bundle stand-in " + bundleVersion;
				}
				throw new UnsupportedOperationException("Not available outside OSGi: Bundle." + method.getName());
			}
		});
	}
}
