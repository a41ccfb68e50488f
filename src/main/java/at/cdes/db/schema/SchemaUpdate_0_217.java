/*
 * Schema step to version 0.217, adding the integer column ignore_plot_order_received_steps to
 * project.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_217 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.217";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'ignore_plot_order_received_steps' to table 'project'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// Width 1, non-nullable, default 0, so all existing projects start with this column at 0.
		schemaEngine
				.addColumn(
						schemaEngine.fetchTableInfo("project", null),
						new ColumnInfo("ignore_plot_order_received_steps", Types.INTEGER, 1, null, false, "0"));
	}

}
