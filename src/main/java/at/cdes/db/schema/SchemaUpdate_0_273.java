/*
 * Brings the schema to 0.273. It adds a TINYINT column part to document and document_release, and
 * a TIMESTAMP column info_message_read to person_variables. It then redefines existing columns in
 * three more tables through changeColumn. Each table's info is fetched right before that table is
 * altered. Each changeColumn call passes the column's current name along with its full new
 * definition.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_273 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.273";
	}

	public String getUpdateComment() {
		return "Add several new columns to document, document_release and person_variables.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
        TableInfo document = schemaEngine.fetchTableInfo("document", null);
        schemaEngine.addColumn(document, new ColumnInfo("part", Types.TINYINT, 1, null, true, null, false));
        
        TableInfo document_release = schemaEngine.fetchTableInfo("document_release", null);
        schemaEngine.addColumn(document_release, new ColumnInfo("part", Types.TINYINT, 1, null, true, null, false));
        
        TableInfo person_variables = schemaEngine.fetchTableInfo("person_variables", null);
        schemaEngine.addColumn(person_variables, new ColumnInfo("info_message_read", Types.TIMESTAMP, null, null, true, null, false));
        
        TableInfo review_cycle_cell_connection = schemaEngine.fetchTableInfo("review_cycle_cell_connection", null);
        // parta_rule and partb_rule get the same VARCHAR(200) definition here and in
        // review_cycle_entry_condition below, so the rule columns of both tables stay alike.
        schemaEngine.changeColumn(review_cycle_cell_connection, "parta_rule", new ColumnInfo("parta_rule", Types.VARCHAR, 200, null, true, null));
        schemaEngine.changeColumn(review_cycle_cell_connection, "partb_rule", new ColumnInfo("partb_rule", Types.VARCHAR, 200, null, true, null));

        TableInfo review_cycle_entry_condition = schemaEngine.fetchTableInfo("review_cycle_entry_condition", null);
        schemaEngine.changeColumn(review_cycle_entry_condition, "parta_rule", new ColumnInfo("parta_rule", Types.VARCHAR, 200, null, true, null));
        schemaEngine.changeColumn(review_cycle_entry_condition, "partb_rule", new ColumnInfo("partb_rule", Types.VARCHAR, 200, null, true, null));

        TableInfo project = schemaEngine.fetchTableInfo("project", null);
        // project.code is limited to 16 characters. Unlike the rule columns above, which pass
        // true, it passes false as the fifth argument.
        schemaEngine.changeColumn(project, "code", new ColumnInfo("code", Types.VARCHAR, 16, null, false, null));
	}
}
