package at.cdes.api.sec;

/**
 * Result of validating a new password; OK when it may be used.
 */
public enum PasswordValidationError {
	OK,
	TOO_SHORT,
	INVALID_CHARS,
	LACKING_DIVERSITY,
	/**
	 * The password equals one of the person's previous passwords.
	 */
	OLD_PW
}
