/*
 * Base for schema updates that run raw SQL: performUpdate opens a JDBC Statement on the schema
 * engine's connection, passes both to the subclass's doUpdateInternal, then closes the statement.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public abstract class AbstractSchemaUpdate implements SchemaUpdateSnippet {

	@Override
	public abstract String getUpdateComment();
	
	@Override
	public abstract String getTargetVersion();
	
	protected abstract void doUpdateInternal(final Statement stmt, final Connection connection) throws SQLException;
	
	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		Statement stmt = schemaEngine.getConnection().createStatement();
		// The finally block closes the statement even when doUpdateInternal throws; the connection
		// itself is left open.
		try {
			doUpdateInternal(stmt, schemaEngine.getConnection());
		} finally {
			stmt.close();
		}
	}
}
