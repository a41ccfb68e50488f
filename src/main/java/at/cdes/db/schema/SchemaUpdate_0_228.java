/*
 * Creates the db_content_history table, declaring all columns and the primary key in one TableInfo
 * and handing it to createTable in a single call; no rows are written.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_228 implements SchemaUpdateSnippet {

  private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_228.class);

  @Override
  public String getTargetVersion() {
    return "0.228";
  }

  @Override
  public String getUpdateComment() {
    return "Adding a table for recording db changes";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // create the table ...
    TableInfo tableInfo = new TableInfo("db_content_history");

    // id and execution_tist are the only non-null numeric columns, and name and description are
    // the only required text columns.
    tableInfo.addColumn(new ColumnInfo("id",                   Types.BIGINT,    20, null, false, null));
    tableInfo.addColumn(new ColumnInfo("execution_tist",       Types.BIGINT,    20, null, false, null));
    tableInfo.addColumn(new ColumnInfo("name",                 Types.VARCHAR,  255, null, false, null));
    tableInfo.addColumn(new ColumnInfo("description",          Types.VARCHAR,  255, null, false, null));
    tableInfo.addColumn(new ColumnInfo("comment",              Types.VARCHAR,  255, null, true,  null));
    // The three counts, the comment and the log are nullable, so a row can be inserted without
    // them.
    tableInfo.addColumn(new ColumnInfo("insertions",           Types.INTEGER,   10, null, true,  null));
    tableInfo.addColumn(new ColumnInfo("updates",              Types.INTEGER,   10, null, true,  null));
    tableInfo.addColumn(new ColumnInfo("deletions",            Types.INTEGER,   10, null, true,  null));
    // The BLOB is given a null size, leaving its length to the schema engine.
    tableInfo.addColumn(new ColumnInfo("log",                  Types.BLOB,    null, null, true,  null));

    // The key is set before createTable so it is part of the created table; its name is passed as
    // null.
    tableInfo.setPrimaryKey(new PrimaryKeyInfo(null, "id"));

    schemaEngine.createTable(tableInfo, true);
  }
}
