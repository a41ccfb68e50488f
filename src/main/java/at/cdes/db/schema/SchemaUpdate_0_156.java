/*
 * Schema step to version 0.156: adds an INTEGER(1) column unique_key to document_number_part.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_156 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.156";
	}

	@Override
	public String getUpdateComment() {
		return "Add column 'unique_key' to table 'document_number_part'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("document_number_part", null);
		// Unlike the other flag columns in these steps, this one is nullable (fifth argument true)
		// yet still has the default "0" for rows that give no value.
		schemaEngine.addColumn(ti, new ColumnInfo("unique_key", Types.INTEGER, new Integer(1), null, true, "0"));
	}
}
