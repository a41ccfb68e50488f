/*
 * Creates the workflow_token_review table. Each row links an organisation person, a workflow token
 * and a workflow_node_position_result_option, with optional comment and attachments stored as
 * BLOBs. performUpdate builds the whole TableInfo, including three foreign keys, before calling
 * createTable, so the three referenced tables must already exist.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_250  implements SchemaUpdateSnippet {
	private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_250.class);

	@Override
	public String getTargetVersion() {
		return "0.250";
	}
	
	@Override
	public String getUpdateComment() {
		return "Adding a table for recording reviews (Signaturmappe)";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = new TableInfo("workflow_token_review");
		ti.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		ti.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		ti.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		ti.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		
		// The three reference columns are INTEGER with width 20 and, like id, are built with false
		// as the fifth argument.
		ti.addColumn(new ColumnInfo("organisation_person_id", Types.INTEGER, 20, null, false, null));
		ti.addColumn(new ColumnInfo("workflow_token_id", Types.INTEGER, 20, null, false, null));
		ti.addColumn(new ColumnInfo("workflow_node_position_result_option_id", Types.INTEGER, 20, null, false, null));
		// The BLOB columns get null as their width, unlike every other column here.
		ti.addColumn(new ColumnInfo("comment", Types.BLOB, null, null, true, null));
		ti.addColumn(new ColumnInfo("attachments", Types.BLOB, null, null, true, null));
		
		// Unlike the other tables created in these updates, the primary key is given null as its
		// name.
		ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		ti.addForeignKey(new ForeignKeyInfo("workflow_token_review_fk_op", "organisation_person_id", "organisation_person", "id"));
		ti.addForeignKey(new ForeignKeyInfo("workflow_token_review_fk_token", "workflow_token_id", "workflow_token", "id"));
		ti.addForeignKey(new ForeignKeyInfo("workflow_token_review_fk_option", "workflow_node_position_result_option_id", "workflow_node_position_result_option", "id"));
		
		schemaEngine.createTable(ti, true);
	}
}
