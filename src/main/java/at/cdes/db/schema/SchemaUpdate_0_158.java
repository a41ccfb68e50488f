/*
 * Schema step to version 0.158 that widens role_type.name to VARCHAR(80).
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_158 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.158";
	}

	@Override
	public String getUpdateComment() {
		return "Expand column 'name' of table 'role_type' to 80 characters.";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("role_type", null);
		// modifyColumn takes a full column definition, so the column is restated as not nullable
		// with no default; existing values of up to 80 characters fit the new definition.
		schemaEngine.modifyColumn(ti, new ColumnInfo("name", Types.VARCHAR, new Integer(80), null, false, null));
	}
}
