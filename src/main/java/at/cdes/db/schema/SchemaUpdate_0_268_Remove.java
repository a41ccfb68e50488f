/*
 * Schema step that also reports target version 0.268. It switches the delete rule of existing
 * foreign keys on task-related tables to cascade, then adds two new cascading keys from the plot
 * order acceptance tables to document_version_task.task_id. addCascade holds the per-key logic: it
 * looks up the table and the key in the engine's metadata and returns early if either is missing
 * or the key already cascades. Otherwise it drops the key and re-adds it with the changed rule.
 * performUpdate calls it once per table and key pair, then creates the two new keys directly.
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

public class SchemaUpdate_0_268_Remove implements SchemaUpdateSnippet {
   /**
    * Records each lookup and each missing table or key; a missing item is logged but does not stop
    * the update.
    */
   private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_268_Remove.class);

   @Override
   public String getTargetVersion() {
      return "0.268";
   }

   @Override
   public String getUpdateComment() {
      return "Add a delete cascade to tasks.";
   }

   private void addCascade(final ISchemaEngine schemaEngine, final String table, final String foreignKey) throws SQLException {

      log.info("Getting key and table info for {} and {}", table, foreignKey);

      final TableInfo tableInfo = schemaEngine.fetchTableInfo(table, null);
      // A missing table ends only this call, without an exception, so performUpdate carries on
      // with the next pair.
      if (tableInfo == null) {
         log.error("Did not find table {}.", table);
         return;
      }

      final ForeignKeyInfo keyInfo = tableInfo.getForeignKeyInfo(foreignKey);
      if (keyInfo == null) {
         log.error("Did not find foreign key {} in table {}.", foreignKey, table);
         return;
      } else if (keyInfo.getDeleteRule() == DatabaseMetaData.importedKeyCascade) {
         return;
      }

      // The rule is changed on the fetched ForeignKeyInfo, which still names the same columns and
      // target, and that object is re-added. The drop must come first because the re-added key
      // uses the same name.
      keyInfo.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
      schemaEngine.dropForeignKey(tableInfo, foreignKey);
      schemaEngine.addForeignKey(tableInfo, keyInfo);
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
      addCascade(schemaEngine, "review_task", "review_task_task_fk");
      addCascade(schemaEngine, "review_task_done", "review_task_done_task_fk");
      addCascade(schemaEngine, "document_version_task", "document_version_task_task_fk");
      addCascade(schemaEngine, "document_task", "document_task_task_fk");
      addCascade(schemaEngine, "attached_review_task", "attached_review_task_task_fk");
      addCascade(schemaEngine, "attached_review_task_done", "attached_review_task_done_task_fk");
      addCascade(schemaEngine, "original_document_task", "rc_original_document_task_task_fk");
      addCascade(schemaEngine, "original_document_task_done", "rcd1_original_document_task_done_task_fk");
      addCascade(schemaEngine, "review_cycle_entry_task", "review_cycle_entry_task_task_fk");
      addCascade(schemaEngine, "review_cycle_entry_task_done", "review_cycle_entry_task_done_task_fk");
      addCascade(schemaEngine, "review_cycle_plott_task", "rc_plott_task_task_fk");
      addCascade(schemaEngine, "review_cycle_plott_task_done", "rcd_plott_task_task_fk");
      addCascade(schemaEngine, "select_cell_connection_task", "select_cell_connection_task_task_fk");
      addCascade(schemaEngine, "select_cell_connection_task_done", "select_cell_connection_task_done_task_fk");
      addCascade(schemaEngine, "future_email", "future_email_fk2");
      addCascade(schemaEngine, "task_email_snippet", "tems_task_fk");
      addCascade(schemaEngine, "review_task_position_map", "rtpm_rt_fk");

      final TableInfo plotOrderTableInfo = schemaEngine.fetchTableInfo("plot_order_acceptance_task", null);
      final TableInfo plotOrderDoneTableInfo = schemaEngine.fetchTableInfo("plot_order_acceptance_task_done", null);
      // Unlike the keys above, these two are built fresh and added without checking for an
      // existing key. This part therefore expects neither key to be present yet.
      final ForeignKeyInfo plotOrderTaskKey = new ForeignKeyInfo("plot_order_acceptance_task_fk3", "task_id", "document_version_task", "task_id");
      final ForeignKeyInfo plotOrderDoneTaskKey = new ForeignKeyInfo("plot_order_acceptance_task_done_fk3", "task_id", "document_version_task", "task_id");
      // With the cascade, deleting a document_version_task row also deletes plot order acceptance
      // rows whose task_id matches it.
      plotOrderTaskKey.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
      plotOrderDoneTaskKey.setDeleteRule((short) DatabaseMetaData.importedKeyCascade);
      schemaEngine.addForeignKey(plotOrderTableInfo, plotOrderTaskKey);
      schemaEngine.addForeignKey(plotOrderDoneTableInfo, plotOrderDoneTaskKey);
   }
}
