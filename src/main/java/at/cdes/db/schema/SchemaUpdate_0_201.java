/*
 * Schema step to version 0.201, adding an integer field_type column to both document_number_part
 * and document_number_part_default with the same definition: width 1, not nullable, default 0.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_201 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.201";
	}

	public String getUpdateComment() {
		return "add column 'field_type' to tables 'document_number_part' and 'document_number_part_default'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Both tables are fetched by name right before the change, and the default of 0 gives
		// every existing row a value for the non-nullable column.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document_number_part", null), new ColumnInfo("field_type", Types.INTEGER, 1, null, false, "0"));
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document_number_part_default", null), new ColumnInfo("field_type", Types.INTEGER, 1, null, false, "0"));

	}

}
