// Replaces org.clazzes.util.datetime.ISO8601Format of the org.clazzes.util library (not
// available); written from its callers in this tree.
package org.clazzes.util.datetime;

/**
 * ISO 8601 output formats for {@link UtcTimestamp#toString(ISO8601Format)}.
 */
public final class ISO8601Format {

	/** Date only, e.g. 2024-03-05. */
	public static final ISO8601Format DATE_FORMAT = new ISO8601Format("yyyy-MM-dd");

	private final String pattern;

	private ISO8601Format(String pattern) {
		this.pattern = pattern;
	}

	String getPattern() {
		return this.pattern;
	}
}
