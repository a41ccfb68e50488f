/*
 * Schema update step to version 0.177: adds receiver_organisation_person_id to plott_order_item
 * and ties it to organisation_person.id with a foreign key.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_177 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.177";
	}

	public String getUpdateComment() {
		return "add column receiver_organisation_person_id (+foreign key) to table plott_order_item";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo orderItemInfo = schemaEngine.fetchTableInfo("plott_order_item", null);
		schemaEngine.addColumn(orderItemInfo, new ColumnInfo("receiver_organisation_person_id", Types.INTEGER, 20, null, true, null));
		// Must follow addColumn because the constraint refers to receiver_organisation_person_id.
		// The name plott_order_item_ibfk_6 has to stay distinct from the other constraint names on
		// the table.
		schemaEngine.addForeignKey(orderItemInfo, new ForeignKeyInfo("plott_order_item_ibfk_6", "receiver_organisation_person_id", "organisation_person", "id"));
	}
}
