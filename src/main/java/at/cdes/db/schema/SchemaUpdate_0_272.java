/*
 * Adds a VARCHAR column uuid with size 255 to password_forgotten_ticket for schema version 0.272.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_272 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.272";
	}

	public String getUpdateComment() {
		return "Add uuid column to password_forgotten_ticket.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
        TableInfo person = schemaEngine.fetchTableInfo("password_forgotten_ticket", null);
        // The table info is passed to addColumn unchecked, so password_forgotten_ticket must exist
        // before this step runs.
        schemaEngine.addColumn(person, new ColumnInfo("uuid", Types.VARCHAR, 255, null, true, null, false));
	}


}
