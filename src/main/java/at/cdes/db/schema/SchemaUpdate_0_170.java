/*
 * Adds nullable TIMESTAMP columns valid_from_date and valid_to_date to sub_project_type and
 * document_type, and redefines the same two columns on realm, as the step to version 0.170.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_170 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.170";
	}

	@Override
	public String getUpdateComment() {
		return "Add columns 'valid_from_date' and 'valid_to_date' to tables 'sub_project_type' and 'document_type'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("sub_project_type", null);
		// A null width leaves the size of the timestamp to the engine. The null default leaves
		// existing rows with no validity range.
		schemaEngine.addColumn(ti,
				new ColumnInfo("valid_from_date", Types.TIMESTAMP, null , null, true, null));
		schemaEngine.addColumn(ti,
				new ColumnInfo("valid_to_date", Types.TIMESTAMP, null, null, true, null));
		
		ti = schemaEngine.fetchTableInfo("document_type", null);
		schemaEngine.addColumn(ti,
				new ColumnInfo("valid_from_date", Types.TIMESTAMP, null , null, true, null));
		schemaEngine.addColumn(ti,
				new ColumnInfo("valid_to_date", Types.TIMESTAMP, null, null, true, null));
		
		ti = schemaEngine.fetchTableInfo("realm", null);
		// modifyColumn changes columns that realm already has, rather than adding them. It gives
		// those columns the same nullable TIMESTAMP definition that the two tables above get.
		schemaEngine.modifyColumn(ti,
				new ColumnInfo("valid_from_date", Types.TIMESTAMP, null , null, true, null));
		schemaEngine.modifyColumn(ti,
				new ColumnInfo("valid_to_date", Types.TIMESTAMP, null, null, true, null));
	}

}
