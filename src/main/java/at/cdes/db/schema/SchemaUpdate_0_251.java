/*
 * Changes project.code to a VARCHAR of width 10, working from the project table's current
 * description.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_251 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.251";
	}
	
	@Override
	public String getUpdateComment() {
		return "Enlarging project.code to 10 characters";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo projectTableInfo = schemaEngine.fetchTableInfo("project", null);
		// changeColumn receives a complete ColumnInfo, so type, width and the false flag are all
		// restated here, not only the new width.
		schemaEngine.changeColumn(projectTableInfo, "code", new ColumnInfo("code", Types.VARCHAR, 10, null, false, null));
	}
}
