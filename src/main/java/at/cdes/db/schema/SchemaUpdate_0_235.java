/*
 * Migrates to 0.235 by redefining planning_notification_order.text through the schema engine as a
 * non-null long Unicode text column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_235 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.235";
	}

	@Override
	public String getUpdateComment() {
		return "Change planning_notification_order.text to type ntext";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo planningNotificationOrderTableInfo = schemaEngine.fetchTableInfo("planning_notification_order", null);
		// A length of 0 leaves the size to the long text type. Because nullable is false, the
		// change requires every existing row to already hold a text value.
		schemaEngine.changeColumn(planningNotificationOrderTableInfo, "text",
				// -16 is Types.LONGNVARCHAR = ntext
				new ColumnInfo("text", -16, 0, null, false, null));
	}

}
