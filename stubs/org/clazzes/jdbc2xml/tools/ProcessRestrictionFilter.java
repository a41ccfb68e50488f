// Replaces org.clazzes.jdbc2xml.tools.ProcessRestrictionFilter of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Restricts which rows are processed.
 * <ul>
 * <li>A primary restriction (table, id) limits that table to the row whose (single column) primary key
 * is id; (table, null) keeps all rows of the table. Rows of primary tables are taken as they are.</li>
 * <li>DBDataExtractor keeps a row of any other table only if each of its foreign keys that is not null
 * points to a kept row (applied transitively).</li>
 * </ul>
 * The batch size is used as JDBC fetch size when rows are read (Integer.MIN_VALUE makes the MySQL driver
 * stream); 0 leaves the driver's default.
 */
public class ProcessRestrictionFilter {

	private int batchSize;
	private Map<String, String> primaryRestrictions = new LinkedHashMap<String, String>();

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void addPrimaryRestriction(String table, String id) {
		primaryRestrictions.put(table, id);
	}

	/**
	 * @return table name to primary key value (null: all rows).
	 */
	public Map<String, String> getPrimaryRestrictions() {
		return primaryRestrictions;
	}
}
