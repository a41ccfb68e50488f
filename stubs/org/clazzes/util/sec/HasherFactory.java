// Replaces org.clazzes.util.sec.HasherFactory of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.sec;

/**
 * Knows the schemes BCRYPT (written by {@link BCryptPasswordHasher}) and SSHA1 (salted SHA-1 of
 * older, LDAP style hashes).
 */
public class HasherFactory implements PasswordHasherFactory {

	@Override
	public PasswordHasher getHasher(String scheme) {
		if (BCryptPasswordHasher.SCHEME.equals(scheme)) {
			return new BCryptPasswordHasher();
		}
		if (SSHA1PasswordHasher.SCHEME.equals(scheme)) {
			return new SSHA1PasswordHasher();
		}
		return null;
	}
}
