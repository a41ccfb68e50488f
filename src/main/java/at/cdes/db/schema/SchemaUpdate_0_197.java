/*
 * Schema step for version 0.197 that creates two tables, plot_order_acceptance_task and
 * plot_order_acceptance_task_done. Both are keyed by task_id and both are linked by foreign key to
 * order_step and plott_order. The done table repeats the three columns of the first and adds two
 * non-null DATE columns, obsolete_date and done_date.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_197 implements SchemaUpdateSnippet {

    @Override
    public String getTargetVersion() {
        return "0.197";
    }

    @Override
    public String getUpdateComment() {
        return "add new table plot_order_acceptance_task and plot_order_acceptance_task_done";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        final TableInfo ti = new TableInfo("plot_order_acceptance_task");
        ti.addColumn(new ColumnInfo("task_id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("order_step_id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("order_id", Types.INTEGER, 20, null, false, null));
        // task_id is only a primary key here; unlike order_step_id and order_id, it has no foreign
        // key.
        ti.setPrimaryKey(new PrimaryKeyInfo(null, "task_id"));
        ti.addForeignKey(new ForeignKeyInfo("plot_order_acceptance_task_fk1", "order_step_id", "order_step", "id"));
        // The referenced table is plott_order, spelled as in the existing schema, and it must
        // exist for this constraint to be created.
        ti.addForeignKey(new ForeignKeyInfo("plot_order_acceptance_task_fk2", "order_id", "plott_order", "id"));
        schemaEngine.createTable(ti, true);

        final TableInfo ti1 = new TableInfo("plot_order_acceptance_task_done");
        ti1.addColumn(new ColumnInfo("task_id", Types.INTEGER, 20, null, false, null));
        ti1.addColumn(new ColumnInfo("order_step_id", Types.INTEGER, 20, null, false, null));
        ti1.addColumn(new ColumnInfo("order_id", Types.INTEGER, 20, null, false, null));
        ti1.addColumn(new ColumnInfo("obsolete_date", Types.DATE, null, null, false, null));
        ti1.addColumn(new ColumnInfo("done_date", Types.DATE, null, null, false, null));
        // The done table has its own primary key on task_id, so, as in the first table, each task
        // id can appear at most once.
        ti1.setPrimaryKey(new PrimaryKeyInfo(null, "task_id"));
        ti1.addForeignKey(new ForeignKeyInfo("plot_order_acceptance_task_done_fk1", "order_step_id", "order_step", "id"));
        ti1.addForeignKey(new ForeignKeyInfo("plot_order_acceptance_task_done_fk2", "order_id", "plott_order", "id"));
        schemaEngine.createTable(ti1, true);
    }
}
