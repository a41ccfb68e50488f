/*
 * Adds principal_project to project as a nullable text column of up to 80 characters.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_226 implements SchemaUpdateSnippet {

  @Override
  public String getTargetVersion() {
    return "0.226";
  }

  @Override
  public String getUpdateComment() {
    return "add principal_project to project";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // No default is given, so existing projects and inserts that omit the column hold NULL.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("project", null), new ColumnInfo("principal_project", Types.VARCHAR, 80, null, true, null));
  }

}
