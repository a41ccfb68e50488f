/*
 * Brings the schema to version 0.233 by adding three nullable BIGINT columns, create_trx, mut_trx
 * and mut_ts, to each of a fixed list of twenty existing tables. performUpdate names the tables in
 * turn and hands each to one helper, which fetches that table's metadata and adds the columns.
 * Each table is handled separately, so a failure on one table stops the run with only the earlier
 * tables altered.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_233 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.233";
	}

	@Override
	public String getUpdateComment() {
		return "Add log related columns to some of the existing tables";
	}

	@Override
	public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
		// Each call fetches fresh table metadata, so the order of these calls does not depend on
		// earlier ones.
		addLogRelatedColumns(schemaEngine, "meta_information");
		addLogRelatedColumns(schemaEngine, "meta_tag");
		addLogRelatedColumns(schemaEngine, "planning_notification");
		addLogRelatedColumns(schemaEngine, "planning_notification_date_meta_information");
		addLogRelatedColumns(schemaEngine, "planning_notification_meta_information");
		addLogRelatedColumns(schemaEngine, "planning_notification_order");
		addLogRelatedColumns(schemaEngine, "planning_notification_project_map");
		addLogRelatedColumns(schemaEngine, "planning_notification_template");
		addLogRelatedColumns(schemaEngine, "planning_notification_template_meta_tag_map");
		addLogRelatedColumns(schemaEngine, "planning_notification_text_meta_information");
		addLogRelatedColumns(schemaEngine, "signature");
		addLogRelatedColumns(schemaEngine, "workflow");
		addLogRelatedColumns(schemaEngine, "workflow_activity");
		addLogRelatedColumns(schemaEngine, "workflow_activity_position_result");
		addLogRelatedColumns(schemaEngine, "workflow_activity_position_result_meta_informations_map");
		addLogRelatedColumns(schemaEngine, "workflow_entity");
		addLogRelatedColumns(schemaEngine, "workflow_node_position");
		addLogRelatedColumns(schemaEngine, "workflow_node_position_meta_information_map");
		addLogRelatedColumns(schemaEngine, "workflow_node");
		addLogRelatedColumns(schemaEngine, "workflow_token");
	}

	/**
	 * Adds the same three column definitions to the named table; every column is BIGINT with size
	 * 20 and nullable, so existing rows stay valid without any default value.
	 */
	private void addLogRelatedColumns(final ISchemaEngine schemaEngine, String tableName) throws SQLException {
		// The metadata is fetched once and reused for all three additions to the same table.
		TableInfo tableInfo = schemaEngine.fetchTableInfo(tableName, null);
		schemaEngine.addColumn(tableInfo, new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(tableInfo, new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(tableInfo, new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
	}

}
