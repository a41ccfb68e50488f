/*
 * Schema step to version 0.264 that creates the old_password table. A TableInfo is first built in
 * memory with columns id, set_ts, password and person_id, primary key id and a foreign key from
 * person_id to person.id. Only then is it handed to createTable.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_264 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.264";
   }

   @Override
   public String getUpdateComment() {
      return "Add the old_password table.";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
      final TableInfo info = new TableInfo("old_password");
      info.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
      info.addColumn(new ColumnInfo("set_ts", Types.BIGINT, null, null, true, null, false));
      info.addColumn(new ColumnInfo("password", Types.VARCHAR, 255, null, false, null, false));
      info.addColumn(new ColumnInfo("person_id", Types.INTEGER, 255, null, false, null));
      info.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
      // Through this key every old_password row must name an existing person, so the person table
      // must exist before this step runs.
      info.addForeignKey(new ForeignKeyInfo("old_password_fk_1", "person_id", "person", "id"));
      schemaEngine.createTable(info, false);
   }

}
