/*
 * Adds an integer column status_notification to object_planner_position_definition, as the step to
 * version 0.166.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_166 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.166";
	}

	@Override
	public String getUpdateComment() {
		return "Add statusNotification bit mask to ObjectPlannerPositionDefinition";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("object_planner_position_definition", null);
		// The column is not nullable and has the default "0", so existing rows get a bit mask with
		// no bits set when the column is added.
		schemaEngine.addColumn(ti,
				new ColumnInfo("status_notification", Types.INTEGER, Integer.valueOf(1), null, false, "0"));
	}

}
