/*
 * Schema step to version 0.149: adds two not-null INTEGER columns of length 3, status and access,
 * to table project.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_149 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.149";
	}

	public String getUpdateComment() {
		return "Add columns status and access to project.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("project", null);
		// Integer.toString(0) yields the default "0", so every existing project gets status 0.
		schemaEngine.addColumn(ti, new ColumnInfo("status", Types.INTEGER, new Integer(3), null, false, Integer.toString(0)));
		// Existing projects get access 2, from Integer.toString(2) = "2".
		schemaEngine.addColumn(ti, new ColumnInfo("access", Types.INTEGER, new Integer(3), null, false, Integer.toString(2)));
	}

}
