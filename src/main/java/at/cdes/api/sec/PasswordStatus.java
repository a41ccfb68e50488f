package at.cdes.api.sec;

/**
 * State of a person's password with respect to its expiry.
 */
public enum PasswordStatus {
	VALID,
	/**
	 * The password expires soon.
	 */
	WARN,
	EXPIRED
}
