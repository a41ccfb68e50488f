/*
 * Schema step to version 0.148: adds two INTEGER columns to realm, valid_from_version and
 * valid_to_version; the 0.151 step drops both again.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_148 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.148";
	}

	public String getUpdateComment() {
		return "Add columns valid_{from,to}_version to realm.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("realm", null);
		// valid_from_version is not nullable and defaults to "0", so every existing realm starts
		// at 0.
		schemaEngine.addColumn(ti, new ColumnInfo("valid_from_version", Types.INTEGER, new Integer(10), null, false, "0"));
		// valid_to_version is nullable with no default, so existing rows hold null in it.
		schemaEngine.addColumn(ti, new ColumnInfo("valid_to_version", Types.INTEGER, new Integer(10), null, true, null));
	}

}
