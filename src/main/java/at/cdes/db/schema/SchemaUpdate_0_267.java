/*
 * Schema step to version 0.267 that redefines task.name as a nullable VARCHAR(255) through
 * modifyColumn, using the task table metadata fetched from the ISchemaEngine.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_267 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.267";
   }

   @Override
   public String getUpdateComment() {
      return "Increase the size limit of the name field of task to make it able to fit values from review_cycle_node.name.";
   }

   @Override
   public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
      TableInfo task = schemaEngine.fetchTableInfo("task", null);
      // The definition passed states nullable and no default as well as the new length of 255.
      schemaEngine.modifyColumn(task, new ColumnInfo("name", Types.VARCHAR, 255, null, true, null));
   }

}
