/*
 * Creates the table document_type_default from a TableInfo built in memory, as the step to version
 * 0.169. The columns, the primary key and two foreign keys are attached to the description first,
 * and createTable then builds the table in one call.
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

public class SchemaUpdate_0_169 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.169";
	}

	@Override
	public String getUpdateComment() {
		return "Add table document_type_default";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = new TableInfo("document_type_default");
		ti.addColumn(new ColumnInfo("id", Types.INTEGER, Integer.valueOf(20), null, false, null));
		ti.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, Integer.valueOf(20), null, true, null));
		ti.addColumn(new ColumnInfo("document_type_group_id", Types.INTEGER, Integer.valueOf(20), null, true, null));
		// code and name are not nullable and have defaults. description and the two reference
		// columns may be null.
		ti.addColumn(new ColumnInfo("code", Types.VARCHAR, Integer.valueOf(40), null, false, ""));
		ti.addColumn(new ColumnInfo("name", Types.VARCHAR, Integer.valueOf(80), null, false, ""));
		ti.addColumn(new ColumnInfo("description", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		// The primary key is given null as its name, so the engine chooses the name.
		ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		ti.addForeignKey(new ForeignKeyInfo("document_type_default_ibfk_1", "document_type_group_id", "document_type_default", "id"));
		ti.addForeignKey(new ForeignKeyInfo("document_type_default_ibfk_2", "network_type_id", "network_type", "id"));
		schemaEngine.createTable(ti, true);
	}

}
