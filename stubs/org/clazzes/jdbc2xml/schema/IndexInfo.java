// Replaces org.clazzes.jdbc2xml.schema.IndexInfo of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

/**
 * A (possibly unique) index; columns is a comma separated list of column names.
 * The filter condition is ignored: the MariaDB dialect has no partial indices.
 */
public class IndexInfo {

	private String name;
	private String columns;
	private boolean unique;

	public IndexInfo(String name, String columns, boolean unique, String filterCondition) {
		this.name = name;
		this.columns = columns;
		this.unique = unique;
	}

	public String getName() {
		return name;
	}

	public String getColumns() {
		return columns;
	}

	public boolean isUnique() {
		return unique;
	}
}
