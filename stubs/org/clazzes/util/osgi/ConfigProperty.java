// Replaces org.clazzes.util.osgi.ConfigProperty of the org.clazzes.util library (not available);
// written from its callers in this tree.
package org.clazzes.util.osgi;

/**
 * A configuration value as a Blueprint bean.
 */
public class ConfigProperty {

	private String propValue;

	public String getPropValue() {
		return this.propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
