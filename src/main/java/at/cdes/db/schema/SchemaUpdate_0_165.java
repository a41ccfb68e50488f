/*
 * Marks four named actions as read-only with plain SQL updates on the action table, as the step to
 * version 0.165. The base class supplies the Statement and the Connection, and this class issues
 * the updates through them.
 */
package at.cdes.db.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaUpdate_0_165 extends AbstractSchemaUpdate {

	@Override
	protected void doUpdateInternal(Statement stmt, Connection connection) throws SQLException {

		// With no wildcard characters, like compares the whole name, so each statement changes
		// just the rows with that name, and a name with no row updates nothing.
		stmt.executeUpdate("update action set read_only = 1 where name like 'tasksOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'reviewSectionOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'personsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'labelsOverview'");

	}

	@Override
	public String getTargetVersion() {
		return "0.165";
	}

	@Override
	public String getUpdateComment() {
		return "Change the default read_only value to true for all actions which should be accessable in global read-only mode";
	}

}
