// Replaces org.clazzes.util.http.sec.HttpLoginService of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.http.sec;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

public interface HttpLoginService {

	/**
	 * @return The principal logged in with request, or null if there is none.
	 */
	Principal checkLogin(HttpServletRequest request);

	/**
	 * @return The URL of the login page.
	 */
	String getLoginUrl();
}
