/*
 * Schema step to version 0.210, adding reactivated_document_version_id to document_version as a
 * nullable self-reference to another row of the same table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_210 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.210";
	}

	@Override
	public String getUpdateComment() {
		return "adding reference reactivated_document_version_id to table document_version";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Nullable with no default, so rows that existed before hold null and need no referenced
		// row.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("document_version", null),
				new ColumnInfo("reactivated_document_version_id", Types.INTEGER, 20, null, true, null));
		// Added after the column because the key constrains that column; it targets
		// document_version.id, so a version can point to another version.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("document_version", null),
				new ForeignKeyInfo("reactivated_document_version_fk",
						"reactivated_document_version_id", "document_version", "id"));
	}

}
