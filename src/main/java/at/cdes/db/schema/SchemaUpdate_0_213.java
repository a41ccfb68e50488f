/*
 * Schema step to version 0.213, adding a nullable skipping_rule text column to review_cycle_node
 * and an evaluate_cell_connections flag to review_cycle_result_option.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_213 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.213";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'skipping_rule' to table 'review_cycle_node'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// add skipping_rule TO review_cycle_node

		schemaEngine.addColumn(schemaEngine.fetchTableInfo("review_cycle_node", null),
					new ColumnInfo("skipping_rule", Types.VARCHAR, 1024, null, true, null));
		// This second column is not named in the update comment. It is an integer of width 1,
		// non-nullable with default 0, while skipping_rule above is a nullable VARCHAR of 1024
		// with no default.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("review_cycle_result_option", null),
				new ColumnInfo("evaluate_cell_connections", Types.INTEGER, 1, null, false, "0"));
	}

}
