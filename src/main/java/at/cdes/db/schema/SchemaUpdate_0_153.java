/*
 * Schema step to version 0.153 that adds one row to digest_calculator through raw SQL, using the
 * Statement supplied by AbstractSchemaUpdate.performUpdate.
 */
package at.cdes.db.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaUpdate_0_153 extends AbstractSchemaUpdate {

	@Override
	public String getTargetVersion() {
		return "0.153";
	}

	@Override
	public String getUpdateComment() {
		return "Insert ProjectStatusChangeDigester into digest_calculator.";
	}
	
	@Override
	protected void doUpdateInternal(Statement stmt, Connection connection) throws SQLException {
		// The id is written as the literal 9 rather than generated, and the name column holds the
		// class name string shown.
		stmt.executeUpdate("insert into digest_calculator(id,name,description) values (9,'at.cdes.bo.sec.digest.ProjectStatusChangeDigesterV1','Digester for project status changes.')");
	}
}
