/*
 * Schema step to version 0.162: adds a not-null INTEGER(1) column screen to table
 * person_variables.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_162 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.162";
	}

	@Override
	public String getUpdateComment() {
		return "Add column 'screen' to table 'person_variables'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("person_variables", null);
		// The default "0" fills the new column for every existing row, since a not-null column
		// needs a value; the fifth argument false is what makes it not nullable.
		schemaEngine.addColumn(ti, new ColumnInfo("screen", Types.INTEGER, new Integer(1), null, false, "0"));
	}
}
