/*
 * Schema step to version 0.219, adding the columns multiple and position to meta_tag. It then
 * creates workflow_node_position_meta_information_map, a table of id pairs linking
 * workflow_node_position rows to meta_information rows through two foreign keys.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_219 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.219";
	}

	@Override
	public String getUpdateComment() {
		return "extended workflow position mapping to metainformations";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

		// multiple is non-nullable with default 0, so existing meta tags start at 0.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("meta_tag", null), new ColumnInfo(
				"multiple", Types.INTEGER, 1, null, false, "0"));
		// position has width 2 and is nullable, yet it still defaults to 0 for rows that exist.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("meta_tag", null), new ColumnInfo(
				"position", Types.INTEGER, 2, null, true, "0"));


		// The mapping table holds only the two non-nullable id columns with no default, so each
		// row must name both sides.
		TableInfo t1 = new TableInfo("workflow_node_position_meta_information_map");
		t1.addColumn(new ColumnInfo("workflow_node_position_id", Types.INTEGER, 20, null, false, null));
		t1.addColumn(new ColumnInfo("meta_information_id", Types.INTEGER, 20, null, false, null));
		// Each side of the pair gets its own key: fk1 targets workflow_node_position.id and fk2
		// targets meta_information.id.
		t1.addForeignKey(new ForeignKeyInfo(
				"workflow_position_meta_information_map_fk1",
				"workflow_node_position_id", "workflow_node_position", "id"));
		t1.addForeignKey(new ForeignKeyInfo(
				"workflow_position_meta_information_map_fk2",
				"meta_information_id", "meta_information", "id"));
		// The table is created only after both columns and both foreign keys are attached to its
		// description; true is passed as the second argument.
		schemaEngine.createTable(t1, true);

	}

}
