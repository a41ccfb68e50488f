/*
 * Schema step to version 0.146: fetches the definition of table review_cycle_cell and drops its
 * isStartCell column, so any data held in that column is gone afterwards.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_146 implements SchemaUpdateSnippet {

	public String getTargetVersion() {
		return "0.146";
	}

	public String getUpdateComment() {
		return "Drop unused column isStartCell in review_cycle_cell.";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// The column is dropped from whatever table this fetched TableInfo describes.
		TableInfo ti = schemaEngine.fetchTableInfo("review_cycle_cell", null);
		schemaEngine.dropColumn(ti, "isStartCell", false);
	}

}
