/*
 * Creates two tables in one schema step: site_type, a named type that may point to a network and a
 * network type, and site_type_map, which links a site type to a planning notification order.
 * performUpdate first describes each table's columns, primary key and foreign keys in a TableInfo,
 * and only then passes it to the schema engine's createTable. site_type is created first because a
 * foreign key on site_type_map refers to it.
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

public class SchemaUpdate_0_242 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.242";
	}

	@Override
	public String getUpdateComment() {
		return "Introduce new tables site_type, and site_type_map";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo siteTypeTableInfo = new TableInfo("site_type");
		// Both tables start with the same four columns: id, create_trx, mut_trx and mut_ts, each
		// BIGINT of width 20. In site_type, id and name are the only columns built with false as
		// the fifth ColumnInfo argument.
		siteTypeTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 255, null, false, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		// Parent network
		siteTypeTableInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER, 10, null, true, null));
		// Type of parent network
		siteTypeTableInfo.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, 10, null, true, null));
		
		siteTypeTableInfo.setPrimaryKey(new PrimaryKeyInfo("site_type_pk", "id"));
		siteTypeTableInfo.addForeignKey(new ForeignKeyInfo("site_type_fk_network", "network_id", "network", "id"));
		siteTypeTableInfo.addForeignKey(new ForeignKeyInfo("site_type_fk_network_type", "network_type_id", "network_type", "id"));
		
		schemaEngine.createTable(siteTypeTableInfo, true);
		
		
		TableInfo siteTypeMapTableInfo = new TableInfo("site_type_map");
		siteTypeMapTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		siteTypeMapTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		siteTypeMapTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		siteTypeMapTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		// site_type_id is BIGINT of width 20, the same type as the site_type.id column it
		// references through site_type_map_fk1.
		siteTypeMapTableInfo.addColumn(new ColumnInfo("site_type_id", Types.BIGINT, 20, null, true, null));
		siteTypeMapTableInfo.addColumn(new ColumnInfo("planning_notification_order_id", Types.INTEGER, 10, null, true, null));
		siteTypeMapTableInfo.addForeignKey(new ForeignKeyInfo("site_type_map_fk1", "site_type_id", "site_type", "id"));
		// This key targets planning_notification_order.workflow_entity_id rather than an id
		// column, so that table and column must already exist when createTable runs.
		siteTypeMapTableInfo.addForeignKey(new ForeignKeyInfo("site_type_map_fk2", "planning_notification_order_id", "planning_notification_order", "workflow_entity_id"));
		siteTypeMapTableInfo.setPrimaryKey(new PrimaryKeyInfo("site_type_map_pk", "id"));
		
		schemaEngine.createTable(siteTypeMapTableInfo, true);
	}
}
