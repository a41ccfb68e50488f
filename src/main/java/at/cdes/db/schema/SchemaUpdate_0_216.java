/*
 * Schema step to version 0.216, adding the integer column read_only to sub_project.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_216 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.216";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'read_only' to table 'sub_project'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Width 1, non-nullable, default 0, so every sub_project row already stored starts with
		// read_only at 0.
		schemaEngine
		.addColumn(
				schemaEngine.fetchTableInfo("sub_project", null),
				new ColumnInfo("read_only", Types.INTEGER, 1, null, false, "0"));
	}

}
