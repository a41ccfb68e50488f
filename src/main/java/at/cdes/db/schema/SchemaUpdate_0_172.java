/*
 * Splits the file data out of label into a new table label_content, and points references that
 * went to label at the new table instead, as the step to version 0.172. It creates label_content,
 * commits, copies every label row into it with plain SQL, and then drops the moved columns and the
 * digest calculator key from label. It then creates document_type_label_content and moves the
 * label foreign keys of label_text_field and document_version to label_content. The order matters:
 * the copy must run before the columns are dropped, or the file data would be lost.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_172 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.172";
	}

	@Override
	public String getUpdateComment() {
		return "create new table 'label_content', move values stored in 'label' into 'label_content' and modify foreign keys";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// Create new table
		TableInfo ti = new TableInfo("label_content");
		ti.addColumn(new ColumnInfo("id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti.addColumn(new ColumnInfo("label_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti.addColumn(new ColumnInfo("digest_calculator_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti.addColumn(new ColumnInfo("name", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		// filename and orig_filename are LONGVARCHAR columns, declared not nullable and with no
		// default. The copy below therefore needs non-null values for them in every label row.
		ti.addColumn(new ColumnInfo("filename", Types.LONGVARCHAR, Integer.valueOf(4096), null, false, null));
		ti.addColumn(new ColumnInfo("filetype", Types.VARCHAR, Integer.valueOf(4), null, true, null));
		ti.addColumn(new ColumnInfo("filedigest", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti.addColumn(new ColumnInfo("orig_filename", Types.LONGVARCHAR, Integer.valueOf(4096), null, false, null));
		ti.addColumn(new ColumnInfo("orig_filetype", Types.VARCHAR, Integer.valueOf(4), null, true, null));
		ti.addColumn(new ColumnInfo("orig_filedigest", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti.addColumn(new ColumnInfo("comment", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti.addColumn(new ColumnInfo("rotation_angle", Types.INTEGER, Integer.valueOf(3), null, false, "0"));
		ti.addColumn(new ColumnInfo("is_default", Types.INTEGER, Integer.valueOf(1), null, false, "0"));
		ti.setPrimaryKey(new PrimaryKeyInfo("label_content_pk", "id"));
		ti.addForeignKey(
				new ForeignKeyInfo("label_content_dc_fk", "digest_calculator_id", "digest_calculator", "id"));
		ti.addForeignKey(new ForeignKeyInfo("label_content_label_fk", "label_id", "label", "id"));
		schemaEngine.createTable(ti, true);
		// The commit puts the new table in place before the INSERT below, which goes straight to
		// the engine's connection rather than through an engine call.
		schemaEngine.commit();

		// insert rows, each existing label becomes the default content of itself
		Statement statement = schemaEngine.getConnection().createStatement();
		// label.id is used for both id and label_id, so each copied content row has its label's
		// id. For example, label 7 becomes content row 7, which points to label 7 and has
		// is_default 1. Because the numbers stay the same, the foreign keys of label_text_field
		// and document_version can switch to label_content without any change to their stored
		// values.
		String sqlString = "INSERT INTO `label_content`"
				+ "(id,label_id,digest_calculator_id,name,filename,filetype,filedigest,orig_filename,orig_filetype,orig_filedigest,comment,rotation_angle,is_default) "
				+ "SELECT id,id,digest_calculator_id,name,filename,filetype,filedigest,orig_filename,orig_filetype,orig_filedigest,comment,rotation_angle,1 FROM `label`;";
		statement.execute(sqlString);
		statement.close();

		TableInfo ti2 = schemaEngine.fetchTableInfo("label", null);
		// The key on digest_calculator_id is dropped before that column is dropped below.
		schemaEngine.dropForeignKey(ti2, "label_dc_fk");
		schemaEngine.dropColumn(ti2, "filename", true);
		schemaEngine.dropColumn(ti2, "filetype", true);
		schemaEngine.dropColumn(ti2, "filedigest", true);
		schemaEngine.dropColumn(ti2, "orig_filename", true);
		schemaEngine.dropColumn(ti2, "orig_filetype", true);
		schemaEngine.dropColumn(ti2, "orig_filedigest", true);
		schemaEngine.dropColumn(ti2, "rotation_angle", true);
		schemaEngine.dropColumn(ti2, "digest_calculator_id", true);

		TableInfo ti3 = new TableInfo("document_type_label_content");
		ti3.addColumn(new ColumnInfo("document_type_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti3.addColumn(new ColumnInfo("label_content_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti3.addForeignKey(
				new ForeignKeyInfo("document_type_label_content_fk1", "document_type_id", "document_type", "id"));
		ti3.addForeignKey(
				new ForeignKeyInfo("document_type_label_content_fk2", "label_content_id", "label_content", "id"));
		schemaEngine.createTable(ti3, true);

		TableInfo ti4 = schemaEngine.fetchTableInfo("label_text_field", null);
		// The column keeps the name label_id, but from now on it references label_content.id,
		// which holds the same numbers as the old label ids.
		schemaEngine.dropForeignKey(ti4, "lbltxtfld_label_fk");
		schemaEngine.addForeignKey(ti4, new ForeignKeyInfo("lbltxtfld_label_content_fk", "label_id", "label_content", "id"));

		TableInfo ti5 = schemaEngine.fetchTableInfo("document_version", null);
		schemaEngine.dropForeignKey(ti5, "dv_label_fk");
		schemaEngine.addForeignKey(ti5, new ForeignKeyInfo("dv_label_content_fk", "label_id", "label_content", "id"));

	}
}
