/*
 * Brings the schema to version 0.231 in one performUpdate call that runs its steps in a fixed
 * order on the engine's connection. It first redefines label-related columns, then adds
 * label_text_field.review_cycle_id with its foreign key to review_cycle.id. Next it copies each
 * label's review cycle onto the text fields reached through label_content. Last, it points
 * document versions involved in an unchanged as-built pairing at the label content of the version
 * they reference. The population queries rely on the added column existing, so the schema steps
 * must stay first.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ForeignKeyInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.util.sql.helper.JDBCHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_231 implements SchemaUpdateSnippet {

	private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_231.class);


	
	/**
	 * Version string this snippet reports as the schema level it produces.
	 */
	@Override
	public String getTargetVersion() {
		return "0.231";
	}

	@Override
	public String getUpdateComment() {
		return "Add review_cycle_id to label_text_field, make some changes concerning labels";
	}

	@Override
	public void performUpdate(final ISchemaEngine schemaEngine) throws SQLException {
		// The product name is read only to choose a cursor type and whether rows can be counted
		// for the as-built step.
		String databaseProductName = schemaEngine.getConnection().getMetaData().getDatabaseProductName();
		log.info("databaseProductName = [" + databaseProductName + "]");
		// Plain substring match, so any product name containing "SQL Server" takes the
		// forward-only path.
		Boolean isSQLServer = databaseProductName.contains("SQL Server");

		// Schema changes

		schemaEngine.changeColumn(schemaEngine.fetchTableInfo("label", null), "review_cycle_id", new ColumnInfo("review_cycle_id", Types.INTEGER, 20, null, true, null));
		// Both file name columns are redefined as LONGVARCHAR with no length given.
		schemaEngine.changeColumn(schemaEngine.fetchTableInfo("label_content", null), "orig_filename", new ColumnInfo("orig_filename", Types.LONGVARCHAR, null, null, true, null));
		schemaEngine.changeColumn(schemaEngine.fetchTableInfo("label_content", null), "filename", new ColumnInfo("filename", Types.LONGVARCHAR, null, null, true, null));
		
		schemaEngine.changeColumn(schemaEngine.fetchTableInfo("label_signature_text_field", null), "review_cycle_node_id", new ColumnInfo("review_cycle_node_id", Types.INTEGER, 20, null, true, null));
		
		
		
		
		// Add review_cycle_id to label_text_field
		schemaEngine.addColumn(schemaEngine.fetchTableInfo("label_text_field", null), new ColumnInfo("review_cycle_id", Types.INTEGER, 20, null, true, null));
		// Added after the column it constrains, since the key needs review_cycle_id to exist in
		// label_text_field.
		schemaEngine.addForeignKey(schemaEngine.fetchTableInfo("label_text_field", null), new ForeignKeyInfo("label_text_field_ibfk_1", "review_cycle_id", "review_cycle", "id"));
		
		
		
		
		
		// Populate review_cycle_id in label_text_field
		
		String certificateSQL =  
				"SELECT label.review_cycle_id, label_text_field.id "
				+ "FROM     ((label JOIN label_content "
				+ "     ON label_content.label_id = label.id) "
				+ "JOIN label_text_field "
				+ "  ON label_text_field.label_id = label_content.id) "
 		        + "";
		// label_text_field.label_id holds a label_content id, not a label id, so the join must
		// pass through label_content to reach label.review_cycle_id; the two selected columns are
		// read back by position in this order.
		PreparedStatement certificateSelect = schemaEngine.getConnection().prepareStatement(certificateSQL);
		
		String updateSQL = "UPDATE label_text_field SET review_cycle_id = ? WHERE id = ?" ;
		// Prepared once and re-bound for every matching row, then run as a single batch.
		PreparedStatement updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);		
	
		ResultSet certificateResultSet = certificateSelect.executeQuery();
		while (certificateResultSet.next()) {
	     	// Column positions follow the SELECT list: 1 is the label's review_cycle_id, 2 is the
	     	// text field id.
	     	int currIndex = 1;
			
			Long review_cycle_id = JDBCHelper.getLong(certificateResultSet, currIndex++);
			
			Long label_text_field_id = JDBCHelper.getLong(certificateResultSet, currIndex++);
			
			// Labels without a review cycle add nothing to the batch, so their text fields keep
			// null in the new column. Example: a label with review_cycle_id 7 whose content has
			// text fields 11 and 12 queues two updates, each setting 7.
			if(review_cycle_id != null) {			
				
				// Reset because statement parameter positions start again at 1, independent of the
				// result-set columns just read.
				currIndex = 1;
				
				// label_text_field.review_cycle_id
				JDBCHelper.setLong(updateStatement, currIndex++, review_cycle_id);
				//label_text_field_id
				JDBCHelper.setLong(updateStatement, currIndex++, label_text_field_id);
				
				if (log.isInfoEnabled())
					log.info("Populating label_text_field.review_cycle_id: For label_text_field = [" + label_text_field_id + "], setting review_cycle_id = [" 
							+ review_cycle_id + "]");
				
				updateStatement.addBatch();			
			}
		}
		// All queued updates are sent together after the whole result set has been read; when no
		// row qualified the batch is simply empty.
		updateStatement.executeBatch();
		certificateResultSet.close();
		certificateSelect.close();
		updateStatement.close();
		
		
		
		
		// Matching as_built_reference 
		
		String asBuiltReferenceSQL =  
				"SELECT document_version.id, "
				+ "document_version.name, "
				+ "document_version.as_built_reference, "
				+ "document_version.label_id, "
				+ "label_content_ref.id label_content_ref_id, "
				+ "project.code, "
				+ "project.name, "
				+ "sub_project.code, "
				+ "sub_project.name, "
				+ "network.name "
				+ "FROM document_version JOIN document on (document_version.document_id = document.id) "
				+ "JOIN document_list on (document.document_list_id = document_list.id) "
				+ "JOIN sub_project on (document_list.sub_project_id = sub_project.id) "
				+ "JOIN project on (sub_project.project_id = project.id) "
				+ "JOIN network on (project.network_id = network.id) "
				+ "JOIN label_content on (document_version.label_id = label_content.id) "
				+ "LEFT JOIN document_version as document_version_ref on (document_version.as_built_reference = document_version_ref.id)  "
				+ "LEFT JOIN label_content as label_content_ref on (document_version_ref.label_id = label_content_ref.id) "
				+ "WHERE (label_content.is_as_built_unchanged_destination = 1 or label_content_ref.is_as_built_unchanged_destination = 1) "
				+ "and document_version.as_built_reference IS NOT NULL;"
		        + "";
		// A scroll-insensitive cursor lets the code jump to the last row to count results; on SQL
		// Server a forward-only cursor is requested instead and the count is skipped.
		PreparedStatement asBuiltReferenceSelect = schemaEngine.getConnection().prepareStatement(asBuiltReferenceSQL,
				isSQLServer ? ResultSet.TYPE_FORWARD_ONLY : ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		String asBuiltReferenceUpdateSQL = "UPDATE document_version SET label_id = ? WHERE id = ?";
		PreparedStatement asBuiltReferenceUpdateStatement = schemaEngine.getConnection().prepareStatement(asBuiltReferenceUpdateSQL);
		
		ResultSet asBuiltReferenceResultSet = asBuiltReferenceSelect.executeQuery();
		
		// Remains 0 on SQL Server, where the log line prints "?" in place of a count.
		int rowCount = 0;
		if (!isSQLServer) {
			// last() followed by getRow() yields the number of rows, and beforeFirst() rewinds so
			// the loop below still sees the first row.
			asBuiltReferenceResultSet.last();
			rowCount = asBuiltReferenceResultSet.getRow();
			asBuiltReferenceResultSet.beforeFirst();
		}
		
		if (log.isInfoEnabled())
			log.info("Going to UPDATE document_version with " + (!isSQLServer ? rowCount : "?")
					+ " found datasets changing document_version's label_id to as_built_reference's label_id");
		
		// Each row is a document version with an as_built_reference where either its own label
		// content or the referenced version's label content has is_as_built_unchanged_destination
		// = 1.
		while (asBuiltReferenceResultSet.next()) {
		     	int currIndex = 1;
				
				// Values are read in SELECT-list order; project, sub_project and network fields
				// serve only the log line.
				Long document_version_id = JDBCHelper.getLong(asBuiltReferenceResultSet, currIndex++);
				String document_version_name = asBuiltReferenceResultSet.getString(currIndex++);
				Long document_version_as_built_reference = JDBCHelper.getLong(asBuiltReferenceResultSet, currIndex++);
				Long document_version_label_id = JDBCHelper.getLong(asBuiltReferenceResultSet, currIndex++);
				Long label_content_ref_id = JDBCHelper.getLong(asBuiltReferenceResultSet, currIndex++);
				String project_code = asBuiltReferenceResultSet.getString(currIndex++);
				String project_name = asBuiltReferenceResultSet.getString(currIndex++);
				String sub_project_code = asBuiltReferenceResultSet.getString(currIndex++);
				String sub_project_name = asBuiltReferenceResultSet.getString(currIndex++);
				String network_name = asBuiltReferenceResultSet.getString(currIndex++);
				
				// label_content_ref_id comes from a LEFT JOIN and can be null when only the
				// version's own label is flagged and the referenced version has no label; such rows keep their label.
				if (label_content_ref_id == null)
					continue;
				// Parameter 1 is the referenced version's label content id, parameter 2 selects
				// the version row being changed. Example: version 40 referencing version 39, whose
				// label content is 5, gets label_id 5.
				JDBCHelper.setLong(asBuiltReferenceUpdateStatement, 1, label_content_ref_id);
				JDBCHelper.setLong(asBuiltReferenceUpdateStatement, 2, document_version_id);

				if (log.isInfoEnabled())
					log.info("UPDATE document_version for document_version_id = [" + document_version_id + "]"
							+ ", document_version_name = [" + document_version_name + "]"
								+ ", referencing = [" + document_version_as_built_reference + "]"
								+ ", changing from label_id = [" + document_version_label_id + "] to label_content_ref_id = [" + label_content_ref_id	+ ","	
							+ " project = [" + project_code + " " + project_name + "]"
							+ ", sub_project = [" + sub_project_code + " " + sub_project_name + "], network = [" + network_name + "]");

				asBuiltReferenceUpdateStatement.addBatch();
				
				
		}
		// Runs every queued label_id change at once after the loop has finished reading.
		asBuiltReferenceUpdateStatement.executeBatch();
		asBuiltReferenceResultSet.close();
		asBuiltReferenceSelect.close();
		asBuiltReferenceUpdateStatement.close();




	}




}
