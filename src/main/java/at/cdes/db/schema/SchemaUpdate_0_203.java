/*
 * Schema step to version 0.203, adding wizard_step to project and type to role_type, both integers
 * of width 1 with default 0.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_203 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.203";
	}

	public String getUpdateComment() {
		return "add column 'wizard_step' to table 'project' and column 'type' to table 'role_type'.";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// wizard_step is the only one of the two declared nullable, so later code may store null
		// there even though existing rows start at 0.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("project", null), new ColumnInfo("wizard_step", Types.INTEGER, 1, null, true, "0"));
		// type on role_type is non-nullable, so the default of 0 is what fills rows already in the
		// table.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("role_type", null), new ColumnInfo("type", Types.INTEGER, 1, null, false, "0"));
	}

}
