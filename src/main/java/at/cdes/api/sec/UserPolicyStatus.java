package at.cdes.api.sec;

/**
 * Whether a person has accepted the current user policy.
 */
public enum UserPolicyStatus {
	UP_TO_DATE,
	/**
	 * Acceptance is due soon.
	 */
	WARN,
	EXPIRED
}
