/*
 * Adds a project_id INTEGER column of width 10 to the job table that SchemaUpdate_0_244 creates,
 * so that update must have run first.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_248 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.248";
	}
	
	@Override
	public String getUpdateComment() {
		return "Add new field project_id to table job";
	}
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// fetchTableInfo reads the job table's current shape, which addColumn then extends by one
		// column.
		TableInfo jobTableInfo = schemaEngine.fetchTableInfo("job", null);
		schemaEngine.addColumn(jobTableInfo, new ColumnInfo("project_id", Types.INTEGER, 10, null, true, null));
	}
}
