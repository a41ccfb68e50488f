/*
 * Schema step for version 0.190 that creates action_rule_default, replaces
 * role_default_action_rule with a new two-column link table, and then fills action_rule_default
 * from existing data. The creation, the drop and the recreation are each committed before the next
 * starts. The data copy then walks every row of action, looks at that action's action_rule rows
 * that have a network_id, and inserts at most one default row per action.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_190 implements SchemaUpdateSnippet {

    protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_190.class);

    @Override
    public String getTargetVersion() {
        return "0.190";
    }

    @Override
    public String getUpdateComment() {
        return "create table action_rule_default; drop and recreate table role_default_action_rule;";
    }

    @Override
    public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {

        logger.info("creating table action_rule_default");
        final TableInfo ti = new TableInfo("action_rule_default");
        ti.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("action_id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("destination_context_id", Types.INTEGER, 20, null, false, null));
        ti.addColumn(new ColumnInfo("check_member", Types.INTEGER, 1, null, false, null));
        ti.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
        ti.addForeignKey(new ForeignKeyInfo("action_rule_default_action_fk", "action_id", "action", "id"));

        // action_rule_default must exist before role_default_action_rule is recreated, because the
        // new table's second foreign key points at it.
        schemaEngine.createTable(ti, true);
        logger.info("committing");
        schemaEngine.commit();

        logger.info("dropping table role_default_action_rule");
        // Dropping removes the old table with all its rows, and the recreation below reuses the
        // same name, so the drop has to come first.
        schemaEngine.dropTable(schemaEngine.fetchTableInfo("role_default_action_rule", null), false);
        logger.info("committing");
        schemaEngine.commit();

        logger.info("creating table role_default_action_rule");
        // The recreated table has no primary key, only the two foreign keys below.
        final TableInfo ti2 = new TableInfo("role_default_action_rule");
        ti2.addColumn(new ColumnInfo("role_default_id", Types.INTEGER, 20, null, false, null));
        ti2.addColumn(new ColumnInfo("action_rule_default_id", Types.INTEGER, 20, null, false, null));
        ti2.addForeignKey(new ForeignKeyInfo("role_default_action_rule_role_default_fk", "role_default_id", "cdes_role_default", "id"));
        ti2.addForeignKey(new ForeignKeyInfo("role_default_action_rule_action_rule_default_fk", "action_rule_default_id", "action_rule_default", "id"));
        schemaEngine.createTable(ti2, true);
        logger.info("committing");
        schemaEngine.commit();

        logger.info("creating an action_rule_default entry for each action");
        final Statement select = schemaEngine.getConnection().createStatement();
        final ResultSet rs = select.executeQuery("select id from action");
        while (rs.next()) {
            final Integer actionId = rs.getInt("id");
            // A new prepared statement is built for each action, and only rules whose network_id
            // is not null are read.
            final PreparedStatement subSelect = schemaEngine.getConnection().prepareStatement("select destination_context_id, check_member from action_rule where action_id=? and network_id is not null");
            subSelect.setInt(1, actionId);
            final ResultSet subSet = subSelect.executeQuery();
            int context = 20;
            int checkMember = 1;
            boolean foundRule = false;
            while (subSet.next()) {
                context = subSet.getInt("destination_context_id");
                checkMember = subSet.getInt("check_member");
                logger.info("found a network's action_rule with destination_context_id=[" + context + "] and check_member=[" + checkMember + "]");
                foundRule = true;
                // Rows with context 1 do not stop the scan, so the loop ends on the first other
                // context or on the last row read. For example, rows with contexts 1 then 5 yield
                // context 5 with that row's check_member, while rows with contexts 3 then 1 stop
                // at 3.
                if (context != 1) { // pick the first action_rule whose context is not 1
                    break;
                }
            }
            if (!foundRule) {
                logger.info("could not find a network's action_rule with action_id=[" + actionId + "]");
            }
            // The insert runs only when the chosen context is neither 1 nor 20, so an action with
            // no rules, or with only context-1 rules, gets no default row.
            if ((context != 1) && (context != 20)) { // 20 is the initial default context
                final PreparedStatement insert = schemaEngine.getConnection().prepareStatement("insert into action_rule_default values (?,?,?,?)");
                // The action id serves as both the new row's id and its action_id, and the values
                // are positional in the column order id, action_id, destination_context_id,
                // check_member.
                insert.setInt(1, actionId);
                insert.setInt(2, actionId);
                insert.setInt(3, context);
                insert.setInt(4, checkMember);
                insert.executeUpdate();
                insert.close();
                logger.info("inserted action_rule_default with id=[" + actionId + "]");
            }
            subSet.close();
            subSelect.close();

        }
        rs.close();
        select.close();
    }
}
