// Replaces org.clazzes.jdbc2xml.schema.PrimaryKeyInfo of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

/**
 * The primary key of a table; columns is a comma separated list of column names.
 */
public class PrimaryKeyInfo {

	private String name;
	private String columns;

	public PrimaryKeyInfo(String name, String columns) {
		this.name = name;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String getColumns() {
		return columns;
	}
}
