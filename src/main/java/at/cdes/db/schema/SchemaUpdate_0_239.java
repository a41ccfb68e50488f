/*
 * Migrates to 0.239 by adding a nullable long Unicode text column named content to the existing
 * search table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_239 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.239";
	}

	@Override
	public String getUpdateComment() {
		return "Add content column to table search, to support storing the search attributes as json, instead of maintining subclasses.";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo searchTableInfo = schemaEngine.fetchTableInfo("search", null);
		// Length 0 is passed as for the other LONGNVARCHAR columns in these updates. The column
		// has no default, so existing search rows get NULL content.
		schemaEngine.addColumn(searchTableInfo, new ColumnInfo("content", Types.LONGNVARCHAR, 0, null, true, null));
	}
}
