/*
 * Introduces master data sets in two phases. First it creates master_data_set and drops
 * valid_from_date and valid_to_date from sub_project_type, object_type and document_type. It also
 * gives those three tables plus document_number_part_group a master_data_set_id column with a
 * foreign key, then commits. Second, for each network row, it inserts a standard master data set
 * whose id equals the network id and points the type rows of that network at it. The table must
 * exist before the other tables' foreign keys are added, so the order of steps matters.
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

public class SchemaUpdate_0_179 implements SchemaUpdateSnippet {

	protected static final Logger logger = Logger
			.getLogger(SchemaUpdate_0_179.class);

	public String getTargetVersion() {
		return "0.179";
	}

	public String getUpdateComment() {
		return "add table master_data_set and create references to sub_project_type, object_type and document_type";
	}

	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		// Create MasterDataSet Table
		logger.info("Creating table master_data_set");
		// The definition is assembled here, with its primary and foreign keys, and then handed to
		// createTable below.
		TableInfo masterDataSetInfo = new TableInfo("master_data_set");
		masterDataSetInfo.addColumn(new ColumnInfo("id", Types.INTEGER, 20,
				null, false, null));
		masterDataSetInfo.addColumn(new ColumnInfo("name", Types.VARCHAR, 80,
				null, false, ""));
		masterDataSetInfo.addColumn(new ColumnInfo("description",
				Types.VARCHAR, 255, null, true, null));
		// Every master data set belongs to one network. The data phase sets network_id equal to
		// the set's own id.
		masterDataSetInfo.addColumn(new ColumnInfo("network_id", Types.INTEGER,
				20, null, false, null));

		masterDataSetInfo.setPrimaryKey(new PrimaryKeyInfo(null, "id"));
		masterDataSetInfo.addForeignKey(new ForeignKeyInfo(
				"master_data_set_ibfk_1", "network_id", "network", "id"));

		// Created before the reference columns, so their foreign keys to master_data_set.id have a
		// target.
		schemaEngine.createTable(masterDataSetInfo, true);

		// create reference column in sub_project_type
		logger.info("Creating reference column in sub_project_type");
		TableInfo subProjectTypeInfo = schemaEngine.fetchTableInfo(
				"sub_project_type", null);
		// The validity date columns are dropped from the three type tables but not from
		// document_number_part_group.
		schemaEngine.dropColumn(subProjectTypeInfo, "valid_from_date", true);
		schemaEngine.dropColumn(subProjectTypeInfo, "valid_to_date", true);

		schemaEngine.addColumn(subProjectTypeInfo, new ColumnInfo(
				"master_data_set_id", Types.INTEGER, 20, null, true, null));
		schemaEngine.addForeignKey(
				subProjectTypeInfo,
				new ForeignKeyInfo("sub_project_type_ibfk_2",
						"master_data_set_id", "master_data_set", "id"));

		// create reference column in object_type
		logger.info("Creating reference column in object_type");
		TableInfo objectTypeInfo = schemaEngine.fetchTableInfo("object_type",
				null);
		schemaEngine.dropColumn(objectTypeInfo, "valid_from_date", true);
		schemaEngine.dropColumn(objectTypeInfo, "valid_to_date", true);

		schemaEngine.addColumn(objectTypeInfo, new ColumnInfo(
				"master_data_set_id", Types.INTEGER, 20, null, true, null));
		schemaEngine.addForeignKey(objectTypeInfo, new ForeignKeyInfo(
				"object_type_ibfk_2", "master_data_set_id", "master_data_set",
				"id"));

		// create reference column in document_type
		logger.info("Creating reference column in document_type");
		TableInfo documentTypeInfo = schemaEngine.fetchTableInfo(
				"document_type", null);
		schemaEngine.dropColumn(documentTypeInfo, "valid_from_date", true);
		schemaEngine.dropColumn(documentTypeInfo, "valid_to_date", true);

		schemaEngine.addColumn(documentTypeInfo, new ColumnInfo(
				"master_data_set_id", Types.INTEGER, 20, null, true, null));
		schemaEngine.addForeignKey(documentTypeInfo, new ForeignKeyInfo(
				"document_type_ibfk_3", "master_data_set_id",
				"master_data_set", "id"));

		// create reference column in document_number_part_group
		logger.info("Creating reference column in document_number_part_group");
		TableInfo documentNumberPartGroupInfo = schemaEngine.fetchTableInfo(
				"document_number_part_group", null);
		schemaEngine
				.addColumn(documentNumberPartGroupInfo, new ColumnInfo(
						"master_data_set_id", Types.INTEGER, 20, null, true,
						null));
		schemaEngine.addForeignKey(documentNumberPartGroupInfo,
				new ForeignKeyInfo("document_number_part_group_ibfk_2",
						"master_data_set_id", "master_data_set", "id"));

		// commit now
		logger.info("Commit");
		// The structural changes are committed before the data phase, so the inserts and updates
		// below run against the finished schema.
		schemaEngine.commit();

		// get all networks
		Statement select = schemaEngine.getConnection().createStatement();
		ResultSet networkRs = select.executeQuery("select id from network");
		// The insert names no columns, so it relies on the column order defined above: id, name,
		// description, network_id.
		PreparedStatement insertStandardMasterDataSets = schemaEngine
				.getConnection().prepareStatement(
						"insert into master_data_set values (?,?,?,?)");

		try {
		while (networkRs.next()) {
			int networkId = networkRs.getInt("id");

			logger.info("Creating MasterDataSet with id=[" + networkId + "]");

			// create new master data set entry
			insertStandardMasterDataSets.setInt(1, networkId);
			insertStandardMasterDataSets.setString(2, "Standard-Stammdatensatz");
			insertStandardMasterDataSets.setString(3, "");
			// Id and network_id are both the network id. For network 5 this inserts (5,
			// Standard-Stammdatensatz, empty description, 5), giving one set per network.
			insertStandardMasterDataSets.setInt(4, networkId);
			insertStandardMasterDataSets.executeUpdate();

			// update all references of each network in sub_project_type
			logger.info("updating references in sub_project_type");
			Statement statementSPT = schemaEngine.getConnection()
					.createStatement();
			// For network 5, this sets master_data_set_id to 5 on each sub_project_type row with
			// network_id 5. Rows whose network_id matches no network row are not touched.
			String sqlStatementSPT = "UPDATE sub_project_type set master_data_set_id="
					+ networkId + " where network_id=" + networkId;

			statementSPT.execute(sqlStatementSPT);
			statementSPT.close();

			// update all references of each network in object_type
			logger.info("updating references in object_type");
			Statement statementOT = schemaEngine.getConnection()
					.createStatement();
			String sqlStatementOT = "UPDATE object_type set master_data_set_id="
					+ networkId + " where network_id=" + networkId;

			statementOT.execute(sqlStatementOT);
			statementOT.close();

			// update all references of each network in document_type
			logger.info("updating references in document_type");
			Statement statementDT = schemaEngine.getConnection()
					.createStatement();
			String sqlStatementDT = "UPDATE document_type set master_data_set_id="
					+ networkId + " where network_id=" + networkId;

			statementDT.execute(sqlStatementDT);
			statementDT.close();

			// update all references of each network in
			// document_number_part_group
			logger.info("updating references in document_number_part_group");
			Statement statementDNPG = schemaEngine.getConnection()
					.createStatement();
			// Same mapping for document_number_part_group, which still has its network_id column
			// because nothing above drops it.
			statementDNPG
					.execute("UPDATE document_number_part_group set master_data_set_id="
							+ networkId + " where network_id=" + networkId);
			statementDNPG.close();
		}
		} finally {
			// Closed in finally so the prepared insert is released even when a statement inside
			// the loop throws.
			insertStandardMasterDataSets.close();
		}
		networkRs.close();
		select.close();
	}
}
