/*
 * Schema step to version 0.157: adds a not-null INTEGER(1) column changed, default "0", to
 * object_planner and to review_cycle_cell_instance, so every existing row in both tables starts at
 * 0.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_157 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.157";
	}

	@Override
	public String getUpdateComment() {
		return "Add column 'changed' to tables 'object_planner' and 'review_cycle_cell_instance'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("object_planner", null);
		schemaEngine.addColumn(ti, new ColumnInfo("changed", Types.INTEGER, new Integer(1), null, false, "0"));

		// A second fetch is needed because the TableInfo for object_planner describes only that
		// table. The 0.161 step adds the same column to the matching release tables.
		ti = schemaEngine.fetchTableInfo("review_cycle_cell_instance", null);
		schemaEngine.addColumn(ti, new ColumnInfo("changed", Types.INTEGER, new Integer(1), null, false, "0"));
	}
}
