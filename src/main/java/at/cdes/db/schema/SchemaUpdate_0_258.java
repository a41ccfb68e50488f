/*
 * Schema step to version 0.258 that adds a nullable VARCHAR(50) column content_locales to
 * project_config, using the table metadata fetched from the ISchemaEngine.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

/**
 * Version 0.258 changes the schema from the previous version.
 *
 */
public class SchemaUpdate_0_258 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.258";
	}

	public String getUpdateComment() {
		return "Add new field content_locales to table project_config";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		final TableInfo searchTableInfo = schemaEngine.fetchTableInfo("project_config", null);
		// No default value is given, so project_config rows that already exist hold NULL in
		// content_locales until something writes it.
		final ColumnInfo newColumn = new ColumnInfo("content_locales", Types.VARCHAR, 50, null, true, null);
		schemaEngine.addColumn(searchTableInfo, newColumn);

	}
}
