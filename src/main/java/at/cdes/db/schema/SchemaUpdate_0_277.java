/*
 * Update snippet that raises the schema to version "0.277" by adding a TINYINT column
 * allowed_result_option_on_label, not nullable and with default "0", to the project table.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_277 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.277";
    }

    @Override
    public String getUpdateComment() {
        return "change project add new column allowed_result_option_on_label";
    }

    @Override
    @SuppressWarnings("boxing")
    public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
        TableInfo tableProject = schemaEngine.fetchTableInfo("project", null);
        schemaEngine.addColumn(tableProject,
            new ColumnInfo("allowed_result_option_on_label", Types.TINYINT, 1, null, false, "0", false));
    }

}
