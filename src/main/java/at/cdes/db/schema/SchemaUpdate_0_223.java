/*
 * Adds a nullable active_modified timestamp to label with no default, so rows already present hold
 * NULL until a time is written.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_223 implements SchemaUpdateSnippet {

  @Override
  public String getTargetVersion() {
    return "0.223";
  }

  @Override
  public String getUpdateComment() {
    return "add active_modified to label";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // TIMESTAMP is passed with a null size, leaving the length to the schema engine.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("label", null), new ColumnInfo("active_modified", Types.TIMESTAMP, null, null, true, null));
  }

}
