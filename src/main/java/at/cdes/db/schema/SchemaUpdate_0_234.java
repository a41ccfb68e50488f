/*
 * Migrates the schema to 0.234 in one performUpdate pass that creates seven new tables and extends
 * three existing ones through the ISchemaEngine it is given. Each new table is built as a
 * TableInfo with columns, primary key and foreign keys, then handed to createTable. Each existing
 * table is first read with fetchTableInfo and then altered with changeColumn, addColumn or
 * addForeignKey. The steps run in dependency order: every table that a foreign key points to is
 * created earlier in the same method, so the closing foreign keys on project and
 * planning_notification_order find their targets.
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

public class SchemaUpdate_0_234 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.234";
	}

	@Override
	public String getUpdateComment() {
		return "Add new columns motivated by sbtn import";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// person_in_charge, subject_area and statutory_duty share one layout: a non-null BIGINT id
		// as primary key, the nullable BIGINT columns create_trx, mut_trx and mut_ts, a required
		// 255-character name, an optional description, and nullable INTEGER links to network and
		// network_type.
		TableInfo personInChargeTableInfo = new TableInfo("person_in_charge");
		personInChargeTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		// Besides id, name is the only non-null column, so every insert into this table must
		// supply a name.
		personInChargeTableInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 255, null, false, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER, 10, null, true, null));
		personInChargeTableInfo.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, 10, null, true, null));
		personInChargeTableInfo.setPrimaryKey(new PrimaryKeyInfo("person_in_charge_pk", "id"));
		// Both link columns are nullable, so a row may exist without a network or network type;
		// the foreign keys only constrain rows where the column holds a value.
		personInChargeTableInfo.addForeignKey(new ForeignKeyInfo("person_in_charge_fk_network", "network_id", "network", "id"));
		personInChargeTableInfo.addForeignKey(new ForeignKeyInfo("person_in_charge_fk_network_type", "network_type_id", "network_type", "id"));
		// The table has to exist before the person_in_charge_id foreign key is added to
		// planning_notification_order at the end of this method.
		schemaEngine.createTable(personInChargeTableInfo, true);
		
		TableInfo subjectAreaTableInfo = new TableInfo("subject_area");
		subjectAreaTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 255, null, false, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER, 10, null, true, null));
		subjectAreaTableInfo.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, 10, null, true, null));
		subjectAreaTableInfo.setPrimaryKey(new PrimaryKeyInfo("subject_area_pk", "id"));
		subjectAreaTableInfo.addForeignKey(new ForeignKeyInfo("subject_area_fk_network", "network_id", "network", "id"));
		subjectAreaTableInfo.addForeignKey(new ForeignKeyInfo("subject_area_fk_network_type", "network_type_id", "network_type", "id"));
		schemaEngine.createTable(subjectAreaTableInfo, true);
		
		// statutory_duty must be created before planning_notification_order gets its
		// statutory_duty_id foreign key further down.
		TableInfo statutoryDutyTableInfo = new TableInfo("statutory_duty");
		statutoryDutyTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 255, null, false, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER, 10, null, true, null));
		statutoryDutyTableInfo.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, 10, null, true, null));
		statutoryDutyTableInfo.setPrimaryKey(new PrimaryKeyInfo("statutory_duty_pk", "id"));
		statutoryDutyTableInfo.addForeignKey(new ForeignKeyInfo("statutory_duty_fk_network", "network_id", "network", "id"));
		statutoryDutyTableInfo.addForeignKey(new ForeignKeyInfo("statutory_duty_fk_network_type", "network_type_id", "network_type", "id"));
		schemaEngine.createTable(statutoryDutyTableInfo, true);
		
		// fetchTableInfo reads the current definition of planning_notification so that
		// changeColumn can alter its existing columns.
		final TableInfo planningNotificationTableInfo = schemaEngine.fetchTableInfo("planning_notification", null);
		// comment is widened to VARCHAR(2047) and stays nullable. title is redefined as a required
		// VARCHAR(255), so the change can only succeed where no existing row has a NULL title.
		schemaEngine.changeColumn(planningNotificationTableInfo, "comment", new ColumnInfo("comment", Types.VARCHAR, 2047, null, true, null));
		schemaEngine.changeColumn(planningNotificationTableInfo, "title", new ColumnInfo("title", Types.VARCHAR, 255, null, false, null));

		// Apart from the bookkeeping columns, the tag table holds only a nullable label and has no
		// foreign keys. It must exist before the map table below references it.
		TableInfo tagTableInfo = new TableInfo("planning_notification_order_tag");
		tagTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		tagTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		tagTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		tagTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		tagTableInfo.addColumn(new ColumnInfo("label", Types.VARCHAR, 255, null, true, null));
		tagTableInfo.setPrimaryKey(new PrimaryKeyInfo("planning_notification_order_tag_pk", "id"));
		schemaEngine.createTable(tagTableInfo, true);
		
		// Join table for a many-to-many link: each row pairs one planning_notification_order_tag
		// id (BIGINT) with one planning_notification_order workflow_entity_id (INTEGER). Both link
		// columns are nullable, and only id is unique, so the same pair may be stored twice.
		final TableInfo planningNotificationOrderTagMapTableInfo = new TableInfo("planning_notification_order_tag_map");
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("planning_notification_order_tag_id", Types.BIGINT, 20, null, true, null));
		planningNotificationOrderTagMapTableInfo.addColumn(new ColumnInfo("planning_notification_order_id", Types.INTEGER, 10, null, true, null));
		planningNotificationOrderTagMapTableInfo.addForeignKey(new ForeignKeyInfo("planning_notification_order_tag_map_fk1",
				"planning_notification_order_tag_id", "planning_notification_order_tag", "id"));
		// The second foreign key targets workflow_entity_id, not an id column, so that column is
		// what identifies an order row in this link.
		planningNotificationOrderTagMapTableInfo.addForeignKey(new ForeignKeyInfo("planning_notification_order_tag_map_fk2",
				"planning_notification_order_id", "planning_notification_order", "workflow_entity_id"));
		planningNotificationOrderTagMapTableInfo.setPrimaryKey(new PrimaryKeyInfo("planning_notification_order_tag_map_pk", "id"));
		schemaEngine.createTable(planningNotificationOrderTagMapTableInfo, true);

		// A project row can point at one project_config row through the project_config_id column
		// added below. The only setting column is a nullable width-1 INTEGER.
		final TableInfo projectConfigTableInfo = new TableInfo("project_config");
		projectConfigTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		projectConfigTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		projectConfigTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		projectConfigTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		projectConfigTableInfo.addColumn(new ColumnInfo("planning_notification_order_tags_enabled", Types.INTEGER, 1, null, true, null));
		projectConfigTableInfo.setPrimaryKey(new PrimaryKeyInfo("project_config_pk", "id"));
		schemaEngine.createTable(projectConfigTableInfo, true);
		
		// project_config_id is added as nullable, so existing projects keep NULL and need no
		// config row. The foreign key follows the column and the creation of project_config, both
		// of which it needs.
		final TableInfo projectTableInfo = schemaEngine.fetchTableInfo("project", null);
		schemaEngine.addColumn(projectTableInfo, new ColumnInfo("project_config_id", Types.BIGINT, 20, null, true, null));
		schemaEngine.addForeignKey(projectTableInfo, new ForeignKeyInfo("project_fk_project_config", "project_config_id", "project_config", "id"));

		final TableInfo planningNotificationOrderTableInfo = schemaEngine.fetchTableInfo("planning_notification_order", null);
		// The order's comment gets the same nullable VARCHAR(2047) definition that
		// planning_notification's comment received above.
		schemaEngine.changeColumn(planningNotificationOrderTableInfo, "comment", new ColumnInfo("comment", Types.VARCHAR, 2047, null, true, null));
		
		// All twelve columns added here are nullable with no default, so existing rows simply get
		// NULL and the additions do not depend on the table being empty.
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("serial_number", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("document_page", Types.VARCHAR, 255, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("source", Types.VARCHAR, 2047, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("submit_authority", Types.INTEGER, 1, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_id", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_from", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_to", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_interval", Types.INTEGER, 10, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_lead_time", Types.INTEGER, 10, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("statutory_duty_expired", Types.INTEGER, 1, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("person_in_charge_id", Types.BIGINT, 20, null, true, null));
		schemaEngine.addColumn(planningNotificationOrderTableInfo, new ColumnInfo("subject_area_id", Types.BIGINT, 20, null, true, null));
		
		// These three foreign keys come last because each needs both its column, added just above,
		// and its target table, created at the start of this method.
		schemaEngine.addForeignKey(planningNotificationOrderTableInfo, new ForeignKeyInfo("planning_notification_order_stat_fk", "statutory_duty_id", "statutory_duty", "id"));
		schemaEngine.addForeignKey(planningNotificationOrderTableInfo, new ForeignKeyInfo("planning_notification_order_charge_fk", "person_in_charge_id", "person_in_charge", "id"));
		schemaEngine.addForeignKey(planningNotificationOrderTableInfo, new ForeignKeyInfo("planning_notification_order_subject_fk", "subject_area_id", "subject_area", "id"));
	}
}
