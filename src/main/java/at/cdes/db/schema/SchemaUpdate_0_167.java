/*
 * Adds an integer column status_notification to object_planner_position_definition_template, as
 * the step to version 0.167.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_167 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.167";
	}

	@Override
	public String getUpdateComment() {
		return "Add statusNotification bit mask to ObjectPlannerPositionDefinitionTemplate";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("object_planner_position_definition_template", null);
		// This uses the same column definition that the step to 0.166 uses for
		// object_planner_position_definition, so the definition table and the template table carry
		// matching columns.
		schemaEngine.addColumn(ti,
				new ColumnInfo("status_notification", Types.INTEGER, Integer.valueOf(1), null, false, "0"));
	}

}
