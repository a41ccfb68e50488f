/*
 * Adds a nullable object_type_id column with a foreign key to object_type on both object and
 * object_release, as the step to version 0.174. It relies on the object_type table created in the
 * step to 0.173.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_174 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.174";
	}

	@Override
	public String getUpdateComment() {
		return "add column object_type_id to table object";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("object", null),
				new ColumnInfo("object_type_id", Types.INTEGER, Integer.valueOf(20), null, true, null));
		// The table description is fetched again rather than reused, so it includes the column
		// just added before the key on that column is created.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("object", null), 
				new ForeignKeyInfo("object_object_type_fk", "object_type_id", "object_type", "id"));
		
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("object_release", null),
		new ColumnInfo("object_type_id", Types.INTEGER, Integer.valueOf(20), null, true, null));
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("object_release", null), 
				new ForeignKeyInfo("object_release_object_type_fk", "object_type_id", "object_type", "id"));
		
	}

}
