/*
 * Migrates to 0.238 by adding a nullable INTEGER column mandatory with default "1" to
 * workflow_node_template. It then runs one UPDATE over the engine's JDBC connection that sets the
 * column to 0 for the row with id 867.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_238 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.238";
	}

	@Override
	public String getUpdateComment() {
		return "Add a column mandatory to workflow_node_template";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo workflowNodeTemplateTableInfo = schemaEngine.fetchTableInfo("workflow_node_template", null);
		schemaEngine.addColumn(workflowNodeTemplateTableInfo,
				new ColumnInfo("mandatory", Types.INTEGER, 1, null, true, "1"));
		
		// The UPDATE has to run after addColumn, because it writes the column that addColumn
		// creates.
		final String updateSQL = "UPDATE workflow_node_template SET mandatory = 0 WHERE id = 867";
		final PreparedStatement updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);
		// Closing in finally releases the statement even when execute throws, and the exception
		// still reaches the caller.
		try {
			updateStatement.execute();
		} finally {
			updateStatement.close();
		}
	}
}
