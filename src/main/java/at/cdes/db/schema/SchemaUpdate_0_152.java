/*
 * Schema step to version 0.152 in two parts: it alters signature.project_participant_id to a
 * nullable INTEGER(20), then builds the definition of a new table project_status_change in memory
 * and creates it. The new table links each row to a project, an optional digest_calculator and an
 * optional signature through foreign keys.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_152 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.152";
	}

	public String getUpdateComment() {
		return "Add project_status_change, make project participant in signature table nullable.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("signature", null);
		// modifyColumn takes the whole column definition, so the type and length are restated
		// along with the nullable flag true.
		schemaEngine.modifyColumn(ti, new ColumnInfo("project_participant_id", Types.INTEGER, new Integer(20), null, true, null));

		// ti is reused for a TableInfo built from scratch; nothing is read from the database for
		// this table.
		ti = new TableInfo("project_status_change");
		ti.addColumn(new ColumnInfo("id", Types.INTEGER, new Integer(20), null, false, null));
		ti.addColumn(new ColumnInfo("project_id", Types.INTEGER, new Integer(20), null, false, null));
		ti.addColumn(new ColumnInfo("old_status", Types.INTEGER, new Integer(3), null, false, null));
		ti.addColumn(new ColumnInfo("new_status", Types.INTEGER, new Integer(3), null, false, null));
		ti.addColumn(new ColumnInfo("digest", Types.VARCHAR, new Integer(255), null, true, null));
		ti.addColumn(new ColumnInfo("digest_calculator_id", Types.INTEGER, new Integer(20), null, true, null));
		ti.addColumn(new ColumnInfo("signature_id", Types.INTEGER, new Integer(20), null, true, null));
		// id is the primary key; project_id and both status columns are not nullable, while
		// digest, digest_calculator_id and signature_id may be null, so a row can exist without a
		// digest or a signature.
		ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		// The tables digest_calculator, signature and project must already exist for these foreign
		// keys to be created.
		ti.addForeignKey(new ForeignKeyInfo("project_status_change_ibfk_1", "digest_calculator_id", "digest_calculator", "id"));
		ti.addForeignKey(new ForeignKeyInfo("project_status_change_ibfk_2", "signature_id", "signature", "id"));
		ti.addForeignKey(new ForeignKeyInfo("project_status_change_ibfk_3", "project_id", "project", "id"));
		schemaEngine.createTable(ti, true);
	}

}
