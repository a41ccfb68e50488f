package at.cdes.api.sec;

import java.io.Serializable;
import java.security.Principal;

/**
 * The user logged in on a request, with the language of the user's interface.
 */
public class CdesPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String userLocale;

	public CdesPrincipal(String userName, String userLocale) {
		this.userName = userName;
		this.userLocale = userLocale;
	}

	@Override
	public String getName() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The language code, e.g. "de".
	 */
	public String getUserLocale() {
		return userLocale;
	}
}
