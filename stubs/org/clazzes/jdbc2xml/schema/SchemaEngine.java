// Replaces org.clazzes.jdbc2xml.schema.SchemaEngine of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The JDBC schema engine; the DDL comes from the dialect, the table definitions from DatabaseMetaData.
 */
public class SchemaEngine implements ISchemaEngine {

	private static final Logger log = Logger.getLogger(SchemaEngine.class);

	private Connection connection;
	private Dialect dialect;
	private String schema;

	public static ISchemaEngine newInstance() {
		return new SchemaEngine();
	}

	@Override
	public void setConnection(Connection connection) throws SQLException {
		this.connection = connection;
		if (connection != null) connection.setAutoCommit(false);
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	private Dialect getDialect() throws SQLException {
		if (dialect == null) dialect = DialectFactory.newInstance().newDialect(connection.getMetaData());
		return dialect;
	}

	@Override
	public void setSchema(String schema) {
		this.schema = schema;
	}

	private String catalog(String schema) throws SQLException {
		if (schema != null) return schema;
		if (this.schema != null) return this.schema;
		return connection.getCatalog();
	}

	private void execute(String sql) throws SQLException {
		log.info("Executing [" + sql + "]");
		Statement stmt = connection.createStatement();
		try {
			stmt.execute(sql);
		} finally {
			stmt.close();
		}
	}

	private static Integer getInteger(ResultSet rs, String column) throws SQLException {
		int v = rs.getInt(column);
		return rs.wasNull() ? null : Integer.valueOf(v);
	}

	private static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l) {
			if (sb.length() > 0) sb.append(",");
			sb.append(s);
		}
		return sb.toString();
	}

	@Override
	public TableInfo fetchTableInfo(String tableName, String schema) throws SQLException {
		String catalog = catalog(schema);
		DatabaseMetaData md = connection.getMetaData();

		String name = null;
		ResultSet rs = md.getTables(catalog, null, tableName, new String[] { "TABLE" });
		try {
			while (rs.next()) {
				if (rs.getString("TABLE_NAME").equals(tableName)) name = tableName;
			}
		} finally {
			rs.close();
		}
		if (name == null) return null;

		TableInfo ti = new TableInfo(name);

		rs = md.getColumns(catalog, null, name, "%");
		try {
			while (rs.next()) {
				if (!name.equals(rs.getString("TABLE_NAME"))) continue;
				String def = rs.getString("COLUMN_DEF");
				ti.addColumn(new ColumnInfo(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), getInteger(rs, "COLUMN_SIZE"),
						getInteger(rs, "DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, def,
						"YES".equals(rs.getString("IS_AUTOINCREMENT"))));
			}
		} finally {
			rs.close();
		}

		rs = md.getPrimaryKeys(catalog, null, name);
		try {
			Map<Integer, String> cols = new java.util.TreeMap<Integer, String>();
			String pkName = null;
			while (rs.next()) {
				cols.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
				pkName = rs.getString("PK_NAME");
			}
			if (!cols.isEmpty()) ti.setPrimaryKey(new PrimaryKeyInfo(pkName, join(new ArrayList<String>(cols.values()))));
		} finally {
			rs.close();
		}

		rs = md.getIndexInfo(catalog, null, name, false, false);
		try {
			Map<String, Map<Integer, String>> indices = new LinkedHashMap<String, Map<Integer, String>>();
			Map<String, Boolean> unique = new LinkedHashMap<String, Boolean>();
			while (rs.next()) {
				String indexName = rs.getString("INDEX_NAME");
				if (indexName == null || "PRIMARY".equals(indexName)) continue;
				if (!indices.containsKey(indexName)) indices.put(indexName, new java.util.TreeMap<Integer, String>());
				indices.get(indexName).put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
				unique.put(indexName, !rs.getBoolean("NON_UNIQUE"));
			}
			for (Map.Entry<String, Map<Integer, String>> e : indices.entrySet()) {
				ti.addIndex(new IndexInfo(e.getKey(), join(new ArrayList<String>(e.getValue().values())), unique.get(e.getKey()), null));
			}
		} finally {
			rs.close();
		}

		rs = md.getImportedKeys(catalog, null, name);
		try {
			Map<String, Map<Integer, String[]>> keys = new LinkedHashMap<String, Map<Integer, String[]>>();
			Map<String, String> foreignTables = new LinkedHashMap<String, String>();
			Map<String, Short> deleteRules = new LinkedHashMap<String, Short>();
			while (rs.next()) {
				String fkName = rs.getString("FK_NAME");
				if (!keys.containsKey(fkName)) keys.put(fkName, new java.util.TreeMap<Integer, String[]>());
				keys.get(fkName).put(rs.getInt("KEY_SEQ"), new String[] { rs.getString("FKCOLUMN_NAME"), rs.getString("PKCOLUMN_NAME") });
				foreignTables.put(fkName, rs.getString("PKTABLE_NAME"));
				deleteRules.put(fkName, rs.getShort("DELETE_RULE"));
			}
			for (Map.Entry<String, Map<Integer, String[]>> e : keys.entrySet()) {
				List<String> cols = new ArrayList<String>();
				List<String> foreignCols = new ArrayList<String>();
				for (String[] c : e.getValue().values()) {
					cols.add(c[0]);
					foreignCols.add(c[1]);
				}
				ForeignKeyInfo fk = new ForeignKeyInfo(e.getKey(), join(cols), foreignTables.get(e.getKey()), join(foreignCols));
				fk.setDeleteRule(deleteRules.get(e.getKey()));
				ti.addForeignKey(fk);
			}
		} finally {
			rs.close();
		}
		return ti;
	}

	@Override
	public List<TableInfo> fetchTableInfos(String schema) throws SQLException {
		List<String> names = new ArrayList<String>();
		ResultSet rs = connection.getMetaData().getTables(catalog(schema), null, "%", new String[] { "TABLE" });
		try {
			while (rs.next()) {
				names.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			rs.close();
		}
		List<TableInfo> ret = new ArrayList<TableInfo>();
		for (String name : names) {
			ret.add(fetchTableInfo(name, schema));
		}
		return ret;
	}

	@Override
	public void createTable(TableInfo tableInfo, boolean addForeignKeys) throws SQLException {
		execute(getDialect().createTable(schema, tableInfo, addForeignKeys));
	}

	@Override
	public void dropTable(TableInfo tableInfo, boolean dropForeignKeys) throws SQLException {
		if (dropForeignKeys) {
			for (ForeignKeyInfo fk : new ArrayList<ForeignKeyInfo>(tableInfo.getForeignKeys())) {
				dropForeignKey(tableInfo, fk.getName());
			}
		}
		execute(getDialect().dropTable(schema, tableInfo.getName()));
	}

	@Override
	public void dropTables(List<TableInfo> tableInfos, boolean dropForeignKeys) throws SQLException {
		if (dropForeignKeys) {
			for (TableInfo ti : tableInfos) {
				for (ForeignKeyInfo fk : new ArrayList<ForeignKeyInfo>(ti.getForeignKeys())) {
					dropForeignKey(ti, fk.getName());
				}
			}
		}
		for (TableInfo ti : tableInfos) {
			dropTable(ti, false);
		}
	}

	@Override
	public void addColumn(TableInfo tableInfo, ColumnInfo columnInfo) throws SQLException {
		execute(getDialect().addColumn(schema, tableInfo.getName(), columnInfo));
		tableInfo.addColumn(columnInfo);
	}

	private static void replaceColumn(TableInfo tableInfo, String oldName, ColumnInfo columnInfo) {
		List<ColumnInfo> columns = tableInfo.getColumns();
		for (int i = 0; i < columns.size(); ++i) {
			if (columns.get(i).getName().equalsIgnoreCase(oldName)) columns.set(i, columnInfo);
		}
	}

	@Override
	public void modifyColumn(TableInfo tableInfo, ColumnInfo columnInfo) throws SQLException {
		execute(getDialect().modifyColumn(schema, tableInfo.getName(), columnInfo));
		replaceColumn(tableInfo, columnInfo.getName(), columnInfo);
	}

	@Override
	public void changeColumn(TableInfo tableInfo, String oldName, ColumnInfo columnInfo) throws SQLException {
		execute(getDialect().changeColumn(schema, tableInfo.getName(), oldName, columnInfo));
		replaceColumn(tableInfo, oldName, columnInfo);
	}

	private static boolean contains(String commaSeparated, String column) {
		for (String c : commaSeparated.split(",")) {
			if (c.trim().equalsIgnoreCase(column)) return true;
		}
		return false;
	}

	@Override
	public void dropColumn(TableInfo tableInfo, String columnName, boolean dropForeignKeys) throws SQLException {
		if (dropForeignKeys) {
			for (ForeignKeyInfo fk : new ArrayList<ForeignKeyInfo>(tableInfo.getForeignKeys())) {
				if (contains(fk.getColumns(), columnName)) dropForeignKey(tableInfo, fk.getName());
			}
		}
		execute(getDialect().dropColumn(schema, tableInfo.getName(), columnName));
		tableInfo.getColumns().remove(tableInfo.getColumnInfo(columnName));
	}

	@Override
	public void addForeignKey(TableInfo tableInfo, ForeignKeyInfo foreignKeyInfo) throws SQLException {
		execute(getDialect().addForeignKey(schema, tableInfo.getName(), foreignKeyInfo));
		tableInfo.addForeignKey(foreignKeyInfo);
	}

	@Override
	public void dropForeignKey(TableInfo tableInfo, String foreignKeyName) throws SQLException {
		execute(getDialect().dropForeignKey(schema, tableInfo.getName(), foreignKeyName));
		tableInfo.getForeignKeys().remove(tableInfo.getForeignKeyInfo(foreignKeyName));
	}

	@Override
	public void addIndex(TableInfo tableInfo, IndexInfo indexInfo) throws SQLException {
		execute(getDialect().addIndex(schema, tableInfo.getName(), indexInfo));
		tableInfo.addIndex(indexInfo);
	}

	@Override
	public void dropIndex(TableInfo tableInfo, String indexName) throws SQLException {
		execute(getDialect().dropIndex(schema, tableInfo.getName(), indexName));
		tableInfo.getIndices().remove(tableInfo.getIndexInfo(indexName));
	}

	@Override
	public void commit() throws SQLException {
		connection.commit();
	}

	@Override
	public void rollback() throws SQLException {
		connection.rollback();
	}
}
