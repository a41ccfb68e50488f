/*
 * Schema step for version 0.200 that creates the future_email table. The table is keyed by id and
 * holds a send_time, a type, a main_participant_only flag, and references to a project
 * participation and to a task.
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

public class SchemaUpdate_0_200 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.200";
    }

    @Override
    public String getUpdateComment() {
        return "add new table future_email";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        final TableInfo ti = new TableInfo("future_email");
        ti.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("project_participation_id", Types.INTEGER, 20, null, false, null));
        // send_time is a non-null TIMESTAMP with its length of 19 given explicitly, whereas the
        // creation_date column added to email in an earlier step passes null as its length.
        ti.addColumn(new ColumnInfo("send_time", Types.TIMESTAMP, 19, null, false, null));
        ti.addColumn(new ColumnInfo("main_participant_only", Types.BOOLEAN, 1, null, false, "0"));
        ti.addColumn(new ColumnInfo("task_id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("type", Types.INTEGER, 1, null, false, null));
        ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
        ti.addForeignKey(new ForeignKeyInfo("future_email_fk1", "project_participation_id", "project_participation", "id"));
        // Both foreign keys point at tables this step does not create, project_participation and
        // task, so those tables must already exist when createTable runs.
        ti.addForeignKey(new ForeignKeyInfo("future_email_fk2", "task_id", "task", "id"));
        schemaEngine.createTable(ti, true);
    }
}
