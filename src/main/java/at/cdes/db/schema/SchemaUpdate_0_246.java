/*
 * Converts saved document-list searches into a JSON document stored in search.content. One query
 * reads every review_cycle_status_search row whose base search has page_name DocumentList, joined
 * with the active main project participant if there is one. Each row becomes a JsonObject, is
 * serialized with Gson and is queued as a batched UPDATE of search.content keyed by search id. The
 * batch runs once after the loop, and nested finally blocks close the result set and both
 * statements.
 */
package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.util.sql.helper.JDBCHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaUpdate_0_246 implements SchemaUpdateSnippet {

	private static final Logger log = LoggerFactory.getLogger(SchemaUpdate_0_246.class);
	
	@Override
	public String getTargetVersion() {
		return "0.246";
	}

	@Override
	public String getUpdateComment() {
		return "Transform ReviewCycleStatusSearch entries with Search.pageName DocumentList as json, store them in Search.content";
	}

	@Override
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		
		// The LEFT JOIN keeps searches that have no matching participant, giving them a null
		// organisation_person_id. The column order here fixes the positional indexes read below,
		// so adding or moving a selected column means moving the matching read.
		String querySQL = 
				"SELECT s.search_id, "
				+ "s.review_cycle_id, "
				+ "s.review_cycle_cell_id, "
				+ "s.review_cycle_node_id, "
				+ "s.days_of_delay, "
				+ "s.document_status, "
				+ "s.document_version_name, "
				+ "s.object_id, "
				+ "s.document_content, "
				+ "s.review_cycle_cell_id2, "
				+ "s.review_cycle_node_id2, "
				+ "s.sizePerPage, "
				+ "s.uploadedFrom, "
				+ "s.uploadedTo, "
				+ "s.documentType, "
				+ "s.projectParticipation, "
				+ "s.with_inactive_objects, "
				+ "p.organisation_person_id "
				+ "FROM ((        "
				+ "review_cycle_status_search s "
				+ "JOIN search base_search           "
				+ "ON     s.search_id = base_search.id"
				+ ") "
				+ "LEFT JOIN project_participant p        ON     p.participation_id = s.projectParticipation AND p.inactive_flag = 0 AND p.main_participant_flag = 1"
				+ ") "
				+ "WHERE base_search.page_name = ? ";
	
		PreparedStatement queryStatement = schemaEngine.getConnection().prepareStatement(querySQL);
		PreparedStatement updateStatement = null;
		ResultSet resultSet = null;
		try {
		queryStatement.setString(1, "DocumentList");
		
		String updateSQL = "UPDATE search set content = ? WHERE id = ?";
		updateStatement = schemaEngine.getConnection().prepareStatement(updateSQL);
		
		// serializeNulls keeps properties whose value is null in the output, for example
		// "releasedFrom":null, instead of dropping them.
		Gson gson = new GsonBuilder().serializeNulls().create();
		resultSet = queryStatement.executeQuery();
		while (resultSet.next()) {
			// Every column is read in SELECT order through currIndex, including the ones not
			// copied, so each later read lands on its own column; dropping a discarded read would
			// shift all following values by one.
			int currIndex = 1;
			Integer searchId =	JDBCHelper.getInt(resultSet, currIndex++);
			// review_cycle_id is not transferred
			JDBCHelper.getInt(resultSet, currIndex++);
			Integer reviewCycleCellId =		JDBCHelper.getInt(resultSet, currIndex++);
			Integer reviewCycleNodeId =		JDBCHelper.getInt(resultSet, currIndex++);
			Integer daysOfDelay =			JDBCHelper.getInt(resultSet, currIndex++);
			Integer documentStatus =		JDBCHelper.getInt(resultSet, currIndex++);
			String documentVersionName = resultSet.getString(currIndex++);
			Integer objectId = 				JDBCHelper.getInt(resultSet, currIndex++);
			String documentContent = 		resultSet.getString(currIndex++);
			
			// review_cycle_cell_id2, review_cycle_node_id2 and sizePerPage are not transferred
			JDBCHelper.getInt(resultSet, currIndex++);
			JDBCHelper.getInt(resultSet, currIndex++);
			JDBCHelper.getInt(resultSet, currIndex++);
			
			Double uploadedFrom = JDBCHelper.getUtcSeconds(resultSet, currIndex++);
			Double uploadedTo = JDBCHelper.getUtcSeconds(resultSet, currIndex++);
			
			Integer documentType =			JDBCHelper.getInt(resultSet, currIndex++);
			// projectParticipation is not transferred
			JDBCHelper.getInt(resultSet, currIndex++);
			Boolean withInactiveObjects =	JDBCHelper.getBoolean(resultSet, currIndex++);
			// This comes from the left-joined project_participant and is null when the search has
			// no active main participant for its projectParticipation.
			Integer organisationPersonId = JDBCHelper.getInt(resultSet, currIndex++);
			
			log.info("Transforming search with id [" + searchId + "] and objectId [" + objectId + "]");
			
			JsonObject contentJsonObject = new JsonObject();
			// Properties with no source column (organisationPersonId, subProjectId, the released
			// range and plannerName) are set to null explicitly, while the participant's id goes
			// to plannerOrgPersonId.
			contentJsonObject.addProperty("organisationPersonId", (String) null);
			contentJsonObject.addProperty("subProjectId", (String) null);
			contentJsonObject.addProperty("status", documentStatus);
			contentJsonObject.addProperty("delayOption", daysOfDelay);
			contentJsonObject.addProperty("documentTypeId", documentType);
			contentJsonObject.addProperty("objectId", objectId);
			contentJsonObject.addProperty("uploadedFrom", uploadedFrom);
			contentJsonObject.addProperty("uploadedTo", uploadedTo);
			contentJsonObject.addProperty("releasedFrom", (Double) null);
			contentJsonObject.addProperty("releasedTo", (Double) null);
			contentJsonObject.addProperty("name", documentVersionName);
			contentJsonObject.addProperty("content", documentContent);
			contentJsonObject.addProperty("showDeleted", withInactiveObjects);
			contentJsonObject.addProperty("plannerOrgPersonId", organisationPersonId);
			contentJsonObject.addProperty("plannerName", (String) null);
			contentJsonObject.add("reviewCycleIds", new JsonArray());
			
			// The single cell and node ids become one-element arrays, or empty arrays when null;
			// for example, cell id 5 and a null node id give reviewCycleCellIds [5] and
			// reviewCycleNodeIds [].
			JsonArray reviewCycleCellIdArray = new JsonArray();
			if(reviewCycleCellId != null) {
				reviewCycleCellIdArray.add(new JsonPrimitive(reviewCycleCellId));
			}
			contentJsonObject.add("reviewCycleCellIds", reviewCycleCellIdArray);
			
			JsonArray reviewCycleNodeIdArray = new JsonArray();
			if(reviewCycleNodeId != null) {
				reviewCycleNodeIdArray.add(new JsonPrimitive(reviewCycleNodeId));
			}
			contentJsonObject.add("reviewCycleNodeIds", reviewCycleNodeIdArray);
			
			// now contentJsonObject is filled, convert to json
			String content = gson.toJson(contentJsonObject);
			
			log.info("Registering update for search [" + searchId + "] and content [" + content + "]");
			
			// currIndex is reset so the content binds to the SET placeholder and the search id to
			// the WHERE id placeholder.
			currIndex = 1;
			updateStatement.setString(currIndex++, content);
			JDBCHelper.setInt(updateStatement, currIndex++, searchId);
			updateStatement.addBatch();
		}
		
		// If the left join yields more than one participant for a search, that search gets one
		// queued update per row, and the updates run in order.
		updateStatement.executeBatch();
		} finally {
			// Each close sits in its own finally, so a failure closing the result set or the
			// update statement still closes the query statement. updateStatement and resultSet may
			// be null if an earlier step threw.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} finally {
				try {
					if (updateStatement != null) {
						updateStatement.close();
					}
				} finally {
					queryStatement.close();
				}
			}
		}
		
	}

}
