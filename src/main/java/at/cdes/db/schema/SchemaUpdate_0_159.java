/*
 * Schema step to version 0.159: adds three nullable VARCHAR columns to document_reference:
 * attachment_filename and attachment_original_filename of length 255, and attachment_filetype of
 * length 10.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_159 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.159";
	}

	@Override
	public String getUpdateComment() {
		return "Add columns attachment_filename, attachment_original_filename, attachment_filetype, file_digest and file_digester_id to table document_reference";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("document_reference", null);
		// None of the three has a default, so every existing document_reference row holds null in
		// them. The 0.160 step adds the digest columns for this table.
		schemaEngine.addColumn(ti, new ColumnInfo("attachment_filename", Types.VARCHAR, new Integer(255), null, true, null));
		schemaEngine.addColumn(ti, new ColumnInfo("attachment_original_filename", Types.VARCHAR, new Integer(255), null, true, null));
		schemaEngine.addColumn(ti, new ColumnInfo("attachment_filetype", Types.VARCHAR, new Integer(10), null, true, null));
	}
}
