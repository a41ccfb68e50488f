/*
 * Adds is_default_cycle to review_cycle as a one-digit non-null integer.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_224 implements SchemaUpdateSnippet {
  @Override
  public String getTargetVersion() {
    return "0.224";
  }

  @Override
  public String getUpdateComment() {
    return "add is_default_cycle to review_cycle";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // Because the column is non-null, the default "0" is what lets it be added to a table that
    // already has rows; each existing cycle gets 0.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("review_cycle", null), new ColumnInfo("is_default_cycle", Types.INTEGER, 1, null, false, "0"));
  }
}
