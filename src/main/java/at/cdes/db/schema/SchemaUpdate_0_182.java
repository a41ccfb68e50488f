/*
 * Redefines the emailAddress column of organisation so it accepts NULL, keeping its VARCHAR type
 * of length 80.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_182 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.182";
	}

	public String getUpdateComment() {
		return "change column emailAddress to nullable in table organisation";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo organisationInfo = schemaEngine.fetchTableInfo("organisation", null);
		// modifyColumn receives a complete ColumnInfo, so type, length and the empty-string
		// default are restated along with the changed flag.
		schemaEngine.modifyColumn(organisationInfo, new ColumnInfo("emailAddress",Types.VARCHAR, 80, null, true, ""));		
	}

}
