/*
 * Schema step to version 0.151 on table realm: adds nullable DATE columns valid_from_date and
 * valid_to_date, then drops the INTEGER columns valid_from_version and valid_to_version that the
 * 0.148 step added.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_151 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.151";
	}

	public String getUpdateComment() {
		return "Replace Integer valid_{to,from}_version with Timestamp valid_{to,from}_date";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("realm", null);
		schemaEngine.addColumn(ti, new ColumnInfo("valid_from_date", Types.DATE, null, null, true, null));
		schemaEngine.addColumn(ti, new ColumnInfo("valid_to_date", Types.DATE, null, null, true, null));
		// Nothing copies the old integers into the new columns, so their values are lost and both
		// date columns are null on every existing row.
		schemaEngine.dropColumn(ti, "valid_from_version", false);
		schemaEngine.dropColumn(ti, "valid_to_version", false);
	}

}
