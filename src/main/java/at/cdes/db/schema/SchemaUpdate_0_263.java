/*
 * Schema step to version 0.263 that adds a nullable BIGINT column last_password_change_ts to
 * person. It is given no length and no default value, so person rows that already exist hold NULL
 * there.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_263 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.263";
   }

   @Override
   public String getUpdateComment() {
      return "Add the lastPasswordChangeTs column to Person.";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
      final TableInfo person = schemaEngine.fetchTableInfo("person", null);
      schemaEngine.addColumn(person, new ColumnInfo("last_password_change_ts", Types.BIGINT, null, null, true, null, false));
   }

}
