/*
 * Schema step for version 0.199 that adds user_locale, a VARCHAR(10), to person_variables,
 * fetching the table definition inline within the same call.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_199 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.199";
    }

    @Override
    public String getUpdateComment() {
        return "adding column user_locale to table person_variables";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        // The default "de" is the value that rows already in person_variables receive for the new
        // column.
        schemaEngine.addColumn(schemaEngine.fetchTableInfo("person_variables", null), new ColumnInfo("user_locale", Types.VARCHAR, 10, null, false, "de"));

    }
}
