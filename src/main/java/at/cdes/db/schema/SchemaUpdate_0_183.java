/*
 * Adds node_instance_release_id to plott_order with a foreign key to
 * review_cycle_node_instance_released.id. The 0.185 update later moves both to plott_order_item.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_183 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.183";
	}

	public String getUpdateComment() {
		return "add column node_instance_release_id to table plott_order";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo orderInfo = schemaEngine.fetchTableInfo("plott_order", null);
		
		schemaEngine.addColumn(orderInfo, 
				new ColumnInfo("node_instance_release_id", Types.INTEGER, 20, null, true, null));
		
		// The constraint name is spelled instace as written. The 0.185 update drops it by this
		// exact string, so the two must stay identical.
		schemaEngine.addForeignKey(orderInfo, 
				new ForeignKeyInfo("plott_order_node_instace_release_ibfk", 
						"node_instance_release_id", "review_cycle_node_instance_released", 
						"id"));
	}

}
