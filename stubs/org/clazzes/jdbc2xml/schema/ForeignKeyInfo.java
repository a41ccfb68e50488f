// Replaces org.clazzes.jdbc2xml.schema.ForeignKeyInfo of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.sql.DatabaseMetaData;

/**
 * A foreign key; columns and foreignColumns are comma separated lists of equal length.
 * The delete rule is one of the DatabaseMetaData.importedKey* codes.
 */
public class ForeignKeyInfo {

	private String name;
	private String columns;
	private String foreignTable;
	private String foreignColumns;
	private short deleteRule = (short) DatabaseMetaData.importedKeyNoAction;

	public ForeignKeyInfo(String name, String columns, String foreignTable, String foreignColumns) {
		this.name = name;
		this.columns = columns;
		this.foreignTable = foreignTable;
		this.foreignColumns = foreignColumns;
	}

	public String getName() {
		return name;
	}

	public String getColumns() {
		return columns;
	}

	public String getForeignTable() {
		return foreignTable;
	}

	public String getForeignColumns() {
		return foreignColumns;
	}

	public short getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(short deleteRule) {
		this.deleteRule = deleteRule;
	}
}
