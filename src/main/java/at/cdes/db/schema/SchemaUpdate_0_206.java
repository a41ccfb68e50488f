/*
 * Schema step to version 0.206, redefining the existing comment column of plott_order and of
 * plott_order_template as a nullable VARCHAR of length 255.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_206 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.206";
	}

	@Override
	public String getUpdateComment() {
		return "scale the size of the comment fields of tables plott_order and plott_order_template from VARCHAR(100) to VARCHAR(255)";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// modifyColumn changes a column that must already exist instead of adding one; the new
		// definition is nullable with no default.
		schemaEngine.modifyColumn(schemaEngine.fetchTableInfo("plott_order", null), new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
		// The template table gets exactly the same definition, so both comment columns accept the
		// same maximum length of 255.
		schemaEngine.modifyColumn(schemaEngine.fetchTableInfo("plott_order_template", null), new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
	}

}
