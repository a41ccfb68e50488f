/*
 * Schema step for version 0.192 that adds an integer flag,
 * with_participants_sub_project_restriction, to project and creates
 * project_participation_sub_project_restrictions, a link table that pairs project participation
 * ids with sub project ids. The column is added first; the new table is then described in memory
 * and created in one call.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_192 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_192.class);

    @Override
    public String getTargetVersion() {
        return "0.192";
    }

    @Override
    public String getUpdateComment() {
        return "create table project_participation_sub_project_restrictions and reference to table project";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        final TableInfo ti = schemaEngine.fetchTableInfo("project", null);
        // The default "0" is the value that rows already in project receive for the new flag.
        schemaEngine.addColumn(ti, new ColumnInfo("with_participants_sub_project_restriction", Types.INTEGER, 1, null, false, "0"));

        final TableInfo ti1 = new TableInfo("project_participation_sub_project_restrictions");
        ti1.addColumn(new ColumnInfo("project_participation_id", Types.INTEGER, 20, null, false, null));
        ti1.addColumn(new ColumnInfo("sub_project_id", Types.INTEGER, 20, null, false, null));
        ti1.addForeignKey(new ForeignKeyInfo("project_participation_sub_project_restrictions_fk1", "project_participation_id", "project_participation", "id"));
        ti1.addForeignKey(new ForeignKeyInfo("project_participation_sub_project_restrictions_fk2", "sub_project_id", "sub_project", "id"));
        // The new table has no primary key, and both referenced tables, project_participation and
        // sub_project, must already exist for its foreign keys to be created.
        schemaEngine.createTable(ti1, true);

    }
}
