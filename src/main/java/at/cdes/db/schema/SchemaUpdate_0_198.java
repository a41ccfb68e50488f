/*
 * Schema step for version 0.198 that adds a column overriding_project_participant_id to
 * review_cycle_position_result and ties it by foreign key to project_participant.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_198 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.198";
    }

    @Override
    public String getUpdateComment() {
        return "add column overriding_project_participant_id to table review_cycle_position_result";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        final TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_position_result", null);
        schemaEngine.addColumn(ti, new ColumnInfo("overriding_project_participant_id", Types.INTEGER, 20, null, true, null));
        // The foreign key is added after the column because the constraint refers to that column,
        // which must already exist; project_participant must also already exist.
        schemaEngine.addForeignKey(ti, new ForeignKeyInfo("overriding_project_participant_id_fk", "overriding_project_participant_id", "project_participant", "id"));

    }
}
