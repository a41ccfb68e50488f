/*
 * Schema step to version 0.155 that sets action.read_only to 1 for seventeen named actions,
 * running one SQL update per name on the Statement from AbstractSchemaUpdate. The 0.150 step added
 * the column with default 0, so every other action keeps 0.
 */
package at.cdes.db.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaUpdate_0_155 extends AbstractSchemaUpdate {

	@Override
	public String getTargetVersion() {
		return "0.155";
	}

	@Override
	public String getUpdateComment() {
		return "Change the default read_only value to true for all actions which should be accessable in project's read-only mode";
	}
	
	@Override
	protected void doUpdateInternal(final Statement stmt, final Connection connection) throws SQLException {
		// The LIKE patterns contain no % or _, so each matches only the literal name given, with
		// case handled as the database's collation decides. An unknown name updates zero rows
		// without an error, and running the step again just writes 1 once more. The statements
		// share no state, so their order does not matter.
		stmt.executeUpdate("update action set read_only = 1 where name like 'objectListsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'planDeliverCatalogueOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'reviewCycleInstancesOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'documentVersionsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'reviewCycleStatusOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'projectRealmsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'subProjectsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'projectParticipationsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'originalDocumentsOverview'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'showProject'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'showSubProject'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'showObjectPlanner'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'showProjectParticipation'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'reviewProtocoll'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'downloadDocumentVersion'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'requestCreateProjectArchive'");
		stmt.executeUpdate("update action set read_only = 1 where name like 'requestRestoreProjectArchive'");
	}
}
