/*
 * Schema step to version 0.204, adding displayed_days_until_due to person_variables and an
 * invalidated column to sub_project.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_204 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.204";
	}

	public String getUpdateComment() {
		return "add column displayed_days_until_due to table person_variables and column inactive to sub_project";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Declared width 3 and non-nullable with default 3, so every existing person_variables row
		// starts with the value 3 rather than 0.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo(
						"person_variables", null),
						new ColumnInfo("displayed_days_until_due",Types.INTEGER,
								3, null, false, "3"));
		// The column added to sub_project is named invalidated, an integer of width 1,
		// non-nullable, defaulting to 0.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo(
						"sub_project", null),
						new ColumnInfo(
								"invalidated", Types.INTEGER, 1, null, false,
								"0"));
	}

}
