/*
 * Creates two tables for per-network-type defaults of document number parts.
 * document_number_part_group_default is keyed to network_type, and rows of
 * document_number_part_default belong to a group through group_id. The group table is created
 * first because the part table's foreign key points at it. Reversing the two createTable calls
 * would leave that key without a target.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.PrimaryKeyInfo;
import org.clazzes.jdbc2xml.schema.TableInfo;

public class SchemaUpdate_0_181 implements SchemaUpdateSnippet {

	protected static final Logger logger = Logger
			.getLogger(SchemaUpdate_0_181.class);

	public String getTargetVersion() {
		return "0.181";
	}

	public String getUpdateComment() {
		return "create table document_number_part_default and document_number_part_group_default";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Create DocumentNumberPartGroupDefault Table
		logger.info("Creating table document_number_part_group_default");

		TableInfo groupDefaultInfo = new TableInfo(
				"document_number_part_group_default");
		groupDefaultInfo.addColumn(new ColumnInfo("id", Types.INTEGER, 20,
				null, false, null));
		groupDefaultInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 80,
				null, true, ""));
		groupDefaultInfo.addColumn(new ColumnInfo("rendererName",
				Types.VARCHAR, 50, null, false, null));
		// Default groups are tied to a network type, via a foreign key to network_type.id, not to
		// a single network.
		groupDefaultInfo.addColumn(new ColumnInfo("network_type_id",
				Types.INTEGER, 20, null, false, null));

		groupDefaultInfo.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		groupDefaultInfo
				.addForeignKey(new ForeignKeyInfo(
						"document_number_part_group_default_fk_1",
						"network_type_id", "network_type", "id"));

		schemaEngine.createTable(groupDefaultInfo, true);

		// Create DocumentNumberPartDefault Table
		logger.info("Creating table document_number_part_default");

		TableInfo partDefaultInfo = new TableInfo(
				"document_number_part_default");
		partDefaultInfo.addColumn(new ColumnInfo("id", Types.INTEGER, 20, null,
				false, null));
		partDefaultInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 20,
				null, false, ""));
		// A one-character column spelled seperator in the schema, so any SQL against this table
		// must use that spelling.
		partDefaultInfo.addColumn(new ColumnInfo("seperator", Types.CHAR, 1,
				null, false, ""));
		partDefaultInfo.addColumn(new ColumnInfo("format", Types.VARCHAR, 20,
				null, true, null));
		// ognl_rule holds up to 1024 characters, the widest column in either table.
		partDefaultInfo.addColumn(new ColumnInfo("ognl_rule", Types.VARCHAR,
				1024, null, false, ""));
		partDefaultInfo.addColumn(new ColumnInfo("position", Types.INTEGER, 2,
				null, false, null));
		partDefaultInfo.addColumn(new ColumnInfo("length", Types.INTEGER, 2,
				null, false, null));
		partDefaultInfo.addColumn(new ColumnInfo("group_id", Types.INTEGER, 20,
				null, false, null));
		// unique_key and format are the only columns of this table passed true in the fifth
		// argument. Every other column passes false.
		partDefaultInfo.addColumn(new ColumnInfo("unique_key", Types.INTEGER, 1,
				null, true, null));

		partDefaultInfo.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		partDefaultInfo
				.addForeignKey(new ForeignKeyInfo(
						"document_number_part_default_fk_1", "group_id",
						"document_number_part_group_default", "id"));

		// Must run after the group table exists, because document_number_part_default_fk_1
		// references document_number_part_group_default.id.
		schemaEngine.createTable(partDefaultInfo, true);
	}
}
