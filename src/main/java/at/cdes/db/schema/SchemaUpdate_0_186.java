/*
 * Creates the support_contact table. It has an integer id as primary key, a title with an
 * empty-string default, an email address of up to 50 characters and a description text of up to
 * 1024.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_186 implements SchemaUpdateSnippet {

	protected static final Logger logger = Logger.getLogger(SchemaUpdate_0_186.class);

	public String getTargetVersion() {
		return "0.186";
	}

	public String getUpdateComment() {
		return "add table support_contact";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		logger.info("Creating table support_contact");

		TableInfo supportContactInfo = new TableInfo("support_contact");
		supportContactInfo.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null, false, null));
		supportContactInfo.addColumn(new ColumnInfo("title", Types.VARCHAR, 80, null, true, ""));
		supportContactInfo.addColumn(new ColumnInfo("email_address", Types.VARCHAR, 50, null, false, null));
		// descr_text and email_address pass false in the fifth argument, unlike title. Only title
		// carries a default.
		supportContactInfo.addColumn(new ColumnInfo("descr_text", Types.VARCHAR, 1024, null, false, null));

		supportContactInfo.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		// The primary key is set on the definition before this call, so the table is created with
		// its key in one step.
		schemaEngine.createTable(supportContactInfo, true);
	}
}
