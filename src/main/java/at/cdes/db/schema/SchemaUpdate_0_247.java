/*
 * Adds an INTEGER column exported_to_msp of width 1 to the existing planning_notification_order
 * table, after reading that table's current description with fetchTableInfo.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_247 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.247";
	}
	
	@Override
	public String getUpdateComment() {
		return "Add new field exportedToMsp to table planning_notification_order";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// The variable is named searchTableInfo but holds the planning_notification_order
		// description passed to addColumn.
		TableInfo searchTableInfo = schemaEngine.fetchTableInfo("planning_notification_order", null);
		schemaEngine.addColumn(searchTableInfo, new ColumnInfo("exported_to_msp", Types.INTEGER, 1, null, true, null));
	}
}
