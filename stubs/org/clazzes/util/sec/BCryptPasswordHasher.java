// Replaces org.clazzes.util.sec.BCryptPasswordHasher of the org.clazzes.util library (not
// available); written from its callers in this tree. BCrypt itself is jBCrypt (org.mindrot).
package org.clazzes.util.sec;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Hashes as {BCRYPT}$2a$..., BCrypt with a fresh salt.
 */
public class BCryptPasswordHasher implements PasswordHasher {

	static final String SCHEME = "BCRYPT";
	private static final String PREFIX = "{" + SCHEME + "}";

	@Override
	public String hashPassword(String password) {
		return PREFIX + BCrypt.hashpw(password, BCrypt.gensalt());
	}

	@Override
	public boolean checkPassword(String password, String hash) {
		return BCrypt.checkpw(password, hash.substring(PREFIX.length()));
	}
}
