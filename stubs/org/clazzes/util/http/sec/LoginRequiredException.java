// Replaces org.clazzes.util.http.sec.LoginRequiredException of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.http.sec;

/**
 * Thrown when a call needs a login; carries the URL of the login page.
 */
public class LoginRequiredException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String loginUrl;

	public LoginRequiredException(String loginUrl) {
		super("Login required at [" + loginUrl + "].");
		this.loginUrl = loginUrl;
	}

	public String getLoginUrl() {
		return this.loginUrl;
	}
}
