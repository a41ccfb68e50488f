/*
 * Schema step to version 0.145: reads the current definition of table organisation_person through
 * the schema engine and drops its ztPermission column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_145 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.145";
	}

	public String getUpdateComment() {
		return "Drop unused column ztPermission in organisation_person.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// The fetched TableInfo tells dropColumn which table to act on.
		TableInfo ti = schemaEngine.fetchTableInfo("organisation_person", null);
		schemaEngine.dropColumn(ti, "ztPermission", false);
	}

}
