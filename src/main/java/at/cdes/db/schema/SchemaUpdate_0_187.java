/*
 * Schema step for version 0.187 that adds a boolean column with_inactive_objects to the existing
 * review_cycle_status_search table, building on the table definition fetched from the live schema.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_187 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_187.class);

    @Override
    public String getTargetVersion() {
        return "0.187";
    }

    @Override
    public String getUpdateComment() {
        return "add column with_inactive_objects to table review_cycle_status_search";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        final TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_status_search", null);
        // The default is given as the string "0", not a Java boolean, so the engine receives it as
        // literal text for the new column.
        schemaEngine.addColumn(ti, new ColumnInfo("with_inactive_objects", Types.BOOLEAN, 1, null, false, "0"));
    }
}
