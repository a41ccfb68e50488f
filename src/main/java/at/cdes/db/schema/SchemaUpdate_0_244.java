/*
 * Creates the job table in one step: performUpdate describes its columns, primary key job_pk and
 * two foreign keys in a TableInfo and hands it to createTable. Besides the shared id, create_trx,
 * mut_trx and mut_ts columns, a job row carries a type, a start strategy, a state, a uuid, start
 * and end timestamps, a size and three long text columns. SchemaUpdate_0_248 later adds project_id
 * to this table.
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

public class SchemaUpdate_0_244 implements SchemaUpdateSnippet {
	@Override
	public String getTargetVersion() {
		return "0.244";
	}

	@Override
	public String getUpdateComment() {
		return "Introduce new table job";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Despite its name, siteTypeTableInfo describes the job table here.
		TableInfo siteTypeTableInfo = new TableInfo("job");
		siteTypeTableInfo.addColumn(new ColumnInfo("id", Types.BIGINT, 20, null, false, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("create_trx", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("mut_trx", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("mut_ts", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("type", Types.INTEGER, 10, null, false, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("organisation_person_id", Types.INTEGER, 10, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER, 10, null, true, null));
		// parameters, result and log are LONGNVARCHAR columns passed width 0 instead of a length.
		siteTypeTableInfo.addColumn(new ColumnInfo("parameters", Types.LONGNVARCHAR, 0, null, true, null));
		// Apart from id, type and start_strategy are the only columns built with false as the
		// fifth argument.
		siteTypeTableInfo.addColumn(new ColumnInfo("start_strategy", Types.INTEGER, 10, null, false, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("state", Types.INTEGER, 10, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("uuid", Types.VARCHAR, 40, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("start_timestamp", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("end_timestamp", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("size", Types.BIGINT, 20, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("result", Types.LONGNVARCHAR, 0, null, true, null));
		siteTypeTableInfo.addColumn(new ColumnInfo("log", Types.LONGNVARCHAR, 0, null, true, null));
		
		siteTypeTableInfo.setPrimaryKey(new PrimaryKeyInfo("job_pk", "id"));
		// organisation_person and network must exist before this runs. network_id uses INTEGER 10,
		// the same as site_type.network_id in SchemaUpdate_0_242.
		siteTypeTableInfo.addForeignKey(new ForeignKeyInfo("job_fk_organisation_person", "organisation_person_id", "organisation_person", "id"));
		siteTypeTableInfo.addForeignKey(new ForeignKeyInfo("job_fk_network", "network_id", "network", "id"));
		
		schemaEngine.createTable(siteTypeTableInfo, true);
	}
}
