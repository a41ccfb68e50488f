/*
 * Schema step for version 0.188 that fetches the current definition of
 * review_cycle_cell_connection and adds an integer column document_version_status_source to it,
 * with no default value.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_188 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_188.class);

    @Override
    public String getTargetVersion() {
        return "0.188";
    }

    @Override
    public String getUpdateComment() {
        return "add column document_version_status_source to table review_cycle_cell_connection";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        final TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_cell_connection", null);
        // This passes true and a null default, where the boolean columns added in the neighbouring
        // steps pass false and a literal such as "0".
        schemaEngine.addColumn(ti, new ColumnInfo("document_version_status_source", Types.INTEGER, 1, null, true, null));
    }
}
