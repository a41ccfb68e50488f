/*
 * Schema step to version 0.214, adding task_status to review_task and to attached_review_task, and
 * adding displayed_days_of_done_tasks to person_variables.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_214 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.214";
	}

	@Override
	public String getUpdateComment() {
		return "adding field 'task_status' to tables 'review_task' and 'attached_review_task' and field 'displayed_days_of_done_tasks' to table 'person_variables'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// task_status is width 1, non-nullable, default 0; existing review tasks start at 0.
		schemaEngine
		.addColumn(
				schemaEngine.fetchTableInfo("review_task", null),
				new ColumnInfo("task_status", Types.INTEGER, 1, null, false, "0"));
		// attached_review_task gets a column definition identical to the one on review_task.
		schemaEngine.addColumn(
				schemaEngine.fetchTableInfo("attached_review_task", null), new ColumnInfo("task_status", Types.INTEGER, 1,
						null, false, "0"));
		// Width 3 and non-nullable with default 14, so every person_variables row starts with 14
		// rather than 0.
		schemaEngine
		.addColumn(
				schemaEngine.fetchTableInfo("person_variables", null),
						new ColumnInfo(
								"displayed_days_of_done_tasks", Types.INTEGER, 3, null, false, "14"));
	}

}
