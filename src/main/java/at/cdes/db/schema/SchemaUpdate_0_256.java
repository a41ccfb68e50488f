/*
 * Schema step to version 0.256 that adds a nullable INTEGER column use_PDCStartDate_For_Tasks,
 * length 1, to the project table through the ISchemaEngine.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

/**
 * Version 0.256 changes the schema from the previous version.
 */
public class SchemaUpdate_0_256 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.256";
	}

	public String getUpdateComment() {
		return "Add new field use_PDCStartDate_ForTasks to table project";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		final TableInfo projectTableInfo = schemaEngine.fetchTableInfo("project", null);
		// The default "0" gives rows stored without a value 0 instead of NULL.
		ColumnInfo newColumn = new ColumnInfo("use_PDCStartDate_For_Tasks", Types.INTEGER, 1, null, true, "0");
		schemaEngine.addColumn(projectTableInfo, newColumn);

	}
}
