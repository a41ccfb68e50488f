// Replaces org.clazzes.util.sec.HashTools of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.sec;

import java.security.SecureRandom;

public class HashTools {

	private static final String SALT_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return Whether password matches hash, a stored {SCHEME}data; false for a hash without a
	 *         scheme or of a scheme the factory does not know.
	 */
	public static boolean checkPassword(PasswordHasherFactory factory, String password, String hash) {
		if (!hash.startsWith("{") || hash.indexOf('}') < 0) {
			return false;
		}
		PasswordHasher hasher = factory.getHasher(hash.substring(1, hash.indexOf('}')));
		if (hasher == null) {
			return false;
		}
		return hasher.checkPassword(password, hash);
	}

	/**
	 * @return n random letters and digits, so n ASCII characters and n bytes in UTF-8.
	 */
	public static String randomSalt(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(SALT_CHARACTERS.charAt(random.nextInt(SALT_CHARACTERS.length())));
		}
		return sb.toString();
	}
}
