/*
 * Creates, in one pass, the tables for planning notifications, their meta tags and meta
 * information, and a template-driven workflow with nodes, positions, actions, tokens and activity
 * records. performUpdate builds each table as a TableInfo holding ColumnInfo, PrimaryKeyInfo and
 * ForeignKeyInfo entries and passes it to the schema engine. It reuses the single variable t for
 * each new definition. The order of the createTable calls matters: each table that a foreign key
 * in this method points at is created before the table that refers to it. getTargetVersion and
 * getUpdateComment return fixed strings that label this step for whatever code runs the snippets.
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

/**
 * Holds no fields, so every call of performUpdate issues the same sequence of table creations
 * against the engine it is given.
 */
public class SchemaUpdate_0_218 implements SchemaUpdateSnippet {

	/**
	 * Returns the fixed version string this snippet is tagged with; code that orders or selects
	 * snippets by version reads it from here.
	 */
	@Override
	public String getTargetVersion() {
		return "0.218";
	}

	/**
	 * Issues one createTable call per table in a fixed order and lets any SQLException from the
	 * engine propagate. Nothing here drops tables created before a failing call, so a rerun after
	 * a failure meets those earlier tables already present.
	 */
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Column arguments follow one pattern throughout: name, JDBC type, length, a null fourth
		// argument, a nullability flag, and a default value given as a string. Ids are INTEGER of
		// length 20 and not nullable, while free-text fields such as comment are nullable with no
		// default.
		TableInfo t = new TableInfo("workflow_template");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
		// The first PrimaryKeyInfo argument is null here and on every other primary key in this
		// method; only the key column is named.
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("workflow_template_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		// This foreign key is why workflow_template is created first; in the opposite order the
		// constraint would have no target table.
		t.addForeignKey(new ForeignKeyInfo("workflow_fk1", "workflow_template_id", "workflow_template", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_entity_status");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		// Flag columns like initial_status are INTEGER of length 1, not nullable, with default
		// "0". A row inserted without the flag therefore gets 0 rather than failing the NOT NULL
		// rule.
		t.addColumn(new ColumnInfo("initial_status", Types.INTEGER, 1, null, false, "0"));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_entity");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		// Both references of workflow_entity are nullable, so an entity can be stored before it
		// has a workflow or a status, while the two foreign keys still check any value that is
		// set.
		t.addColumn(new ColumnInfo("workflow_id", Types.INTEGER, 20, null, true, null));
		t.addColumn(new ColumnInfo("workflow_entity_status_id", Types.INTEGER, 20, null, true, null));
		t.addColumn(new ColumnInfo("invalidated", Types.INTEGER, 1, null, false, "0"));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_entity_fk1", "workflow_id", "workflow", "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_entity_fk2", "workflow_entity_status_id", "workflow_entity_status", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("meta_tag");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("tag_format", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("sharepoint_reference_name", Types.VARCHAR, 127, null, true, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_template");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("global_template", Types.INTEGER, 1, null, false, "0"));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("title", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("type", Types.INTEGER, 1, null, false, null));
		t.addColumn(new ColumnInfo("path", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("filename", Types.VARCHAR, 127, null, true, null));
		// planning_notification_template_id and network_id are required columns, but this method
		// declares no foreign key for them, so the database accepts any integer value in them.
		t.addColumn(new ColumnInfo("planning_notification_template_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("network_id", Types.INTEGER, 20, null, false, null));
		
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_order");
		// workflow_entity_id is this table's whole primary key, so there is at most one order row
		// per workflow entity id; no foreign key is declared on it here.
		t.addColumn(new ColumnInfo("workflow_entity_id", Types.INTEGER, 20, null, false, null));
		// text is the only NVARCHAR column in this method, the JDBC national character type, sized
		// 4000.
		t.addColumn(new ColumnInfo("text", Types.NVARCHAR, 4000, null, false, null));
		t.addColumn(new ColumnInfo("planning_notification_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("document_position", Types.VARCHAR, 127, null, true, null));
		t.addColumn(new ColumnInfo("authorized_inspector", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("statutory_duty", Types.INTEGER, 1, null, false, "0"));
		t.addColumn(new ColumnInfo("comment", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("created", Types.TIMESTAMP, null, null, true, null));
		t.addColumn(new ColumnInfo("changed", Types.TIMESTAMP, null, null, true, null));
		t.addColumn(new ColumnInfo("due_date", Types.TIMESTAMP, null, null, true, null));
		t.addColumn(new ColumnInfo("optional_due_date", Types.TIMESTAMP, null, null, true, null));
		t.addColumn(new ColumnInfo("due_date_remark", Types.VARCHAR, 127, null, true, null));
		// BLOB columns here carry a length, 65535 in this case; how that length maps to a concrete
		// column type is left to the schema engine.
		t.addColumn(new ColumnInfo("document_occurances", Types.BLOB, 65535, null, true, null));
		
		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_entity_id"));
		t.addForeignKey(new ForeignKeyInfo("planning_notification_order_fk1", "planning_notification_id", "planning_notification", "id"));
		schemaEngine.createTable(t, true);
		
		t = new TableInfo("meta_information");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("meta_tag_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		// meta_information rows point at their meta_tag. The text and date tables below are keyed
		// by a meta_information_id value, so each meta information id has at most one text row and
		// at most one date row.
		t.addForeignKey(new ForeignKeyInfo("meta_information_fk1", "meta_tag_id", "meta_tag", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_meta_information");
		t.addColumn(new ColumnInfo("meta_information_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("planning_notification_id", Types.INTEGER, 20, null, false, null));
		// Keyed by meta_information_id alone, so one meta information row can belong to at most
		// one planning notification, while a notification can own many.
		t.setPrimaryKey(new PrimaryKeyInfo(null, "meta_information_id"));
		t.addForeignKey(new ForeignKeyInfo("planning_notification_meta_information_fk1", "planning_notification_id", "planning_notification", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_text_meta_information");
		t.addColumn(new ColumnInfo("meta_information_id", Types.INTEGER, 20, null, false, null));
		// The text value is nullable and capped at 127 characters; the date variant below stores a
		// nullable TIMESTAMP instead.
		t.addColumn(new ColumnInfo("value", Types.VARCHAR, 127, null, true, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "meta_information_id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_date_meta_information");
		t.addColumn(new ColumnInfo("meta_information_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("value", Types.TIMESTAMP, null, null, true, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "meta_information_id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_project_map");
		t.addColumn(new ColumnInfo("planning_notification_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("project_id", Types.INTEGER, 20, null, false, null));
		// This mapping table has no primary key, so nothing in the schema stops the same pair from
		// being inserted twice. Both sides are checked by foreign keys, and project is not created
		// in this method, so it must already exist when this runs.
		t.addForeignKey(new ForeignKeyInfo("planning_notification_project_map_fk1", "planning_notification_id", "planning_notification", "id"));
		t.addForeignKey(new ForeignKeyInfo("planning_notification_project_map_fk2", "project_id", "project", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("planning_notification_template_meta_tag_map");
		t.addColumn(new ColumnInfo("planning_notification_template_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("meta_tag_id", Types.INTEGER, 20, null, false, null));
		// Same mapping shape as the project map: no primary key, so duplicate template and tag
		// pairs are possible, and both columns are checked against their tables.
		t.addForeignKey(new ForeignKeyInfo("planning_notification_template_meta_tag_map_fk1", "planning_notification_template_id",
				"planning_notification_template", "id"));
		t.addForeignKey(new ForeignKeyInfo("planning_notification_template_meta_tag_map_fk2", "meta_tag_id", "meta_tag", "id"));
		schemaEngine.createTable(t, true);

		// *************************************************************************************************************************************************
		// Step 2: Create the workflow implementation. First create the templates
		// *************************************************************************************************************************************************

		t = new TableInfo("workflow_node_template");
		// role_type is not created in this method and must exist before this table's foreign key
		// is added. The three flags is_start_node, position and has_multiple_positions are
		// nullable yet default to "0", so an omitted value is stored as 0.
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("workflow_template_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("is_start_node", Types.INTEGER, 1, null, true, "0"));
		t.addColumn(new ColumnInfo("position", Types.INTEGER, 1, null, true, "0"));
		t.addColumn(new ColumnInfo("has_multiple_positions", Types.INTEGER, 1, null, true, "0"));
		t.addColumn(new ColumnInfo("role_type_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_template_fk1", "workflow_template_id", "workflow_template", "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_template_fk2", "role_type_id", "role_type", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_node");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("workflow_id", Types.INTEGER, 20, null, false, null));
		// A node ties one workflow to one node template, which is why workflow and
		// workflow_node_template must both exist before this call.
		t.addColumn(new ColumnInfo("workflow_node_template_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_fk1", "workflow_id", "workflow", "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_fk2", "workflow_node_template_id", "workflow_node_template", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_node_position_result_option");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("title", Types.VARCHAR, 127, null, false, null));
		t.addColumn(new ColumnInfo("description", Types.VARCHAR, 255, null, true, null));
		// Result options hang off a node template and are created before workflow_action, whose
		// second foreign key refers to them.
		t.addColumn(new ColumnInfo("workflow_node_template_id", Types.INTEGER, 20, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_position_result_option_fk1", "workflow_node_template_id", "workflow_node_template", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_listener");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("workflow_node_template_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_listener_fk1", "workflow_node_template_id", "workflow_node_template", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("name", Types.VARCHAR, 127, null, false, null));
		// Both links of an action are nullable and no constraint chooses between them, so the
		// schema allows an action tied to a listener, to a result option, to both or to neither.
		t.addColumn(new ColumnInfo("workflow_action_listener_id", Types.INTEGER, 20, null, true, null));
		// if set, the action is attached to a position result option
		t.addColumn(new ColumnInfo("workflow_node_position_result_option_id", Types.INTEGER, 20, null, true, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_fk1", "workflow_action_listener_id", "workflow_action_listener", "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_fk2", "workflow_node_position_result_option_id", "workflow_node_position_result_option", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_node_transition");
		// This and the following action tables use workflow_action_id as their only primary key,
		// so an action has at most one row in each. None of them declares a foreign key to
		// workflow_action, so the schema does not tie these rows to an existing action.
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("next_workflow_node_template_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_node_transition_fk1", "next_workflow_node_template_id", "workflow_node_template", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_entity_status_change");
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));
		// Not nullable with default "0", yet also a foreign key to workflow_entity_status.id. An
		// insert that omits the column stores 0, which succeeds only if a status with id 0 exists.
		t.addColumn(new ColumnInfo("target_workflow_entity_status_id", Types.INTEGER, 20, null, false, "0"));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_entity_status_change_fk1", "target_workflow_entity_status_id", "workflow_entity_status", "id"));

		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_node_email_notification");
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));
		// The node email notification targets a node template, whereas the token variant below
		// targets a position result option.
		t.addColumn(new ColumnInfo("target_workflow_node_template_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("subject", Types.VARCHAR, 255, null, false, null));
		t.addColumn(new ColumnInfo("body", Types.BLOB, 65535, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_node_email_notification_fk1", "target_workflow_node_template_id", "workflow_node_template", "id"));

		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_token_email_notification");
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("recipient_type", Types.INTEGER, 1, null, false, null));
		// Required and checked against workflow_node_position_result_option; recipient_type beside
		// it is a one-digit INTEGER code with no default, so every row must supply it.
		t.addColumn(new ColumnInfo("target_workflow_result_option_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("subject", Types.VARCHAR, 255, null, false, null));
		t.addColumn(new ColumnInfo("body", Types.BLOB, 65535, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_token_email_notification_fk1", "target_workflow_result_option_id",
				"workflow_node_position_result_option", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_action_token_transition");
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));
		// Defaults to 0 when omitted, like the other one-digit flags.
		t.addColumn(new ColumnInfo("only_to_token_initiator", Types.INTEGER, 1, null, false, "0"));
		t.addColumn(new ColumnInfo("target_workflow_node_template_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_action_token_transition_fk1", "target_workflow_node_template_id", "workflow_node_template", "id"));

		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_node_position");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("workflow_node_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("project_participation_id", Types.INTEGER, 20, null, false, null));
		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_node_position_fk1", "workflow_node_id", "workflow_node", "id"));
		// project_participation is not created in this method, so it must already exist when this
		// foreign key is added.
		t.addForeignKey(new ForeignKeyInfo("workflow_node_position_fk2", "project_participation_id", "project_participation", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_token");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		// Both the initiator and the owner point at workflow_node_position, which is why positions
		// are created just before tokens; nothing here prevents one position from filling both
		// roles.
		t.addColumn(new ColumnInfo("initiator_position_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("owner_position_id", Types.INTEGER, 20, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_token_fk1", "initiator_position_id", "workflow_node_position", "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_token_fk2", "owner_position_id", "workflow_node_position", "id"));
		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_activity");
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("workflow_id", Types.INTEGER, 20, null, false, null));
		// issued is the only TIMESTAMP in this method that is not nullable, so every activity row
		// needs a time.
		t.addColumn(new ColumnInfo("issued", Types.TIMESTAMP, null, null, false, null));
		t.addColumn(new ColumnInfo("description", Types.BLOB, 1023, null, false, null));
		// Node name, token owner and token initiator are stored as VARCHAR text, not as ids into
		// the node or position tables, so later changes in those tables do not reach these values.
		t.addColumn(new ColumnInfo("workflow_node_name", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("token_owner", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("token_initiator", Types.VARCHAR, 255, null, true, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_activity_fk1", "workflow_id", "workflow", "id"));

		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_activity_history_entry");
		// Keyed by workflow_activity_id, giving at most one history entry per activity; no foreign
		// key to workflow_activity is declared here.
		t.addColumn(new ColumnInfo("workflow_activity_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("administrative", Types.INTEGER, 1, null, false, "0"));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_activity_id"));

		schemaEngine.createTable(t, true);

		t = new TableInfo("workflow_activity_position_result");
		t.addColumn(new ColumnInfo("workflow_activity_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("reviewer", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("result", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("entity_status", Types.VARCHAR, 255, null, true, null));
		t.addColumn(new ColumnInfo("comment", Types.BLOB, 65535, null, true, null));
		t.addColumn(new ColumnInfo("attachment_file_path", Types.VARCHAR, 127, null, true, null));
		// Both signature-related columns are nullable, so a result can be stored without them.
		// digest_calculator and signature are not created in this method and must exist before the
		// two foreign keys below are added.
		t.addColumn(new ColumnInfo("digest_calculator_id", Types.INTEGER, 20, null, true, null));
		t.addColumn(new ColumnInfo("signature_id", Types.INTEGER, 20, null, true, null));
		t.addColumn(new ColumnInfo("digest", Types.VARCHAR, 255, null, true, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_activity_id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_ibfk_1", "digest_calculator_id", "digest_calculator", "id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_ibfk_2", "signature_id", "signature", "id"));

		schemaEngine.createTable(t, true);

		// for addition on edges and node entry on the fly
		t = new TableInfo("workflow_action_precondition");
		// Only workflow_action_listener_id is required among the references, so every precondition
		// belongs to a listener while the node and status links may be left empty.
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		// on the fly or on edge
		t.addColumn(new ColumnInfo("type", Types.INTEGER, 1, null, false, null));
		// node
		t.addColumn(new ColumnInfo("workflow_node_template_id", Types.INTEGER, 20, null, true, null));
		// edge
		// +status and
		t.addColumn(new ColumnInfo("workflow_entity_status_id", Types.INTEGER, 20, null, true, null));
		// +listener
		t.addColumn(new ColumnInfo("workflow_action_listener_id", Types.INTEGER, 20, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_action_precondition_fk1", "workflow_node_template_id", "workflow_node_template", "id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_action_precondition_fk2", "workflow_entity_status_id", "workflow_entity_status", "id"));

		t.addForeignKey(new ForeignKeyInfo("workflow_action_precondition_fk3", "workflow_action_listener_id", "workflow_action_listener", "id"));

		schemaEngine.createTable(t, true);

		// add token delete action yes/no
		t = new TableInfo("workflow_action_token_deletion");
		// The key is the table's only column, so the presence of a row for an action id is the
		// whole record.
		t.addColumn(new ColumnInfo("workflow_action_id", Types.INTEGER, 20, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "workflow_action_id"));

		schemaEngine.createTable(t, true);

		// attachment files
		t = new TableInfo("planning_notification_attachment");
		// No column here links an attachment to a notification or result; that link lives in the
		// map table below. filetype is optional and limited to 10 characters.
		t.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("filename", Types.VARCHAR, 255, null, false, null));
		t.addColumn(new ColumnInfo("filetype", Types.VARCHAR, 10, null, true, null));
		t.addColumn(new ColumnInfo("original_name", Types.VARCHAR, 255, null, false, null));

		t.setPrimaryKey(new PrimaryKeyInfo(null, "id"));

		schemaEngine.createTable(t, true);

		// N:M table linking position results to attachments
		t = new TableInfo("workflow_activity_position_result_map");
		// No primary key is set, so the same result and attachment pair can be inserted more than
		// once.
		t.addColumn(new ColumnInfo("result_id", Types.INTEGER, 20, null, false, null));
		t.addColumn(new ColumnInfo("attachment_id", Types.INTEGER, 20, null, false, null));

		// The target column is workflow_activity_id because that is the primary key of
		// workflow_activity_position_result. Both that table and the attachment table are created
		// earlier, so both constraints have a target.
		t.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_map_fk1", "result_id", "workflow_activity_position_result", "workflow_activity_id"));
		t.addForeignKey(new ForeignKeyInfo("workflow_activity_position_result_map_fk2", "attachment_id", "planning_notification_attachment", "id"));
		schemaEngine.createTable(t, true);
	}

	/**
	 * Returns a fixed description of this step, kept apart from the version string.
	 */
	@Override
	public String getUpdateComment() {
		return "add tables for planning_notification module";
	}
}
