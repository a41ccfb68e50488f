/*
 * Schema step for version 0.191 that redefines givenName, surName and gender in order_address,
 * passing true as the fifth ColumnInfo argument and an empty-string default for each.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_191 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_191.class);

    @Override
    public String getTargetVersion() {
        return "0.191";
    }

    @Override
    public String getUpdateComment() {
        return "changing NULL state of some columns in order_address.";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
        final TableInfo ti = schemaEngine.fetchTableInfo("order_address", null);
        // All three calls reuse the single TableInfo fetched above, since they all change the same
        // table.
        schemaEngine.modifyColumn(ti, new ColumnInfo("givenName", Types.VARCHAR, 30, null, true, ""));
        schemaEngine.modifyColumn(ti, new ColumnInfo("surName", Types.VARCHAR, 30, null, true, ""));
        schemaEngine.modifyColumn(ti, new ColumnInfo("gender", Types.CHAR, 1, null, true, ""));
    }
}
