/*
 * Adds the flag column object_code_with_object_type_only to project. It also redefines
 * project.route_name and the code columns of object and object_release, which the update comment
 * describes as becoming nullable.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_274 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.274";
	}

	@Override
	public String getUpdateComment() {
		return "change project add new column object_code_with_object_type_only, " +
				"set column route_name nullable, " +
				"object: column code set nullable";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		   TableInfo project = schemaEngine.fetchTableInfo("project", null);
	       // The new TINYINT column passes false as its fifth argument and "0" as its default, so
	       // rows that exist before the update receive a value when the column is added.
	       schemaEngine.addColumn(project, new ColumnInfo("object_code_with_object_type_only", Types.TINYINT, 1, null, false, "0", false));
	       schemaEngine.changeColumn(project, "route_name", new ColumnInfo("route_name", Types.VARCHAR, 100, null, true, null));
	       TableInfo object = schemaEngine.fetchTableInfo("object", null);
	       schemaEngine.changeColumn(object, "code", new ColumnInfo("code", Types.VARCHAR, 20, null, true, null));
	       TableInfo object_release = schemaEngine.fetchTableInfo("object_release", null);
	       // object_release.code gets exactly the same definition as object.code, so the released
	       // copy keeps the same column shape.
	       schemaEngine.changeColumn(object_release, "code", new ColumnInfo("code", Types.VARCHAR, 20, null, true, null));
	}

}
