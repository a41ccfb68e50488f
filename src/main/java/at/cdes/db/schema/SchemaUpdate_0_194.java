/*
 * Schema step for version 0.194 that adds the boolean column is_document_version_deletable to
 * review_cycle_cell.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_194 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.194";
    }

    @Override
    public String getUpdateComment() {
        return "add column is_document_version_deletable to table review_cycle_cell";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        final TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_cell", null);
        // The default is "1", not the "0" used by the other boolean columns in these steps, so
        // cells already in the table start with the flag set.
        schemaEngine.addColumn(ti, new ColumnInfo("is_document_version_deletable", Types.BOOLEAN, 1, null, false, "1"));
    }
}
