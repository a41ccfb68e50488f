/*
 * Schema step to version 0.163: adds a not-null INTEGER(1) column modified to table
 * document_release.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_163 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.163";
	}

	@Override
	public String getUpdateComment() {
		return "Add column 'modified' to table 'document_release'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("document_release", null);
		// Existing document_release rows receive the default "0"; the length of 1 matches the
		// other flag columns added in these steps.
		schemaEngine.addColumn(ti, new ColumnInfo("modified", Types.INTEGER, new Integer(1), null, false, "0"));
	}
}
