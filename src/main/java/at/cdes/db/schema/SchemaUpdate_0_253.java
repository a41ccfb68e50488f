/*
 * Schema step to version 0.253. It adds three nullable columns: description (VARCHAR 100) to
 * review_cycle_entry_condition, ognl_rule_comment (VARCHAR 100) to review_cycle_node_listener, and
 * pages (INTEGER, default "0") to document_version. performUpdate fetches each table's metadata
 * from the ISchemaEngine and hands it, with a new ColumnInfo, to addColumn, one table after
 * another.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_253 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.253"; //$NON-NLS-1$
	}

	public String getUpdateComment() {
		return "Add new field description to review_cycle_entry_condition and review_cycle_node_listener, add pages to document_version"; //$NON-NLS-1$
	}

    public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    	
    	TableInfo searchTableInfo = schemaEngine.fetchTableInfo("review_cycle_entry_condition", null); //$NON-NLS-1$
		ColumnInfo newColumn = new ColumnInfo("description", Types.VARCHAR, 100, null, true, null); //$NON-NLS-1$
		schemaEngine.addColumn(searchTableInfo, newColumn);
		
		searchTableInfo = schemaEngine.fetchTableInfo("review_cycle_node_listener", null); //$NON-NLS-1$
		newColumn = new ColumnInfo("ognl_rule_comment", Types.VARCHAR, 100, null, true, null); //$NON-NLS-1$
		schemaEngine.addColumn(searchTableInfo, newColumn);
		
		searchTableInfo = schemaEngine.fetchTableInfo("document_version", null); //$NON-NLS-1$
		// pages is the only column here with a default, so rows stored without a page count hold 0
		// rather than NULL.
		newColumn = new ColumnInfo("pages", Types.INTEGER, 1, null, true, "0"); //$NON-NLS-1$ //$NON-NLS-2$
		schemaEngine.addColumn(searchTableInfo, newColumn);
		
    } 
  
}
