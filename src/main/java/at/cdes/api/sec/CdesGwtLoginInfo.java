/*
 * A mutable bean returned by TabSessionCreatorService.openTabSession. It pairs the new tab session
 * id with the client configuration, the person variables and two expiry flags, and every setter
 * stores its value without checks.
 */
package at.cdes.api.sec;

import java.io.Serializable;

/**
 * What the client receives when a tab session has been opened for it.
 */
public class CdesGwtLoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The same String form that the tab session services take as tabSessionId.
	 */
	private String tabSessionId;
	private ClientConfiguration clientConfig;
	private PersonVariablesDTO personVariables;
	/**
	 * Booleans default to false, so a login info whose flags are never set reports neither the
	 * password nor the user policy as expired.
	 */
	private boolean passwordExpired;
	private boolean userPolicyExpired;

	public String getTabSessionId() {
		return tabSessionId;
	}

	public void setTabSessionId(String tabSessionId) {
		this.tabSessionId = tabSessionId;
	}

	public ClientConfiguration getClientConfig() {
		return clientConfig;
	}

	public void setClientConfig(ClientConfiguration clientConfig) {
		this.clientConfig = clientConfig;
	}

	public PersonVariablesDTO getPersonVariables() {
		return personVariables;
	}

	public void setPersonVariables(PersonVariablesDTO personVariables) {
		this.personVariables = personVariables;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public boolean isUserPolicyExpired() {
		return userPolicyExpired;
	}

	public void setUserPolicyExpired(boolean userPolicyExpired) {
		this.userPolicyExpired = userPolicyExpired;
	}
}
