/*
 * Schema step to version 0.147: adds a VARCHAR column svg_color of length 10 to review_cycle_cell.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_147 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.147";
	}

	public String getUpdateComment() {
		return "Add column svg_color to review_cycle_cell.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_cell", null);
		// The fifth argument false makes the column not nullable (the 0.152 step passes true to
		// make a column nullable). The sixth, "#ffff00", is the default, which also gives existing
		// rows a value; its 7 characters fit the length of 10.
		schemaEngine.addColumn(ti, new ColumnInfo("svg_color", Types.VARCHAR, new Integer(10), null, false, "#ffff00"));
	}

}
