/*
 * Schema step to version 0.209, adding the integer column ambiguous_project_codes to network.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_209 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.209";
	}

	@Override
	public String getUpdateComment() {
		return "adding flag ambiguous_project_codes to table network";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Width 1, non-nullable, default 0, so existing network rows all start at 0.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("network", null),
				new ColumnInfo("ambiguous_project_codes", Types.INTEGER, 1, null, false, "0"));
	}

}
