/*
 * Creates two tables, object_type and object_type_default, as the step to version 0.173. Each is
 * built in memory as a TableInfo with a named primary key and one foreign key. object_type is tied
 * to a network and carries a validity range, while object_type_default is tied to a network type
 * and has no dates.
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

public class SchemaUpdate_0_173 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.173";
	}

	@Override
	public String getUpdateComment() {
		return "create new table object_type and object_type_default";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		TableInfo ti = new TableInfo("object_type");
		ti.addColumn(new ColumnInfo("id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		// code is limited to 20 characters here, half the width of code in document_type_default,
		// the table created in the step to 0.169.
		ti.addColumn(new ColumnInfo("code", Types.VARCHAR, Integer.valueOf(20), null, false, ""));
		ti.addColumn(new ColumnInfo("name", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti.addColumn(new ColumnInfo("comment", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti.addColumn(new ColumnInfo("valid_from_date", Types.TIMESTAMP, null, null, true, null));
		ti.addColumn(new ColumnInfo("valid_to_date", Types.TIMESTAMP, null, null, true, null));
		// network_id is not nullable and defaults to "0", so every row refers to a network.
		// Because of the foreign key below, 0 is only accepted if a network with id 0 exists.
		ti.addColumn(new ColumnInfo("network_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti.setPrimaryKey(new PrimaryKeyInfo("object_type_pk", "id"));
		ti.addForeignKey(new ForeignKeyInfo("object_type_network_fk", "network_id", "network", "id"));
		schemaEngine.createTable(ti, true);

		TableInfo ti2 = new TableInfo("object_type_default");
		ti2.addColumn(new ColumnInfo("id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti2.addColumn(new ColumnInfo("code", Types.VARCHAR, Integer.valueOf(20), null, false, ""));
		ti2.addColumn(new ColumnInfo("name", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti2.addColumn(new ColumnInfo("comment", Types.VARCHAR, Integer.valueOf(255), null, true, null));
		ti2.addColumn(new ColumnInfo("network_type_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti2.setPrimaryKey(new PrimaryKeyInfo("object_type_default_pk", "id"));
		ti2.addForeignKey(new ForeignKeyInfo("object_type_default_nt_fk", "network_type_id", "network_type", "id"));
		schemaEngine.createTable(ti2, true);
	}

}
