/*
 * Makes the scccm_rt_fk foreign key of select_cell_connection_map cascade on delete by reading its
 * metadata, setting the delete rule to cascade and recreating the key. A missing table or key
 * throws an Error. Error is unchecked, so it passes through performUpdate's SQLException clause
 * and stops the update.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_271_Remove implements SchemaUpdateSnippet {
	private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_268_Remove.class);

	public String getTargetVersion() {
		return "0.271";
	}

	public String getUpdateComment() {
		return "Add a delete cascade to select_cell_connection_map";
	}

	private void addCascade(ISchemaEngine schemaEngine, String table, String foreignKey) throws SQLException {
		TableInfo tableInfo;
		tableInfo = schemaEngine.fetchTableInfo(table, null);
		if (tableInfo == null) {
			throw new Error("Did not find table " + table);
		}
		ForeignKeyInfo keyInfo = tableInfo.getForeignKeyInfo(foreignKey);
		if (keyInfo == null) {
			throw new Error("Did not find foreign key " + foreignKey + " in table " + table);
		}
		// A key that already cascades is returned unchanged, so a second run is a no-op.
		if (keyInfo.getDeleteRule() == DatabaseMetaData.importedKeyCascade) {
			return;
		}
		keyInfo.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
		// The drop must come before the add, because the re-added key carries the same name.
		schemaEngine.dropForeignKey(tableInfo, foreignKey);
		schemaEngine.addForeignKey(tableInfo, keyInfo);
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		addCascade(schemaEngine, "select_cell_connection_map", "scccm_rt_fk");
	}

}
