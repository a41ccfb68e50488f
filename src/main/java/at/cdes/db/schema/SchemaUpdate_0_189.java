/*
 * Schema step for version 0.189 that redefines the seperator column in three document-number
 * tables as VARCHAR of length 1, giving each table the same definition. Each table is fetched
 * fresh just before its column is modified, and the one TableInfo variable is reassigned between
 * tables.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_189 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.189";
    }

    @Override
    public String getUpdateComment() {
        return "switch from char(1) to varchar(1) for separators.";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        TableInfo ti = schemaEngine.fetchTableInfo("document_number_version_part", null);
        // The name is spelled seperator because it must match the existing column in each table.
        schemaEngine.modifyColumn(ti, new ColumnInfo("seperator", Types.VARCHAR, 1, null, false, ""));
        ti = schemaEngine.fetchTableInfo("document_number_part_default", null);
        schemaEngine.modifyColumn(ti, new ColumnInfo("seperator", Types.VARCHAR, 1, null, false, ""));
        ti = schemaEngine.fetchTableInfo("document_number_part", null);
        schemaEngine.modifyColumn(ti, new ColumnInfo("seperator", Types.VARCHAR, 1, null, false, ""));
    }
}
