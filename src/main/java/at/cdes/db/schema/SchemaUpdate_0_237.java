/*
 * Migrates to 0.237 by creating planning_notification_order_map, in which each row links one
 * planning_notification_order to another. Both link columns reference
 * planning_notification_order.workflow_entity_id, so each row runs from a source order to a
 * destination order, and one order may appear on either side of many rows.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_237 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.237";
	}

	@Override
	public String getUpdateComment() {
		return "Adding new m:n relationship from planning_notification_order to planning_notification_order";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo planningNotificationOrderMapTableInfo = new TableInfo("planning_notification_order_map");
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		// source_id and destination_id are INTEGER, like the link to the same column in
		// planning_notification_order_tag_map. Both are nullable, so a row may record only one
		// end.
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("source_id", Types.INTEGER, 10, null, true, null));
		planningNotificationOrderMapTableInfo.addColumn(new ColumnInfo("destination_id", Types.INTEGER, 10, null, true, null));
		// Only id is unique, so a row may link an order to itself and the same source and
		// destination pair may appear more than once.
		planningNotificationOrderMapTableInfo.setPrimaryKey(new PrimaryKeyInfo("pno_map_pk", "id"));
		// Both foreign keys point at the same table and column, so they need distinct constraint
		// names, which the _source and _destination suffixes provide.
		planningNotificationOrderMapTableInfo.addForeignKey(new ForeignKeyInfo("pno_map_fk_source", "source_id", "planning_notification_order", "workflow_entity_id"));
		planningNotificationOrderMapTableInfo.addForeignKey(new ForeignKeyInfo("pno_map_fk_destination", "destination_id", "planning_notification_order", "workflow_entity_id"));
		schemaEngine.createTable(planningNotificationOrderMapTableInfo, true);
	}
}
