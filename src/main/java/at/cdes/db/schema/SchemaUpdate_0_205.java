/*
 * Schema step to version 0.205, adding the integer column with_additional_role_types to
 * sub_project.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_205 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.205";
	}

	public String getUpdateComment() {
		return "add column with_additional_role_types to sub_project";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Width 1, non-nullable, default 0, so sub_project rows that already exist take the value
		// 0 for the new column.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("sub_project", null),
						new ColumnInfo("with_additional_role_types", Types.INTEGER, 1, null, false, "0"));

	}

}
