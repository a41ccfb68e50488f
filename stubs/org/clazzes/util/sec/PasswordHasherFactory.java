// Replaces org.clazzes.util.sec.PasswordHasherFactory of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.sec;

public interface PasswordHasherFactory {

	/**
	 * @return The hasher of the scheme named in a stored hash {SCHEME}data, or null if the
	 *         scheme is unknown.
	 */
	PasswordHasher getHasher(String scheme);
}
