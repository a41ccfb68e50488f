/*
 * Schema update step to version 0.175: fetches the current definition of sub_project from the
 * schema engine and adds an integer column named number to it.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_175 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.175";
	}

	public String getUpdateComment() {
		return "add column number to table subproject";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo tableInfo = schemaEngine.fetchTableInfo("sub_project", null);
		// The table info fetched just above is passed in, so the engine alters the existing
		// sub_project table rather than building a new one.
		schemaEngine.addColumn(tableInfo, new ColumnInfo("number", Types.INTEGER, 20, null, true, null));
	}

}
