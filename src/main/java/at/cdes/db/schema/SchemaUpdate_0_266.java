/*
 * Schema step to version 0.266 that widens person.answer_password to a nullable VARCHAR(1024)
 * through changeColumn on the fetched person table metadata.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_266 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.266";
   }

   @Override
   public String getUpdateComment() {
      return "Enlarging person.answer_password to 1024 characters";
   }

   @Override
   public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
      // The same name is passed both as the existing column name and inside the new ColumnInfo, so
      // changeColumn keeps the name and only alters type, length and nullability.
      final String COLUMN_NAME = "answer_password";
      TableInfo projectTableInfo = schemaEngine.fetchTableInfo("person", null);
      ColumnInfo newColumn = new ColumnInfo(COLUMN_NAME, Types.VARCHAR, 1024, null, true, null);
      schemaEngine.changeColumn(projectTableInfo, COLUMN_NAME, newColumn);
   }

}
