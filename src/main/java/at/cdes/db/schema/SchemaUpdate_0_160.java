/*
 * Schema step to version 0.160: adds the nullable columns digest (VARCHAR 255) and
 * digest_calculator_id (INTEGER 20) to document_reference, and ties digest_calculator_id to
 * digest_calculator.id with the foreign key docref_dgst_fk.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_160 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.160";
	}

	@Override
	public String getUpdateComment() {
		return "Add columns digest and digest_calculator_id to table document_reference";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("document_reference", null);
		schemaEngine.addColumn(ti, new ColumnInfo("digest", Types.VARCHAR, new Integer(255), null, true, null));
		schemaEngine.addColumn(ti, new ColumnInfo("digest_calculator_id", Types.INTEGER, new Integer(20), null, true, null));
		// The foreign key comes after the addColumn calls because it names digest_calculator_id,
		// which must exist first; existing rows hold null there, which a foreign key allows.
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("docref_dgst_fk", "digest_calculator_id", "digest_calculator", "id"));
	}
}
