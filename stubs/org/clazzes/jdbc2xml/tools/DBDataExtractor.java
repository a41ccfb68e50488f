// Replaces org.clazzes.jdbc2xml.tools.DBDataExtractor of the jdbc2xml library (not available); written from its callers.
package org.clazzes.jdbc2xml.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.Dialect;
import org.clazzes.jdbc2xml.schema.DialectFactory;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

/**
 * Copies the rows the ProcessRestrictionFilter selects from the schema engine's database into the
 * tables of the export database (an existing database on the same server; tables already in it are
 * dropped first). The export tables get the definitions of the source tables; their foreign keys are
 * not checked while the rows are copied. The caller commits.
 */
public class DBDataExtractor {

	private static final Logger log = Logger.getLogger(DBDataExtractor.class);

	private ISchemaEngine schemaEngine;
	private ProcessRestrictionFilter processRestrictionFilter;
	private String exportDbName;

	public void setSchemaEngine(ISchemaEngine schemaEngine) {
		this.schemaEngine = schemaEngine;
	}

	public void setProcessRestrictionFilter(ProcessRestrictionFilter processRestrictionFilter) {
		this.processRestrictionFilter = processRestrictionFilter;
	}

	public void setExportDbName(String exportDbName) {
		this.exportDbName = exportDbName;
	}

	private static String columnList(Dialect dialect, String commaSeparated) {
		StringBuilder sb = new StringBuilder();
		for (String c : commaSeparated.split(",")) {
			if (sb.length() > 0) sb.append(",");
			sb.append(dialect.quote(c));
		}
		return sb.toString();
	}

	public void extract() throws SQLException {
		Connection connection = schemaEngine.getConnection();
		Dialect dialect = DialectFactory.newInstance().newDialect(connection.getMetaData());
		String sourceDb = connection.getCatalog();

		List<TableInfo> tables = schemaEngine.fetchTableInfos(null);

		// the export tables get the foreign keys of the source, unchecked, as rows of primary tables
		// may refer to rows that are not exported
		Statement stmt = connection.createStatement();
		try {
			stmt.execute(dialect.setForeignKeyChecks(false));
			extract(connection, dialect, sourceDb, tables, stmt);
		} finally {
			stmt.execute(dialect.setForeignKeyChecks(true));
			stmt.close();
		}
	}

	private void extract(Connection connection, Dialect dialect, String sourceDb, List<TableInfo> tables, Statement stmt)
			throws SQLException {
		schemaEngine.setSchema(exportDbName);
		try {
			schemaEngine.dropTables(schemaEngine.fetchTableInfos(null), true);
			for (TableInfo ti : tables) {
				schemaEngine.createTable(ti, true);
			}
		} finally {
			schemaEngine.setSchema(null);
		}

		// copy the rows; primary tables only the restricted row (null: all rows)
		for (TableInfo ti : tables) {
			StringBuilder columns = new StringBuilder();
			for (ColumnInfo ci : ti.getColumns()) {
				if (columns.length() > 0) columns.append(",");
				columns.append(dialect.quote(ci.getName()));
			}
			String restriction = processRestrictionFilter.getPrimaryRestrictions().get(ti.getName());
			String sql = "INSERT INTO " + dialect.qualify(exportDbName, ti.getName()) + " (" + columns + ") SELECT " + columns
					+ " FROM " + dialect.qualify(sourceDb, ti.getName());
			if (restriction != null) sql += " WHERE " + dialect.quote(ti.getPrimaryKey().getColumns()) + "=?";
			PreparedStatement ps = connection.prepareStatement(sql);
			try {
				if (restriction != null) ps.setString(1, restriction);
				int n = ps.executeUpdate();
				log.info("Copied " + n + " rows of table [" + ti.getName() + "] to [" + exportDbName + "].");
			} finally {
				ps.close();
			}
		}

		// remove rows of the other tables that refer to a row not exported, until none is left
		int deleted;
		do {
			deleted = 0;
			for (TableInfo ti : tables) {
				if (processRestrictionFilter.getPrimaryRestrictions().containsKey(ti.getName())) continue;
				String table = dialect.qualify(exportDbName, ti.getName());
				for (ForeignKeyInfo fk : ti.getForeignKeys()) {
					String[] cols = fk.getColumns().split(",");
					String[] refCols = fk.getForeignColumns().split(",");
					StringBuilder sql = new StringBuilder("DELETE FROM ").append(table).append(" WHERE ");
					for (String c : cols) {
						sql.append(table).append(".").append(dialect.quote(c)).append(" IS NOT NULL AND ");
					}
					sql.append("NOT EXISTS (SELECT 1 FROM (SELECT ").append(columnList(dialect, fk.getForeignColumns()))
							.append(" FROM ").append(dialect.qualify(exportDbName, fk.getForeignTable())).append(") x WHERE ");
					for (int i = 0; i < cols.length; ++i) {
						if (i > 0) sql.append(" AND ");
						sql.append("x.").append(dialect.quote(refCols[i])).append("=").append(table).append(".")
								.append(dialect.quote(cols[i]));
					}
					sql.append(")");
					deleted += stmt.executeUpdate(sql.toString());
				}
			}
		} while (deleted > 0);
	}
}
