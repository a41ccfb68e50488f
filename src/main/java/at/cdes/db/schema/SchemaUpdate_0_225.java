/*
 * Adds a non-null read_only flag to object and a nullable review_cycle column with a foreign key
 * to review_cycle_result_option.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_225 implements SchemaUpdateSnippet {

  @Override
  public String getTargetVersion() {
    return "0.225";
  }

  @Override
  public String getUpdateComment() {
    return "add read_only to object and document_version_aborted_result_option_id to review_cycle";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // The default "0" lets the non-null column be added while object already has rows, each of
    // which gets 0.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("object", null), new ColumnInfo("read_only", Types.INTEGER, 1, null, false, "0"));
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("review_cycle", null), new ColumnInfo("document_version_aborted_result_option_id", Types.INTEGER, 20, null, true, null));
    // review_cycle is fetched anew after addColumn so the foreign key sees the new column; since
    // the column is nullable, cycles without an aborted-result option still satisfy the key.
    schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("review_cycle", null), new ForeignKeyInfo("review_cycle_ibfk6", "document_version_aborted_result_option_id", "review_cycle_result_option", "id"));
  }

}
