// Replaces org.clazzes.util.osgi.ServiceMapListener of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.osgi;

/**
 * Told when a service appears under or disappears from a key.
 */
public interface ServiceMapListener {

	void serviceBound(String key, Object service);

	void serviceUnbound(String key, Object service);
}
