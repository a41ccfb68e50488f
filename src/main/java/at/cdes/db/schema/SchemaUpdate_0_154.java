/*
 * Schema step to version 0.154: adds the same not-null INTEGER(1) column invalidated, default "0",
 * to both plott_order_template and plott_order_item_template.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_154 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.154";
	}

	public String getUpdateComment() {
		return "Add an 'invalidated' flag to PlottOrderTemplate and PlottOrderTemplateItem";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("plott_order_template", null);
		schemaEngine.addColumn(ti, new ColumnInfo("invalidated", Types.INTEGER, new Integer(1), null, false, "0"));

		// Each table needs its own freshly fetched TableInfo, since addColumn acts on the table
		// that the TableInfo describes; existing rows in both tables get 0.
		ti = schemaEngine.fetchTableInfo("plott_order_item_template", null);
		schemaEngine.addColumn(ti, new ColumnInfo("invalidated", Types.INTEGER, new Integer(1), null, false, "0"));
	}

}
