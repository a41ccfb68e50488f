// Replaces org.clazzes.util.aop.ThreadLocalManager of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.aop;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Resources bound to the current thread under string keys.
 */
public class ThreadLocalManager {

	/** Key under which the login filter binds the Locale of the logged-in user. */
	public static final String LOGIN_LOCALE_KEY = "org.clazzes.util.aop.ThreadLocalManager::LoginLocale";
	/** Key under which the login filter binds the Principal of the logged-in user. */
	public static final String LOGIN_PRINCIPAL_KEY = "org.clazzes.util.aop.ThreadLocalManager::LoginPrincipal";

	private static final ThreadLocal<Map<String, Object>> resources = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	public static void bindResource(String key, Object resource) {
		resources.get().put(key, resource);
	}

	/**
	 * @return The resource bound under key, or null if none is bound.
	 */
	public static Object getBoundResource(String key) {
		return resources.get().get(key);
	}

	/**
	 * @return The resource that was bound under key, or null if none was bound.
	 */
	public static Object unbindResource(String key) {
		Map<String, Object> map = resources.get();
		Object resource = map.remove(key);
		if (map.isEmpty()) {
			resources.remove();
		}
		return resource;
	}

	/**
	 * Same as {@link #unbindResource(String)}, for callers that do not know whether key is bound.
	 */
	public static Object unbindResourceLeniently(String key) {
		return unbindResource(key);
	}

	/**
	 * @return The locale bound under LOGIN_LOCALE_KEY, or the default locale on a thread that has
	 *         none (such as a background job).
	 */
	public static Locale getLoginLocale() {
		Locale locale = (Locale) getBoundResource(LOGIN_LOCALE_KEY);
		return locale != null ? locale : Locale.getDefault();
	}

	/**
	 * @return The principal bound under LOGIN_PRINCIPAL_KEY, or null.
	 */
	public static Object getLoginPrincipal() {
		return getBoundResource(LOGIN_PRINCIPAL_KEY);
	}
}
