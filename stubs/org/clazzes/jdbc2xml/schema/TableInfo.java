// Replaces org.clazzes.jdbc2xml.schema.TableInfo of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition: columns in order, primary key, indices and foreign keys.
 * The schema engine keeps it in step with the DDL it runs on the table.
 */
public class TableInfo {

	private String name;
	private List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	private PrimaryKeyInfo primaryKey;
	private List<IndexInfo> indices = new ArrayList<IndexInfo>();
	private List<ForeignKeyInfo> foreignKeys = new ArrayList<ForeignKeyInfo>();

	public TableInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	public void addColumn(ColumnInfo columnInfo) {
		columns.add(columnInfo);
	}

	/**
	 * @return the column of that name (case insensitive, as in MariaDB) or null.
	 */
	public ColumnInfo getColumnInfo(String columnName) {
		for (ColumnInfo ci : columns) {
			if (ci.getName().equalsIgnoreCase(columnName)) return ci;
		}
		return null;
	}

	public PrimaryKeyInfo getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PrimaryKeyInfo primaryKey) {
		this.primaryKey = primaryKey;
	}

	public List<IndexInfo> getIndices() {
		return indices;
	}

	public void addIndex(IndexInfo indexInfo) {
		indices.add(indexInfo);
	}

	public IndexInfo getIndexInfo(String indexName) {
		for (IndexInfo ii : indices) {
			if (ii.getName().equalsIgnoreCase(indexName)) return ii;
		}
		return null;
	}

	public List<ForeignKeyInfo> getForeignKeys() {
		return foreignKeys;
	}

	public void addForeignKey(ForeignKeyInfo foreignKeyInfo) {
		foreignKeys.add(foreignKeyInfo);
	}

	/**
	 * @return the foreign key of that name or null.
	 */
	public ForeignKeyInfo getForeignKeyInfo(String foreignKeyName) {
		for (ForeignKeyInfo fk : foreignKeys) {
			if (fk.getName().equalsIgnoreCase(foreignKeyName)) return fk;
		}
		return null;
	}
}
