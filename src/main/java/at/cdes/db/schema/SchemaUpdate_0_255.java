/*
 * Schema step to version 0.255 that adds a nullable INTEGER column workflow_baulos_for_all_nodes,
 * length 1, to project_config. It does this by fetching the table's metadata from the
 * ISchemaEngine and passing it to addColumn.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_255 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.255";
	}

	@Override
	public String getUpdateComment() {
		return "Add new field workflowBaulosForAllNodes to table project_config";
	}

   @Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

      TableInfo searchTableInfo = schemaEngine.fetchTableInfo("project_config", null); //$NON-NLS-1$
		// No default is given, so existing project_config rows hold NULL in the new column.
		ColumnInfo newColumn = new ColumnInfo("workflow_baulos_for_all_nodes", Types.INTEGER, 1, null, true, null); //$NON-NLS-1$		
		schemaEngine.addColumn(searchTableInfo, newColumn);
	}
}
