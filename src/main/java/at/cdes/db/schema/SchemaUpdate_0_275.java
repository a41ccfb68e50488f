/*
 * Adds a TIMESTAMP column created to sub_project. It then redefines project.created with the same
 * definition, so both tables end up with a matching created column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_275 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.275";
	}

	@Override
	public String getUpdateComment() {
		return "change sub_project add new column created";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
	       TableInfo subProject = schemaEngine.fetchTableInfo("sub_project", null);
	       // This ColumnInfo uses the six-argument constructor, without the trailing boolean that
	       // the 0.271 to 0.273 steps pass.
	       schemaEngine.addColumn(subProject, new ColumnInfo("created", Types.TIMESTAMP, null, null, false, null));
	       
	       TableInfo project = schemaEngine.fetchTableInfo("project", null);
	       schemaEngine.changeColumn(project, "created", new ColumnInfo("created", Types.TIMESTAMP, null, null, false, null));
	}

}
