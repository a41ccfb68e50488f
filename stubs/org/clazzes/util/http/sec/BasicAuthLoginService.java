// Stands in for the external HTTP sign-in service of the web host (an implementation of
// org.clazzes.util.http.sec.HttpLoginService, not available). It does the HTTP login with plain
// HTTP Basic credentials and checks them through the product's own PersonOperations.
package org.clazzes.util.http.sec;

import at.cdes.api.sec.CdesPrincipal;
import at.cdes.bo.data.person.PersonVariables;
import at.cdes.service.PersonOperations;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads "Authorization: Basic base64(user:password)" from the request. Returns a CdesPrincipal with
 * the person's interface language ("de" when the person has none) when the login and password are
 * accepted by PersonOperations.checkUserLogin, and null otherwise.
 */
public class BasicAuthLoginService implements HttpLoginService {

	private static final String BASIC = "Basic ";

	private PersonOperations personOperations;

	private String loginUrl;

	public void setPersonOperations(PersonOperations personOperations) {
		this.personOperations = personOperations;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public Principal checkLogin(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header == null || !header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
			return null;
		}
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String userName = credentials.substring(0, colon);
		Integer personId = personOperations.checkUserLogin(userName, credentials.substring(colon + 1));
		if (personId == null) {
			return null;
		}
		PersonVariables personVariables = personOperations.getPersonVariables(personId);
		String userLocale = personVariables != null && personVariables.getUserLocale() != null
				? personVariables.getUserLocale() : "de";
		return new CdesPrincipal(userName, userLocale);
	}

	public String getLoginUrl() {
		return this.loginUrl;
	}
}
