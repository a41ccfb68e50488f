/*
 * Schema step to version 0.207, adding a nullable reference column,
 * direct_certification_request_issuer, to organisation_person and tying it by foreign key to that
 * same table's id.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_207 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.207";
	}

	@Override
	public String getUpdateComment() {
		return "adding column direct_certification_request_issuer to table organisation_person;";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Nullable with no default, so existing rows hold null and satisfy the foreign key added
		// next.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("organisation_person", null),
				new ColumnInfo("direct_certification_request_issuer", Types.INTEGER, 20, null, true, null));
		// The column must exist before this constraint is created, which is why the table info is
		// fetched again after addColumn. The key points back into organisation_person itself.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("organisation_person", null),
				new ForeignKeyInfo("organisation_person_request_issuer_fk",
						"direct_certification_request_issuer", "organisation_person", "id"));
	}
}
