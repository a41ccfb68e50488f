// Replaces org.clazzes.jdbc2xml.schema.ISchemaEngine of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads table definitions from the database metadata and changes the schema with DDL rendered by
 * a Dialect. Every change also updates the TableInfo passed in, so it can be used further.
 * A schema of null means the one set with setSchema, or else the connection's current catalog.
 */
public interface ISchemaEngine {

	/**
	 * Switches the connection to manual commit; commit() and rollback() end the transaction.
	 */
	void setConnection(Connection connection) throws SQLException;

	Connection getConnection();

	/**
	 * If no dialect is set, the engine picks one from the connection's metadata.
	 */
	void setDialect(Dialect dialect);

	/**
	 * The schema (MariaDB: database) the engine works on; null for the connection's current one.
	 */
	void setSchema(String schema);

	/**
	 * @return the table as the database describes it (columns, primary key, indices, foreign keys),
	 *         or null if there is no such table.
	 */
	TableInfo fetchTableInfo(String tableName, String schema) throws SQLException;

	/**
	 * @return all tables of the schema.
	 */
	List<TableInfo> fetchTableInfos(String schema) throws SQLException;

	/**
	 * Creates the table with its primary key and indices, and its foreign keys if addForeignKeys is set.
	 */
	void createTable(TableInfo tableInfo, boolean addForeignKeys) throws SQLException;

	/**
	 * Drops the table, after its own foreign keys if dropForeignKeys is set.
	 */
	void dropTable(TableInfo tableInfo, boolean dropForeignKeys) throws SQLException;

	/**
	 * Drops the tables; with dropForeignKeys all their foreign keys are dropped first, so the
	 * order of the list does not matter.
	 */
	void dropTables(List<TableInfo> tableInfos, boolean dropForeignKeys) throws SQLException;

	void addColumn(TableInfo tableInfo, ColumnInfo columnInfo) throws SQLException;

	/**
	 * Redefines the column of the same name.
	 */
	void modifyColumn(TableInfo tableInfo, ColumnInfo columnInfo) throws SQLException;

	/**
	 * Renames and redefines the column oldName.
	 */
	void changeColumn(TableInfo tableInfo, String oldName, ColumnInfo columnInfo) throws SQLException;

	/**
	 * Drops the column, after the foreign keys that use it if dropForeignKeys is set.
	 */
	void dropColumn(TableInfo tableInfo, String columnName, boolean dropForeignKeys) throws SQLException;

	void addForeignKey(TableInfo tableInfo, ForeignKeyInfo foreignKeyInfo) throws SQLException;

	void dropForeignKey(TableInfo tableInfo, String foreignKeyName) throws SQLException;

	void addIndex(TableInfo tableInfo, IndexInfo indexInfo) throws SQLException;

	void dropIndex(TableInfo tableInfo, String indexName) throws SQLException;

	void commit() throws SQLException;

	void rollback() throws SQLException;
}
