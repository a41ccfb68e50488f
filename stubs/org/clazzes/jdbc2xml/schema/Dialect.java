// Replaces org.clazzes.jdbc2xml.schema.Dialect of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

/**
 * Renders the DDL statements the schema engine runs. A schema (database) of null means the
 * connection's current one; otherwise table names are qualified with it.
 */
public interface Dialect {

	String createTable(String schema, TableInfo tableInfo, boolean addForeignKeys);

	String dropTable(String schema, String table);

	String addColumn(String schema, String table, ColumnInfo columnInfo);

	String modifyColumn(String schema, String table, ColumnInfo columnInfo);

	String changeColumn(String schema, String table, String oldName, ColumnInfo columnInfo);

	String dropColumn(String schema, String table, String column);

	String addForeignKey(String schema, String table, ForeignKeyInfo foreignKeyInfo);

	String dropForeignKey(String schema, String table, String foreignKey);

	String addIndex(String schema, String table, IndexInfo indexInfo);

	String dropIndex(String schema, String table, String index);

	/**
	 * @return the statement that switches the checking of foreign keys for this session on or off.
	 */
	String setForeignKeyChecks(boolean enabled);

	/**
	 * @return the identifier quoted for this database.
	 */
	String quote(String identifier);

	/**
	 * @return the table name, quoted and qualified with the schema unless that is null.
	 */
	String qualify(String schema, String table);
}
