/*
 * Declares the namespace that login URL map elements must use.
 */
package at.cdes.controller.actionhandler.login;

public abstract class Constants {
	public static final String NS = "http://www.cdes.at/login/2008";
}
