/*
 * Schema step to version 0.211, adding a decimal user_unit column to both document_version and
 * plott_properties with the same definition.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_211 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.211";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'user_unit' to the tables 'document_version' and 'plott_properties'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// DECIMAL with precision 6 and scale 3 stores values up to 999.999 with three fractional
		// digits, and the non-null default of 1 gives existing rows the value 1.000.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document_version", null), new ColumnInfo("user_unit",
				Types.DECIMAL, 6, 3, false, "1"));
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("plott_properties", null), new ColumnInfo("user_unit",
				Types.DECIMAL, 6, 3, false, "1"));
	}

}
