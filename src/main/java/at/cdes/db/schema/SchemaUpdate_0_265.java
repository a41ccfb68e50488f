/*
 * Schema step to version 0.265 that adds nullable VARCHAR(255) columns to_ccadr and to_bccadr to
 * email, and a nullable INTEGER column network_id to support_contact. Each table's metadata is
 * fetched separately before its columns are added.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_265 implements SchemaUpdateSnippet {

   @Override
   public String getTargetVersion() {
      return "0.265";
   }

   @Override
   public String getUpdateComment() {
      return "New columns for email and support_contact table.";
   }

   @Override
   public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
      final TableInfo email = schemaEngine.fetchTableInfo("email", null);
      schemaEngine.addColumn(email, new ColumnInfo("to_ccadr", Types.VARCHAR, 255, null, true, null, false));
      schemaEngine.addColumn(email, new ColumnInfo("to_bccadr", Types.VARCHAR, 255, null, true, null, false));
      final TableInfo support_contact = schemaEngine.fetchTableInfo("support_contact", null);
      // None of the three new columns has a default, so rows that already exist in either table
      // hold NULL in them.
      schemaEngine.addColumn(support_contact, new ColumnInfo("network_id", Types.INTEGER, 20, null, true, null));
   }
}
