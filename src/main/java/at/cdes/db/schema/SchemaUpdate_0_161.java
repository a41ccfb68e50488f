/*
 * Schema step to version 0.161: adds a not-null INTEGER(1) column changed, default "0", to
 * object_release, object_planner_release and review_cycle_cell_instance_released. This mirrors the
 * column that the 0.157 step added to object_planner and review_cycle_cell_instance.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_161 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.161";
	}

	@Override
	public String getUpdateComment() {
		return "Add column changed int(1) to object_release, object_planner_release and review_cycle_cell_instance_released";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Each table is fetched on its own before addColumn, and ti is reassigned so every call
		// works on the definition of the table it changes; all existing rows in the three tables
		// start at 0.
		TableInfo ti = schemaEngine.fetchTableInfo("object_release", null);
		schemaEngine.addColumn(ti, new ColumnInfo("changed", Types.INTEGER, new Integer(1), null, false, "0"));

		ti = schemaEngine.fetchTableInfo("object_planner_release", null);
		schemaEngine.addColumn(ti, new ColumnInfo("changed", Types.INTEGER, new Integer(1), null, false, "0"));

		ti = schemaEngine.fetchTableInfo("review_cycle_cell_instance_released", null);
		schemaEngine.addColumn(ti, new ColumnInfo("changed", Types.INTEGER, new Integer(1), null, false, "0"));
	}
}
