// Part of the replacement of the org.clazzes.util library (not available): the salted SHA-1
// scheme of the {SSHA1} hashes that the code in this tree reads.
package org.clazzes.util.sec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * {SSHA1}base64(SHA-1(password + salt) + salt), the LDAP salted SHA-1 form; the salt is whatever
 * follows the 20 digest bytes.
 */
class SSHA1PasswordHasher implements PasswordHasher {

	static final String SCHEME = "SSHA1";
	private static final String PREFIX = "{" + SCHEME + "}";
	private static final int DIGEST_LENGTH = 20;

	/**
	 * Only read: new passwords are hashed with BCRYPT.
	 */
	@Override
	public String hashPassword(String password) {
		throw new UnsupportedOperationException("New passwords are hashed with " + BCryptPasswordHasher.SCHEME + ".");
	}

	@Override
	public boolean checkPassword(String password, String hash) {
		byte[] data = Base64.getMimeDecoder().decode(hash.substring(PREFIX.length()));
		if (data.length < DIGEST_LENGTH) {
			return false;
		}
		byte[] salt = Arrays.copyOfRange(data, DIGEST_LENGTH, data.length);
		return MessageDigest.isEqual(Arrays.copyOf(data, DIGEST_LENGTH), digest(password, salt));
	}

	private static byte[] digest(String password, byte[] salt) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(password.getBytes(StandardCharsets.UTF_8));
			sha1.update(salt);
			return sha1.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-1 is not available", e);
		}
	}
}
