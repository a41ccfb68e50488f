/*
 * Links cdes_role_default to role_type through a new nullable column, and creates the mapping
 * table role_default_action_rule between action_rule and cdes_role_default, as the step to version
 * 0.171. On the existing table, the column is added first, then its index, then the foreign key,
 * because the key needs the column to exist.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_171 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.171";
	}

	@Override
	public String getUpdateComment() {
		return "Add column role_type_id to table cdes_role_default and new mapping role_default_action_rule";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		TableInfo ti = schemaEngine.fetchTableInfo("cdes_role_default", null);
		schemaEngine.addColumn(ti, new ColumnInfo("role_type_id", Types.INTEGER, Integer.valueOf(20), null, true, null));
		schemaEngine.addIndex(ti, new IndexInfo("crd_rt_idx", "role_type_id", false, null));
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("cdes_role_default_role_type_fk", "role_type_id", "role_type", "id"));
		
		// No primary key or unique index is declared, so the table stores plain pairs of ids. Each
		// of the two ids is indexed and references its parent table.
		TableInfo ti2 = new TableInfo("role_default_action_rule");
		ti2.addColumn(new ColumnInfo("action_rule_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti2.addColumn(new ColumnInfo("cdes_role_default_id", Types.INTEGER, Integer.valueOf(20), null, false, "0"));
		ti2.addIndex(new IndexInfo("rdar_ar_idx", "action_rule_id", false, null));
		ti2.addIndex(new IndexInfo("rdar_crd_idx", "cdes_role_default_id", false, null));
		ti2.addForeignKey(new ForeignKeyInfo("role_default_action_rule_ibfk_1", "action_rule_id", "action_rule", "id"));
		ti2.addForeignKey(new ForeignKeyInfo("role_default_action_rule_ibfk_2", "cdes_role_default_id", "cdes_role_default", "id"));
		schemaEngine.createTable(ti2, true);
	}

}
