/*
 * Migrates to 0.236 by adding three nullable columns to the existing meta_tag table: a
 * 255-character css_class, a long Unicode text css_rules and an INTEGER priority.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_236 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.236";
	}

	@Override
	public String getUpdateComment() {
		return "Adding columns for css based field placement to table meta_tag";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo metaTagTableInfo = schemaEngine.fetchTableInfo("meta_tag", null);
		schemaEngine.addColumn(metaTagTableInfo, new ColumnInfo("css_class", Types.VARCHAR, 255, null, true, null));
		// Length 0 is passed for the LONGNVARCHAR column, as 0.235 does for its long text column.
		// All three columns are nullable, so existing rows need no values.
		schemaEngine.addColumn(metaTagTableInfo, new ColumnInfo("css_rules", Types.LONGNVARCHAR, 0, null, true, null));
		schemaEngine.addColumn(metaTagTableInfo, new ColumnInfo("priority", Types.INTEGER, 10, null, true, null));
	}

}
