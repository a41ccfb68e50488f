// Part of the replacement of the jdbc2xml library (not available): the DDL dialect for MariaDB and MySQL.
package org.clazzes.jdbc2xml.schema;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * DDL for MariaDB/MySQL (InnoDB, the server's default engine).
 */
public class MySQLDialect implements Dialect {

	private static final Pattern LITERAL = Pattern.compile("-?[0-9]+(\\.[0-9]+)?|true|false", Pattern.CASE_INSENSITIVE);

	@Override
	public String setForeignKeyChecks(boolean enabled) {
		return "SET FOREIGN_KEY_CHECKS=" + (enabled ? 1 : 0);
	}

	@Override
	public String quote(String identifier) {
		return "`" + identifier.trim().replace("`", "``") + "`";
	}

	@Override
	public String qualify(String schema, String table) {
		return schema == null ? quote(table) : quote(schema) + "." + quote(table);
	}

	private String quoteList(String commaSeparated) {
		StringBuilder sb = new StringBuilder();
		for (String c : commaSeparated.split(",")) {
			if (sb.length() > 0) sb.append(",");
			sb.append(quote(c));
		}
		return sb.toString();
	}

	/**
	 * @return the MariaDB type for a java.sql.Types code and size.
	 */
	protected String typeName(ColumnInfo ci) {
		Integer size = ci.getSize();
		switch (ci.getType()) {
		case Types.INTEGER:
			return "INT";
		case Types.BIGINT:
			return "BIGINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.TINYINT:
			return "TINYINT";
		case Types.BIT:
		case Types.BOOLEAN:
			return "TINYINT(1)";
		case Types.DECIMAL:
		case Types.NUMERIC:
			if (size == null) return "DECIMAL";
			return "DECIMAL(" + size + "," + (ci.getDecimalDigits() == null ? 0 : ci.getDecimalDigits()) + ")";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.FLOAT:
		case Types.REAL:
			return "FLOAT";
		case Types.CHAR:
		case Types.NCHAR:
			return "CHAR(" + (size == null || size <= 0 ? 1 : size) + ")";
		case Types.VARCHAR:
		case Types.NVARCHAR:
			return "VARCHAR(" + (size == null || size <= 0 ? 255 : size) + ")";
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "LONGTEXT";
		case Types.BLOB:
		case Types.LONGVARBINARY:
			if (size != null && size > 0 && size <= 65535) return "BLOB";
			if (size != null && size > 0 && size <= 16777215) return "MEDIUMBLOB";
			return "LONGBLOB";
		case Types.VARBINARY:
			return "VARBINARY(" + (size == null || size <= 0 ? 255 : size) + ")";
		case Types.BINARY:
			return "BINARY(" + (size == null || size <= 0 ? 1 : size) + ")";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "DATETIME";
		default:
			throw new IllegalArgumentException("Unsupported SQL type " + ci.getType() + " of column " + ci.getName());
		}
	}

	private String defaultLiteral(ColumnInfo ci) {
		String v = ci.getDefaultValue();
		switch (ci.getType()) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			if (v.toLowerCase().startsWith("current_timestamp") || v.toLowerCase().startsWith("now(")) return v;
			break;
		case Types.CHAR:
		case Types.NCHAR:
		case Types.VARCHAR:
		case Types.NVARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			break;
		default:
			if (LITERAL.matcher(v).matches()) return v;
		}
		return "'" + v.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	protected String columnDefinition(ColumnInfo ci) {
		StringBuilder sb = new StringBuilder();
		sb.append(quote(ci.getName())).append(" ").append(typeName(ci));
		sb.append(ci.isNullable() ? " NULL" : " NOT NULL");
		if (ci.getDefaultValue() != null) sb.append(" DEFAULT ").append(defaultLiteral(ci));
		// A not-null timestamp without a default takes the current time, as a MySQL TIMESTAMP
		// column does (sub_project.created of 0.275 relies on it).
		else if (!ci.isNullable() && ci.getType() == Types.TIMESTAMP) sb.append(" DEFAULT CURRENT_TIMESTAMP");
		if (ci.isAutoIncrement()) sb.append(" AUTO_INCREMENT");
		return sb.toString();
	}

	private String indexDefinition(IndexInfo ii) {
		return (ii.isUnique() ? "UNIQUE INDEX " : "INDEX ") + quote(ii.getName()) + " (" + quoteList(ii.getColumns()) + ")";
	}

	private String foreignKeyDefinition(String schema, ForeignKeyInfo fk) {
		StringBuilder sb = new StringBuilder();
		sb.append("CONSTRAINT ").append(quote(fk.getName())).append(" FOREIGN KEY (").append(quoteList(fk.getColumns()))
				.append(") REFERENCES ").append(qualify(schema, fk.getForeignTable())).append(" (")
				.append(quoteList(fk.getForeignColumns())).append(")");
		switch (fk.getDeleteRule()) {
		case DatabaseMetaData.importedKeyCascade:
			sb.append(" ON DELETE CASCADE");
			break;
		case DatabaseMetaData.importedKeySetNull:
			sb.append(" ON DELETE SET NULL");
			break;
		case DatabaseMetaData.importedKeySetDefault:
			sb.append(" ON DELETE SET DEFAULT");
			break;
		case DatabaseMetaData.importedKeyRestrict:
			sb.append(" ON DELETE RESTRICT");
			break;
		default:
			break;
		}
		return sb.toString();
	}

	@Override
	public String createTable(String schema, TableInfo ti, boolean addForeignKeys) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(qualify(schema, ti.getName())).append(" (");
		boolean first = true;
		for (ColumnInfo ci : ti.getColumns()) {
			if (!first) sb.append(", ");
			first = false;
			sb.append(columnDefinition(ci));
		}
		if (ti.getPrimaryKey() != null) {
			sb.append(", PRIMARY KEY (").append(quoteList(ti.getPrimaryKey().getColumns())).append(")");
		}
		for (IndexInfo ii : ti.getIndices()) {
			sb.append(", ").append(indexDefinition(ii));
		}
		if (addForeignKeys) {
			for (ForeignKeyInfo fk : ti.getForeignKeys()) {
				sb.append(", ").append(foreignKeyDefinition(schema, fk));
			}
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String dropTable(String schema, String table) {
		return "DROP TABLE " + qualify(schema, table);
	}

	@Override
	public String addColumn(String schema, String table, ColumnInfo ci) {
		return "ALTER TABLE " + qualify(schema, table) + " ADD COLUMN " + columnDefinition(ci);
	}

	@Override
	public String modifyColumn(String schema, String table, ColumnInfo ci) {
		return "ALTER TABLE " + qualify(schema, table) + " MODIFY COLUMN " + columnDefinition(ci);
	}

	@Override
	public String changeColumn(String schema, String table, String oldName, ColumnInfo ci) {
		return "ALTER TABLE " + qualify(schema, table) + " CHANGE COLUMN " + quote(oldName) + " " + columnDefinition(ci);
	}

	@Override
	public String dropColumn(String schema, String table, String column) {
		return "ALTER TABLE " + qualify(schema, table) + " DROP COLUMN " + quote(column);
	}

	@Override
	public String addForeignKey(String schema, String table, ForeignKeyInfo fk) {
		return "ALTER TABLE " + qualify(schema, table) + " ADD " + foreignKeyDefinition(schema, fk);
	}

	@Override
	public String dropForeignKey(String schema, String table, String foreignKey) {
		return "ALTER TABLE " + qualify(schema, table) + " DROP FOREIGN KEY " + quote(foreignKey);
	}

	@Override
	public String addIndex(String schema, String table, IndexInfo ii) {
		return "ALTER TABLE " + qualify(schema, table) + " ADD " + indexDefinition(ii);
	}

	@Override
	public String dropIndex(String schema, String table, String index) {
		return "ALTER TABLE " + qualify(schema, table) + " DROP INDEX " + quote(index);
	}
}
