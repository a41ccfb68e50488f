/*
 * Schema step to version 0.202, adding one flag-like integer column, evaluate_mail_receivers, to
 * plott_order_item_template.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;

public class SchemaUpdate_0_202 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.202";
	}

	public String getUpdateComment() {
		return "add column 'evaluate_mail_receivers' to table 'plott_order_item_template'";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// The column is declared width 1 and non-nullable with default 0, so existing template
		// rows read as 0 after the update.
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("plott_order_item_template", null), new ColumnInfo("evaluate_mail_receivers", Types.INTEGER, 1, null, false, "0"));
	}

}
