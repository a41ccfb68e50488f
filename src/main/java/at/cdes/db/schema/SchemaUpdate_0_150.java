/*
 * Schema step to version 0.150: adds a not-null INTEGER(1) column read_only to table action,
 * defaulting to "0" so every existing action starts with 0.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_150 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.150";
	}

	public String getUpdateComment() {
		return "Add read-only status to CDESAction";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("action", null);
		// The 0.155 step later sets this column to 1 for a fixed list of action names.
		schemaEngine.addColumn(ti, new ColumnInfo("read_only", Types.INTEGER, new Integer(1), null, false, "0"));
	}

}
