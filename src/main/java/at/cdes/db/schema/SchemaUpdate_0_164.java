/*
 * Renames the column rule to ognl_rule in five tables through the schema engine, as the step that
 * brings the schema to version 0.164. For each table it fetches the current table description and
 * then calls changeColumn with the old column name and a new definition: a VARCHAR of width 1024.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_164 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.164";
	}

	@Override
	public String getUpdateComment() {
		return "Change column name rule -> ognl_rule in various tables to prepare for MSSQL.";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_cell_connection", null);
		schemaEngine.changeColumn(ti, "rule", new ColumnInfo("ognl_rule", Types.VARCHAR, Integer.valueOf(1024), null,
				true, null));

		ti = schemaEngine.fetchTableInfo("review_cycle_entry_condition", null);
		schemaEngine.changeColumn(ti, "rule", new ColumnInfo("ognl_rule", Types.VARCHAR, Integer.valueOf(1024), null,
				true, null));

		ti = schemaEngine.fetchTableInfo("review_cycle_node_listener", null);
		schemaEngine.changeColumn(ti, "rule", new ColumnInfo("ognl_rule", Types.VARCHAR, Integer.valueOf(1024), null,
				true, null));

		ti = schemaEngine.fetchTableInfo("review_cycle_cell_connection_result", null);
		schemaEngine.changeColumn(ti, "rule", new ColumnInfo("ognl_rule", Types.VARCHAR, Integer.valueOf(1024), null,
				true, null));

		// Unlike the four review cycle tables above, document_number_part passes false as the
		// fifth ColumnInfo argument, so its renamed column is declared not nullable.
		ti = schemaEngine.fetchTableInfo("document_number_part", null);
		schemaEngine.changeColumn(ti, "rule", new ColumnInfo("ognl_rule", Types.VARCHAR, Integer.valueOf(1024), null,
				false, null));

	}

}
