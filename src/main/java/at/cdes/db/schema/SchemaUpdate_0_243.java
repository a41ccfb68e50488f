/*
 * Adds one column, environmentally_relevant, an INTEGER of width 1, to the existing
 * planning_notification_order table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_243 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.243";
	}
	
	@Override
	public String getUpdateComment() {
		return "Introduce new field PlanningNotificationOrder.environmentallyRelevant";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// The table's current description is fetched first because addColumn takes the TableInfo
		// of the table it extends.
		TableInfo searchTableInfo = schemaEngine.fetchTableInfo("planning_notification_order", null);
		
		schemaEngine.addColumn(searchTableInfo, new ColumnInfo("environmentally_relevant", Types.INTEGER, 1, null, true, null));
	}
}
