/*
 * Schema step to version 0.254. It adds a nullable VARCHAR(255) sharepoint_link column to
 * planning_notification and, for rows of type 1, copies path into it and then sets path to NULL.
 * The three steps must run in this order: the copy needs the new column, and clearing path before
 * the copy would lose the value.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_254 implements SchemaUpdateSnippet {

	@Override
	public String getTargetVersion() {
		return "0.254";
	}

	@Override
	public String getUpdateComment() {
		return "Add new field planning_notification.sharepoint_link; migrate existing data";
	}

   @Override 
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {

      TableInfo searchTableInfo = schemaEngine.fetchTableInfo("planning_notification", null); //$NON-NLS-1$
		ColumnInfo newColumn = new ColumnInfo("sharepoint_link", Types.VARCHAR, 255, null, true, null); //$NON-NLS-1$		
		schemaEngine.addColumn(searchTableInfo, newColumn);

		String initSQL = "UPDATE planning_notification SET sharepoint_link = path WHERE type = 1";
		// Both statements run on the engine's own connection, and try-with-resources closes each
		// one even when execute throws.
		try (PreparedStatement initStatement = schemaEngine.getConnection().prepareStatement(initSQL)) {
			initStatement.execute();
		}

	   String cleanSQL = "UPDATE planning_notification SET path = NULL WHERE type = 1";
	   try (PreparedStatement cleanStatement = schemaEngine.getConnection().prepareStatement(cleanSQL)) {
	      cleanStatement.execute();
	   }

	}
}
