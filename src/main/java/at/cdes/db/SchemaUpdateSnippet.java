package at.cdes.db;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;

/**
 * Instances are created reflectively per upgrade step, so implementations need a public no-arg
 * constructor.
 */
public interface SchemaUpdateSnippet {
  /**
   * The version this snippet upgrades the database to.
   */
  String getTargetVersion();

  /**
   * A comment describing the action.
   */
  String getUpdateComment();

  /**
   * The upgrade action, execute only SQL here.
   */
  void performUpdate(ISchemaEngine schemaEngine)
      throws SQLException;
}
