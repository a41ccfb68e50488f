/*
 * Adds a TIMESTAMP column named created to plott_order_item as the schema step for version 0.271.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_271 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.271";
	}

	public String getUpdateComment() {
		return "Add created column to plott_order_item.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
        TableInfo person = schemaEngine.fetchTableInfo("plott_order_item", null);
        // The fetched table info goes straight to addColumn with no null check, so
        // plott_order_item must already exist.
        schemaEngine.addColumn(person, new ColumnInfo("created", Types.TIMESTAMP, null, null, true, null, false));
	}


}
