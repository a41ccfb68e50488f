/*
 * Moves node_instance_release_id and initiator_id, with their foreign keys, from plott_order to
 * plott_order_item. Only the structure moves: the columns are dropped from plott_order and created
 * empty on plott_order_item, so existing values are not copied.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_185 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.185";
	}

	public String getUpdateComment() {
		return "remove columns 'node_instance_release_id' and 'initiator_id' from table 'plott_order' and add them to 'plott_order_item'";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo plottOrderInfo = schemaEngine.fetchTableInfo("plott_order", null);
		
		// first, delete column 'node_instance_release_id' and fk
		schemaEngine.dropForeignKey(plottOrderInfo, "plott_order_node_instace_release_ibfk");
		// Each foreign key is dropped before its column, because the constraint depends on that
		// column.
		schemaEngine.dropColumn(plottOrderInfo, "node_instance_release_id", false);
		
		// second, delete column 'initiator_id' and fk
		schemaEngine.dropForeignKey(plottOrderInfo, "plott_order_ibfk_8");
		schemaEngine.dropColumn(plottOrderInfo, "initiator_id", false);
		
		// create both columns in plott_order_item
		TableInfo plottOrderItemInfo = schemaEngine.fetchTableInfo("plott_order_item", null);
		
		schemaEngine.addColumn(plottOrderItemInfo, 
				new ColumnInfo("node_instance_release_id", Types.INTEGER, 20, null, true, null));
		
		// The constraint names dropped above are reused here. The drops must therefore run first
		// wherever constraint names have to be unique across the schema.
		schemaEngine.addForeignKey(plottOrderItemInfo, 
				new ForeignKeyInfo("plott_order_node_instace_release_ibfk", 
						"node_instance_release_id", "review_cycle_node_instance_released", 
						"id"));
		
		schemaEngine.addColumn(plottOrderItemInfo, 
				new ColumnInfo("initiator_id", Types.INTEGER, 20, null, true, null));
		
		// initiator_id again references project_participant.id, as it did on plott_order.
		schemaEngine.addForeignKey(plottOrderItemInfo, 
				new ForeignKeyInfo("plott_order_ibfk_8", 
						"initiator_id", "project_participant", 
						"id"));
	}

}
