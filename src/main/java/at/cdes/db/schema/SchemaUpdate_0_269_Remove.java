/*
 * Makes both foreign keys of position_result_attachment_map cascade on delete. For each key it
 * reads the key's metadata, sets the delete rule to cascade and recreates the key. A missing table
 * or key is logged and skipped, so the second key is still processed.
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

public class SchemaUpdate_0_269_Remove implements SchemaUpdateSnippet {
	private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_268_Remove.class);

	public String getTargetVersion() {
		return "0.269";
	}

	public String getUpdateComment() {
		return "Add a delete cascade to position_result_attachment_map.";
	}

	private void addCascade(ISchemaEngine schemaEngine, String table, String foreignKey) throws SQLException {
		log.info("Getting key and table info for {} and {}", table, foreignKey);
		TableInfo tableInfo;
		tableInfo = schemaEngine.fetchTableInfo(table, null);
		if (tableInfo == null) {
			log.error("Did not find table {}.", table);
			return;
		}
		ForeignKeyInfo keyInfo = tableInfo.getForeignKeyInfo(foreignKey);
		if (keyInfo == null) {
			log.error("Did not find foreign key {} in table {}.", foreignKey, table);
			return;
		}
		// A key that already cascades is left alone, so running this update again changes nothing.
		if (keyInfo.getDeleteRule() == DatabaseMetaData.importedKeyCascade) {
			return;
		}
		keyInfo.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
		// The key takes the new rule by being dropped and re-added from the edited keyInfo. The
		// drop comes first because the re-added key reuses the same name.
		schemaEngine.dropForeignKey(tableInfo, foreignKey);
		schemaEngine.addForeignKey(tableInfo, keyInfo);
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		addCascade(schemaEngine, "position_result_attachment_map", "att_fk");
		addCascade(schemaEngine, "position_result_attachment_map", "res_fk");
	}

}
