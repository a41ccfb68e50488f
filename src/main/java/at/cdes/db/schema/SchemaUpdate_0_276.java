/*
 * Update snippet that raises the schema to version "0.276" by adding a TINYINT column
 * part_of_file_name, not nullable and with default "1", to both document_number_part and
 * document_number_part_default, using the same column definition for each.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_276 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.276";
    }

    @Override
    public String getUpdateComment() {
        return "change document_number_part and document_number_part_default add new column part_of_file_name";
    }

    @Override
    @SuppressWarnings("boxing")
    public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

        TableInfo tablePart = schemaEngine.fetchTableInfo("document_number_part", null);
        schemaEngine.addColumn(tablePart, new ColumnInfo("part_of_file_name", Types.TINYINT, 1, null, false, "1", false));

        // The variable is reused for the second table, whose metadata is fetched afresh before its
        // column is added.
        tablePart = schemaEngine.fetchTableInfo("document_number_part_default", null);
        schemaEngine.addColumn(tablePart, new ColumnInfo("part_of_file_name", Types.TINYINT, 1, null, false, "1", false));
    }

}
