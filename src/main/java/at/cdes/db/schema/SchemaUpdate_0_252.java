/*
 * Schema step to version 0.252. It adds a nullable skipping_rule_comment column to
 * review_cycle_node, and comment, used_for_realm and realm_sequence columns to
 * label_signature_text_field. It then adds label_text_field_seq to realm and builds an index on
 * realm over that column together with review_cycle_position_type_id and project_id.
 * getTargetVersion and getUpdateComment describe the step, and performUpdate does the work through
 * the given ISchemaEngine, fetching each table's metadata before altering that table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_252 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.252"; //$NON-NLS-1$
	}

	public String getUpdateComment() {
		return "Add new field realm_id to label_signature_text_field"; //$NON-NLS-1$
	}

    public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    	
    	TableInfo searchTableInfo = schemaEngine.fetchTableInfo("review_cycle_node", null); //$NON-NLS-1$
		ColumnInfo newColumn = new ColumnInfo("skipping_rule_comment", Types.VARCHAR, 100, null, true, null); //$NON-NLS-1$
		schemaEngine.addColumn(searchTableInfo, newColumn);
		
    	searchTableInfo = schemaEngine.fetchTableInfo("label_signature_text_field", null); //$NON-NLS-1$
    	 
    	newColumn = new ColumnInfo("comment", Types.VARCHAR, 80, null, true, null); //$NON-NLS-1$
    	schemaEngine.addColumn(searchTableInfo, newColumn);
    	 	
    	// used_for_realm is the only column in this step with a default, "0", so rows stored
    	// without a value get 0 instead of NULL.
    	newColumn = new ColumnInfo("used_for_realm", Types.INTEGER, 1, null, true, "0"); //$NON-NLS-1$ //$NON-NLS-2$
    	schemaEngine.addColumn(searchTableInfo, newColumn);
    	
    	newColumn = new ColumnInfo("realm_sequence", Types.INTEGER, 1, null, true, null); //$NON-NLS-1$
    	schemaEngine.addColumn(searchTableInfo, newColumn);
    	
    	searchTableInfo = schemaEngine.fetchTableInfo("realm", null); //$NON-NLS-1$
    	
    	newColumn = new ColumnInfo("label_text_field_seq", Types.INTEGER, 1, null, true, null); //$NON-NLS-1$
    	schemaEngine.addColumn(searchTableInfo, newColumn);
    	
    	// The index must follow the addColumn on realm, since it spans the just-added
    	// label_text_field_seq; review_cycle_position_type_id and project_id must already exist in
    	// realm, or index creation fails.
    	IndexInfo newIndex = new IndexInfo("idx_sequ_unique", "label_text_field_seq, review_cycle_position_type_id, project_id", true, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	schemaEngine.addIndex(searchTableInfo, newIndex); 
    }	
	
}
