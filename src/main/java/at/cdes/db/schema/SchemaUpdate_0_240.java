/*
 * Migrates to 0.240 by adding a nullable INTEGER column mandatory with default "0" to meta_tag. It
 * then sets the column to 1 on rows whose css_class equals one fixed literal.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_240 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.240";
	}

	@Override
	public String getUpdateComment() {
		return "Add a column mandatory to table meta_tag";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		final TableInfo metaTagTableInfo = schemaEngine.fetchTableInfo("meta_tag", null);
		schemaEngine.addColumn(metaTagTableInfo,
				new ColumnInfo("mandatory", Types.INTEGER, 1, null, true, "0"));
		
		// The WHERE clause relies on css_class, which 0.236 added to meta_tag, so this update must
		// run after that one. Rows whose css_class is NULL are left unchanged.
		final String updateSQL = "UPDATE meta_tag SET mandatory = 1 WHERE css_class = 'Dokumentendatum'";
		final PreparedStatement updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);
		try {
			updateStatement.execute();
		} finally {
			updateStatement.close();
		}
	}
}
