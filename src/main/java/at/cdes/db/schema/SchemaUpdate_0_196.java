/*
 * Schema step for version 0.196 that works in two parts. It first adds an integer invalidated
 * flag, with default "0", to project_participation and to person, and then drops the pep_url
 * column from object_planner, object_planner_release and project. Each table's definition is
 * fetched just before that table is changed.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_196 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.196";
    }

    @Override
    public String getUpdateComment() {
        return "add 'invalidated' flag to tables 'project_participation' and 'person'; remove column 'pep_url' from tables 'project','object_planner' and 'object_planner_release';";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        // A) add invalidated flag to project-participation table;
        final TableInfo tiA = schemaEngine.fetchTableInfo("project_participation", null);
        // The flag is an INTEGER of length 1 rather than a BOOLEAN, and rows already in the table
        // receive "0".
        schemaEngine.addColumn(tiA, new ColumnInfo("invalidated", Types.INTEGER, 1, null, false, "0"));

        // B) add invalidated flag to person-table;
        final TableInfo tiB = schemaEngine.fetchTableInfo("person", null);
        schemaEngine.addColumn(tiB, new ColumnInfo("invalidated", Types.INTEGER, 1, null, false, "0"));

        // C) remove column pep_url from tables 'project', 'object_planner' and 'object_planner_release';
        final TableInfo ti1 = schemaEngine.fetchTableInfo("object_planner", null);
        // The drops run in the order object_planner, object_planner_release, project, which
        // differs from the order given in the update comment; the third argument is false in each
        // call.
        schemaEngine.dropColumn(ti1, "pep_url", false);

        final TableInfo ti2 = schemaEngine.fetchTableInfo("object_planner_release", null);
        schemaEngine.dropColumn(ti2, "pep_url", false);

        final TableInfo ti3 = schemaEngine.fetchTableInfo("project", null);
        schemaEngine.dropColumn(ti3, "pep_url", false);
    }
}
