/*
 * Schema step to version 0.268 that adds a NOT NULL INTEGER column done, default "0", to task. It
 * then sets done to 1 for each task whose id appears as task_id in any of seven done tables. The
 * column must exist before the UPDATE runs, and the default gives rows already present a value for
 * the non-null column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_268 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.268";
   }

   @Override
   public String getUpdateComment() {
      return "Add a done field to task.";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

      TableInfo info = schemaEngine.fetchTableInfo("task", null);
      schemaEngine.addColumn(info, new ColumnInfo("done", Types.INTEGER, 1, null, false, "0"));

      // The EXISTS tests joined by OR set a task once, even if it appears in several done tables
      // or several times in one. For example, a task listed in review_task_done and in
      // original_document_task_done gets 1, and a task in none of them keeps 0.
      PreparedStatement stmt = schemaEngine.getConnection().prepareStatement(
          "UPDATE task "
         + "SET done = 1 "
         + "WHERE EXISTS (SELECT * FROM attached_review_task_done WHERE attached_review_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM original_document_task_done WHERE original_document_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM plot_order_acceptance_task_done WHERE plot_order_acceptance_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM review_cycle_entry_task_done WHERE review_cycle_entry_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM review_cycle_plott_task_done WHERE review_cycle_plott_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM review_task_done WHERE review_task_done.task_id = task.id) "
         + "   OR EXISTS (SELECT * FROM select_cell_connection_task_done WHERE select_cell_connection_task_done.task_id = task.id); ");
      try {
         stmt.execute();
      } finally {
         stmt.close();
      }

   }

}
