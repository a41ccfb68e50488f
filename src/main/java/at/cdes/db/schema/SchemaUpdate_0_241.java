/*
 * Migrates to 0.241 by adding a nullable BIGINT column network_id to the search table and building
 * a ForeignKeyInfo that links it to network.id.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_241 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.241";
	}

	@Override
	public String getUpdateComment() {
		return "Add column network_id to table search, in order to allow for network-local searches";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo searchTableInfo = schemaEngine.fetchTableInfo("search", null);
		// The column is nullable with no default, so existing searches get a NULL network_id.
		schemaEngine.addColumn(searchTableInfo, new ColumnInfo("network_id", Types.BIGINT, 20, null, true, null));
		searchTableInfo.addForeignKey(new ForeignKeyInfo("search_fk_network", "network_id", "network", "id"));
	}
}
