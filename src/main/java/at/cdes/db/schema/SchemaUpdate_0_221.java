/*
 * Adds two nullable integer id columns to person_variables and a nullable active flag to label,
 * each through its own fetch and addColumn call.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_221 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.221";
	}

	@Override
	public String getUpdateComment() {
		return "adding active_pn_project_id, active_pn_project_id in person_variables; add active to label";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// projectParticipantModel
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("person_variables", null), new ColumnInfo("active_pn_network_id",Types.INTEGER,20,null,true,null));
		// The table info is fetched again rather than reused, so it already lists
		// active_pn_network_id.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("person_variables", null), new ColumnInfo("active_pn_project_id",Types.INTEGER,20,null,true,null));
		
		//labelModel
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("label", null), new ColumnInfo("active",Types.INTEGER,1,null,true,"1"));
	}
}
