/*
 * Replaces four German due_date_remark labels in workflow_node_position with code values, one
 * UPDATE per label. A helper binds the code and the label into the same SQL text. Rows that
 * already hold a code match no label, so running it again changes nothing.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_249 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.249";
	}
	
	@Override
	public String getUpdateComment() {
		return "Fix wrong due_date_remarks (created by SBTN import) in workflow_node_position";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		String updateSQL = "UPDATE workflow_node_position SET due_date_remark = ? WHERE due_date_remark LIKE ?";
		executeUpdateStatement(schemaEngine, updateSQL, "Betriebsphase", "inOperation");
		// The % is a LIKE wildcard, so this label matches whatever characters stand at that spot
		// in stored rows.
		executeUpdateStatement(schemaEngine, updateSQL, "W%hrend Bau", "whileConstruction");
		executeUpdateStatement(schemaEngine, updateSQL, "Vor Baubeginn", "beforeConstruction");
		executeUpdateStatement(schemaEngine, updateSQL, "Nach Bau", "afterConstruction");
	}
	
	/**
	 * Binding order follows the SQL: the first placeholder is the SET value and the second the
	 * LIKE pattern. Each call prepares and closes its own statement.
	 */
	private void executeUpdateStatement(ISchemaEngine schemaEngine, String updateSQL, String wrongLabel, String correctCode) throws SQLException{
		int currIndex = 1;
		PreparedStatement statement = schemaEngine.getConnection().prepareStatement(updateSQL);
		try {
			statement.setString(currIndex++, correctCode);
			statement.setString(currIndex++, wrongLabel);
			statement.execute();
		} finally {
			statement.close();
		}
	}
}
