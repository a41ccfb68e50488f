// Replaces org.clazzes.util.sec.PasswordHasher of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.sec;

/**
 * Hashes passwords into, and checks them against, stored hashes of the form {SCHEME}data.
 */
public interface PasswordHasher {

	/**
	 * @return The hash of password with a fresh salt, as {SCHEME}data.
	 */
	String hashPassword(String password);

	/**
	 * @return Whether password matches hash, a stored {SCHEME}data of this hasher's scheme.
	 */
	boolean checkPassword(String password, String hash);
}
