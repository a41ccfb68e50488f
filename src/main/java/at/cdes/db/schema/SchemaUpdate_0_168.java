/*
 * Rebuilds three single-column indexes named code as named unique composite indexes, and recreates
 * six foreign keys under their old names, as the step to version 0.168. Each foreign key is
 * dropped and then added again from a plain ForeignKeyInfo that carries no delete rule. The
 * cascade named in the update comment is removed in this way. The table description is fetched
 * again before the changes to each table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.IndexInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_168 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.168";
	}

	@Override
	public String getUpdateComment() {
		return "Remove on delete cascade from foreign keys, introduc unique index names for code indices.";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		
		TableInfo ti = schemaEngine.fetchTableInfo("project", null);
		// The old index is dropped before the new one is added. The new unique index on code plus
		// the parent id lets the same code appear under different parents but not twice under one
		// parent. For example, code A1 may exist in networks 1 and 2, but not twice in network 1.
		schemaEngine.dropIndex(ti, "code");
		schemaEngine.addIndex(ti, new IndexInfo("project_code_idx", "code,network_id", true, null));
		
		ti = schemaEngine.fetchTableInfo("object", null);
		schemaEngine.dropIndex(ti, "code");
		schemaEngine.addIndex(ti, new IndexInfo("object_code_idx", "code,object_list_id", true, null));
		
		ti = schemaEngine.fetchTableInfo("object_release", null);
		schemaEngine.dropIndex(ti, "code");
		schemaEngine.addIndex(ti, new IndexInfo("object_release_code_idx", "code,object_list_release_id", true, null));

		ti = schemaEngine.fetchTableInfo("consortium_member", null);
		// The key must be dropped before it is added, because the new key reuses the same name.
		schemaEngine.dropForeignKey(ti, "consortium_member_ibfk_1");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("consortium_member_ibfk_1", "consortium_id", "organisation", "id"));

		ti = schemaEngine.fetchTableInfo("network_organisation", null);
		schemaEngine.dropForeignKey(ti, "network_organisation_ibfk_1");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("network_organisation_ibfk_1", "network_id", "network", "id"));

		ti = schemaEngine.fetchTableInfo("network_review_cycle", null);
		schemaEngine.dropForeignKey(ti, "network_review_cycle_ibfk_1");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("network_review_cycle_ibfk_1", "network_id", "network", "id"));

		ti = schemaEngine.fetchTableInfo("node_cross_comment_connection", null);
		schemaEngine.dropForeignKey(ti, "node_cross_comment_connection_ibfk_1");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("node_cross_comment_connection_ibfk_1", "commenter_id", "review_cycle_node", "id"));
		schemaEngine.dropForeignKey(ti, "node_cross_comment_connection_ibfk_2");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("node_cross_comment_connection_ibfk_2", "commented_id", "review_cycle_node", "id"));

		ti = schemaEngine.fetchTableInfo("node_role_type", null);
		schemaEngine.dropForeignKey(ti, "node_role_type_ibfk_1");
		schemaEngine.addForeignKey(ti, new ForeignKeyInfo("node_role_type_ibfk_1", "review_cycle_node_id", "review_cycle_node", "id"));
	}

}
