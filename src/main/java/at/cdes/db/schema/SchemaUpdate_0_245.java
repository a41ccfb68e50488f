/*
 * Gives role_type a separate code column and fills it with each row's current id, so code starts
 * out equal to id for every existing row.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_245 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.245";
	}

	@Override
	public String getUpdateComment() {
		return "Add separate code column code to table role_type";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo searchTableInfo = schemaEngine.fetchTableInfo("role_type", null);
		schemaEngine.addColumn(searchTableInfo, new ColumnInfo("code", Types.BIGINT, 20, null, true, null));
		
		// copy data from role_type.id to role_type.code
		String updateSQL = "UPDATE role_type SET code = id";
		// The UPDATE has no WHERE clause and has to run after addColumn, since the code column
		// does not exist before that; a row with id 7 ends with code 7. The statement is closed in
		// finally even if execute fails.
		PreparedStatement updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);
		try {
			updateStatement.execute();
		} finally {
			updateStatement.close();
		}
	}
}
