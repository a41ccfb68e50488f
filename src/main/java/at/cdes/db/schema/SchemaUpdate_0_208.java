/*
 * Schema step to version 0.208, adding the integer column outdated to original_document_order.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_208 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.208";
	}

	@Override
	public String getUpdateComment() {
		return "adding flag outdated to table original_document_order";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Width 1, non-nullable, default 0, so every order already stored reads as 0 in the new
		// column.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("original_document_order", null),
				new ColumnInfo("outdated", Types.INTEGER, 1, null, false, "0"));
	}

}
