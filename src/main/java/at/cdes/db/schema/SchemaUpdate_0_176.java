/*
 * Schema update step to version 0.176: adds the integer column initiator_id to plott_order and
 * links it by foreign key to project_participant.id.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_176 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.176";
	}

	public String getUpdateComment() {
		return "add column initiator_id to table plott_order";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo orderInfo = schemaEngine.fetchTableInfo("plott_order", null);
		schemaEngine.addColumn(orderInfo, new ColumnInfo("initiator_id", Types.INTEGER, 20, null, true, null));
		// The foreign key is added after the column because the key names initiator_id. The 0.185
		// update drops the constraint plott_order_ibfk_8 by this exact name.
		schemaEngine.addForeignKey(orderInfo, new ForeignKeyInfo("plott_order_ibfk_8", "initiator_id", "project_participant", "id"));
	}

}
