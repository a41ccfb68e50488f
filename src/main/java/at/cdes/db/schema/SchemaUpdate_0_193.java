/*
 * Schema step for version 0.193 that adds four VARCHAR(30) columns to review_cycle_result_option:
 * cell_change_parta and cell_change_partb, each paired with a matching _format column.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_193 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_193.class);

    @Override
    public String getTargetVersion() {
        return "0.193";
    }

    @Override
    public String getUpdateComment() {
        return "adding columns cell_change_parta, cell_change_parta_format, cell_change_partb and cell_change_partb_format to table review_cycle_result_option";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        // The table definition is fetched once and reused for all four addColumn calls, which run
        // in the order parta, parta_format, partb, partb_format.
        final TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_result_option", null);

        // Each of the four columns passes true and a null default, so no default value is supplied
        // for any of them.
        schemaEngine.addColumn(ti, new ColumnInfo("cell_change_parta", Types.VARCHAR, 30, null, true, null));
        schemaEngine.addColumn(ti, new ColumnInfo("cell_change_parta_format", Types.VARCHAR, 30, null, true, null));
        schemaEngine.addColumn(ti, new ColumnInfo("cell_change_partb", Types.VARCHAR, 30, null, true, null));
        schemaEngine.addColumn(ti, new ColumnInfo("cell_change_partb_format", Types.VARCHAR, 30, null, true, null));
    }
}
