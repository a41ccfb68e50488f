/*
 * Creates the trx table for schema version 0.232. Its id column is a non-nullable BIGINT primary
 * key, and every other column is nullable.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_232 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.232";
	}

	@Override
	public String getUpdateComment() {
		return "Add a transaction table";
	}

	@Override
	public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
		// The table definition is built completely in memory before the single createTable call.
		TableInfo ti = new TableInfo("trx");
		ti.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		ti.addColumn(new ColumnInfo("from_ts", Types.BIGINT, 20, null, true, null));
		ti.addColumn(new ColumnInfo("to_ts", Types.BIGINT, 20, null, true, null));
		ti.addColumn(new ColumnInfo("username", Types.VARCHAR, 255, null, true, null));
		ti.addColumn(new ColumnInfo("fct", Types.VARCHAR, 2048, null, true, null));
		ti.addColumn(new ColumnInfo("comment", Types.VARCHAR, 2048, null, true, null));
		// The primary key covers only id and is given no explicit constraint name.
		ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		
		schemaEngine.createTable(ti, true);
	}

}
