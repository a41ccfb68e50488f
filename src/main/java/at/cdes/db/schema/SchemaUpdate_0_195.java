package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_195 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.195";
    }

    @Override
    public String getUpdateComment() {
        return "adding columns to document_version, review_cycle_position_result, review_cycle_cell_connection and email;";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        // A) link to the revised document-version;
        final TableInfo ti = schemaEngine.fetchTableInfo("document_version", null);
        // Nullable, and no foreign key is declared here, so versions that revise nothing keep
        // NULL.
        schemaEngine.addColumn(ti, new ColumnInfo("revised_document_version_id", Types.INTEGER, 20, null, true, null));

        // B) flag to indicate result authorisation;
        final TableInfo ti2 = schemaEngine.fetchTableInfo("review_cycle_position_result", null);
        // The boolean flags below default to "0", so existing rows start out unset.
        schemaEngine.addColumn(ti2, new ColumnInfo("is_authorized", Types.BOOLEAN, 1, null, false, "0"));

        // C) flags to indicate whether revision and invalidation upload are possible;
        final TableInfo ti3 = schemaEngine.fetchTableInfo("review_cycle_cell_connection", null);
        schemaEngine.addColumn(ti3, new ColumnInfo("is_invalidation_upload_possible", Types.BOOLEAN, 1, null, false, "0"));
        schemaEngine.addColumn(ti3, new ColumnInfo("is_revision_upload_possible", Types.BOOLEAN, 1, null, false, "0"));

        // D) flags to indicate if a result needs to be authorised;
        final TableInfo ti5 = schemaEngine.fetchTableInfo("review_cycle_result_option", null);
        schemaEngine.addColumn(ti5, new ColumnInfo("needs_authorization", Types.BOOLEAN, 1, null, false, "0"));

        // E) add column creation_date for email table;
        final TableInfo ti6 = schemaEngine.fetchTableInfo("email", null);
        // TIMESTAMP takes no width here; existing emails get NULL, since the column is nullable
        // with no default.
        schemaEngine.addColumn(ti6, new ColumnInfo("creation_date", Types.TIMESTAMP, null, null, true, null));
    }
}
