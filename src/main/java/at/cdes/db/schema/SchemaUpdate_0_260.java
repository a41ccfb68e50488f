/*
 * Schema step to version 0.260 that redefines postalAddress in both organisation and
 * organisation_person as VARCHAR(255), NOT NULL, with an empty-string default. It calls
 * modifyColumn on each table's freshly fetched metadata.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

/**
 * Version 0.260 changes the schema from the previous version.
 */
public class SchemaUpdate_0_260 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.260";
	}

	public String getUpdateComment() {
		return "Enlarge postalAddress field lengths of organisation and organisation_person";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		TableInfo organisation = schemaEngine.fetchTableInfo("organisation", null);
		// The ColumnInfo carries the whole column definition, not only the length, so non-null and
		// the "" default are stated together with 255. The second table gets the identical
		// definition.
		schemaEngine.modifyColumn(organisation, new ColumnInfo("postalAddress", Types.VARCHAR, 255, null, false, ""));

		TableInfo organisation_person = schemaEngine.fetchTableInfo("organisation_person", null);
		schemaEngine.modifyColumn(organisation_person, new ColumnInfo("postalAddress", Types.VARCHAR, 255, null, false, ""));
	}
}
