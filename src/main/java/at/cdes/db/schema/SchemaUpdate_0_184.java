/*
 * Adds two one-digit integer settings, tab_view_mode and preselected_tab, to person_variables.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_184 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.184";
	}

	public String getUpdateComment() {
		return "add columns tab_view_mode and preselected_tab to table person_variables";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo orderInfo = schemaEngine.fetchTableInfo("person_variables", null);
		
		// Both columns are declared with the default 0 and false in the fifth argument, so rows
		// already in person_variables start with both settings at 0.
		schemaEngine.addColumn(orderInfo, 
				new ColumnInfo("tab_view_mode", Types.INTEGER, 1, null, false, "0"));
		
		// Added in a separate call after tab_view_mode, using the same fetched table info.
		schemaEngine.addColumn(orderInfo, 
				new ColumnInfo("preselected_tab", Types.INTEGER, 1, null, false, "0"));
	}

}
