/*
 * Schema step to version 0.215, adding the integer column render_label_outside to
 * review_cycle_instance.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_215 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.215";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'render_label_outside' to table 'review_cycle_instance'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Width 1, non-nullable, default 0, so review cycle instances that already exist read as
		// 0.
		schemaEngine
		.addColumn(
				schemaEngine.fetchTableInfo("review_cycle_instance", null),
				new ColumnInfo("render_label_outside", Types.INTEGER, 1, null, false, "0"));
	}

}
