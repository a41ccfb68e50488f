/*
 * Adds two nullable columns to project_participant_history_part, an integer organisation_person_id
 * and an edit_date timestamp, so rows already present hold NULL in both.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_222 implements SchemaUpdateSnippet {

  @Override
  public String getTargetVersion() {
    return "0.222";
  }

  @Override
  public String getUpdateComment() {
    return "adding organisationPerson, editDate to project_participant_history_part";
  }

  @Override
  public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
    // Only the column is added and no foreign key to organisation_person is declared, so the
    // database does not check the id.
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("project_participant_history_part", null), new ColumnInfo("organisation_person_id", Types.INTEGER, 20, null, true, null));
    schemaEngine.addColumn(schemaEngine.fetchTableInfo("project_participant_history_part", null), new ColumnInfo("edit_date", Types.TIMESTAMP, 19, null, true, null));
  }

}
