/*
 * Schema step to version 0.269 that adds a NOT NULL INTEGER column is_default to network_type,
 * with a default that depends on the data. If the table holds exactly one row, the default is "1";
 * otherwise it is "0". The rows are counted before the column is added, using a separate statement
 * on the engine's connection that is closed before any schema change.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_269 implements SchemaUpdateSnippet {
   private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_269.class);

   @Override
   public String getTargetVersion() {
      return "0.269";
   }

   @Override
   public String getUpdateComment() {
      return "Add isDefault flag to networkType";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

      final String networkTypeSelect = "SELECT * from network_type";
      final PreparedStatement networkTypeSelectStatement = schemaEngine.getConnection().prepareStatement(networkTypeSelect);
      final ResultSet networkTypeResultSet = networkTypeSelectStatement.executeQuery();
      int count = 0;
      // Rows are counted by stepping through the whole result set. For example, 1 row gives "1",
      // while 0 rows or 3 rows both give "0".
      while (networkTypeResultSet.next()) {
         count++;
      }
      networkTypeResultSet.close();
      networkTypeSelectStatement.close();
      final String defaultValue;
      if (count == 1) {
         defaultValue = "1"; // true
      } else {
         defaultValue = "0"; // false
      }

      final TableInfo networkTypeTableInfo = schemaEngine.fetchTableInfo("network_type", null);
      // The computed value becomes the column default, and that is how rows already in
      // network_type get a value for the non-null column. A lone network type thus starts out
      // marked as the default.
      schemaEngine.addColumn(networkTypeTableInfo, new ColumnInfo("is_default", Types.INTEGER, 1, null, false, defaultValue));
   }
}
