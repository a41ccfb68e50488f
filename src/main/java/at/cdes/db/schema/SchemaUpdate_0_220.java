/*
 * Brings the schema to version 0.220 in one call of performUpdate; the other two methods only
 * return the version string and a description. It first creates a notification snippet table and a
 * map table pairing position results with meta information. It then gives
 * workflow_activity_position_result a nullable token_initiator_id with a foreign key to
 * workflow_node_position. Next it moves three due-date columns from planning_notification_order to
 * workflow_node_position in a fixed order: add the columns, copy the values with one UPDATE, then
 * drop the old ones. Last, meta_tag gets a non-null type column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_220 implements SchemaUpdateSnippet {

	public SchemaUpdate_0_220() {
	}

	@Override
	public String getTargetVersion() {
		return "0.220";
	}

	@Override
	public String getUpdateComment() {
		return "creating tables for WorkflowNotificationSnippets, mapping WorkflowActivityPositionResult with MetaInformation  and mapping WorkflowActivityPositionResult with workflow_node_position";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Every column is non-null, so each snippet row must name an activity, an organisation
		// person and a send time, and the two foreign keys require both ids to exist.
		TableInfo wkfActivityNoteSnTable = new TableInfo("workflow_activity_notification_snippet");
		wkfActivityNoteSnTable.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		wkfActivityNoteSnTable.addColumn(new ColumnInfo("workflow_activity_id", Types.INTEGER, 20, null, false, null));
		wkfActivityNoteSnTable.addColumn(new ColumnInfo("organisation_person_id", Types.INTEGER, 20, null, false, null));
		wkfActivityNoteSnTable.addColumn(new ColumnInfo("send_time", Types.TIMESTAMP, null, null, false, null));
		wkfActivityNoteSnTable.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		wkfActivityNoteSnTable.addForeignKey(new ForeignKeyInfo("workflow_activity_notification_snippet_fk1", "workflow_activity_id", "workflow_activity", "id"));
		wkfActivityNoteSnTable.addForeignKey(new ForeignKeyInfo("workflow_activity_notification_snippet_fk2", "organisation_person_id", "organisation_person", "id"));
		schemaEngine.createTable(wkfActivityNoteSnTable, true);

		// Declared without a primary key, so one result may be paired with many meta information
		// rows. fk1 points at workflow_activity_position_result.workflow_activity_id, so that
		// column is what identifies a result here.
		TableInfo wkfAc_posResult_metaInfmapTable = new TableInfo("workflow_activity_position_result_meta_informations_map");
		wkfAc_posResult_metaInfmapTable.addColumn(new ColumnInfo("result_id", Types.INTEGER, 20, null, false, null));
		wkfAc_posResult_metaInfmapTable.addColumn(new ColumnInfo("meta_information_id", Types.INTEGER, 20, null, false, null));
		wkfAc_posResult_metaInfmapTable.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_meta_informations_map_fk1", "result_id", "workflow_activity_position_result", "workflow_activity_id"));
		wkfAc_posResult_metaInfmapTable.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_meta_informations_map_fk2", "meta_information_id", "meta_information", "id"));
		schemaEngine.createTable(wkfAc_posResult_metaInfmapTable, true);

		// Added as nullable with no default. The foreign key below needs the column to exist
		// first, so the table info is fetched again for that call.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("workflow_activity_position_result", null), new ColumnInfo("token_initiator_id",Types.INTEGER, 20, null, true, null));
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("workflow_activity_position_result", null),new ForeignKeyInfo("workflow_activity_position_result_ibfk_3", "token_initiator_id", "workflow_node_position", "id"));

		
		// These three columns replace the ones dropped from planning_notification_order below. Each
		// position gets the values of the order whose workflow holds its node before the drop.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("workflow_node_position", null), new ColumnInfo("due_date",Types.TIMESTAMP,null,null,true,null)); 
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("workflow_node_position", null), new ColumnInfo("optional_due_date",Types.TIMESTAMP,null,null,true,null)); 
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("workflow_node_position", null), new ColumnInfo("due_date_remark",Types.VARCHAR,127,null,true,null));
		
		// Shared tail of three correlated subqueries, ending with the closing parenthesis; the
		// WHERE ties an order to the outer row through the workflow of its node. Example: a
		// position with workflow_node_id 7 takes the values of the order whose workflow_entity has
		// the same workflow_id as node 7. With no matching order the column becomes NULL, and more
		// than one match makes the scalar subquery fail.
		String orderOfPosition = " FROM planning_notification_order o JOIN workflow_entity e ON (e.id = o.workflow_entity_id) "
				+ "JOIN workflow_node n ON (n.workflow_id = e.workflow_id) WHERE n.id = workflow_node_position.workflow_node_id)";
		PreparedStatement copyDueDates = schemaEngine.getConnection().prepareStatement("UPDATE workflow_node_position SET "
				+ "due_date = (SELECT o.due_date" + orderOfPosition + ", optional_due_date = (SELECT o.optional_due_date" + orderOfPosition
				+ ", due_date_remark = (SELECT o.due_date_remark" + orderOfPosition);
		// The finally closes the statement even when the UPDATE throws, and the exception still
		// reaches the caller, so the drops below do not run.
		try {
			copyDueDates.execute();
		} finally {
			copyDueDates.close();
		}

		schemaEngine.dropColumn(schemaEngine.fetchTableInfo("planning_notification_order", null), "due_date", true);
		schemaEngine.dropColumn(schemaEngine.fetchTableInfo("planning_notification_order", null), "optional_due_date", true);
		schemaEngine.dropColumn(schemaEngine.fetchTableInfo("planning_notification_order", null), "due_date_remark", true);
		
    // Non-null with default "0", so meta_tag rows that already exist get type 0 instead of
    // breaking the constraint.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("meta_tag", null), new ColumnInfo("type",Types.INTEGER,1,null,false,"0"));
	}

}
