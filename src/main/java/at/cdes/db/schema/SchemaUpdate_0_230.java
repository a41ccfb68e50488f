/*
 * Adds a nullable allowed_result_option_id to project and ties it to review_cycle_result_option
 * through the foreign key project_ibfk_4.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_230 implements SchemaUpdateSnippet {

  private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_230.class);

  @Override
  public String getTargetVersion() {
    return "0.230";
  }

  @Override
  public String getUpdateComment() {
    return "Add allowed_result_option_id to project";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("project", null), new ColumnInfo("allowed_result_option_id", Types.INTEGER, 20, null, true, null));
    // project is fetched again after addColumn so the foreign key call sees the new column;
    // projects left at NULL are not checked by the key.
    schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("project", null), new ForeignKeyInfo("project_ibfk_4", "allowed_result_option_id", "review_cycle_result_option", "id"));
  }
}
