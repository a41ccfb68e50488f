package at.cdes.db.schema;

import at.cdes.db.SchemaUpdateSnippet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.clazzes.jdbc2xml.schema.ColumnInfo;
import org.clazzes.jdbc2xml.schema.ISchemaEngine;
import org.clazzes.jdbc2xml.schema.TableInfo;
import org.clazzes.util.lang.Pair;

/**
 * Runs two passes. The first resets signature times stored at midnight to the date written in the
 * signature content. The second adds document_version.review_cycle_instance_release_id and fills
 * it.
 */
public class SchemaUpdate_0_xxxFUTURE implements SchemaUpdateSnippet {

	protected final static Logger logger = Logger.getLogger(SchemaUpdate_0_xxxFUTURE.class);
	
	/**
	 * add column review_cycle_instance_release_id to table document_version
	 * and fill column entries of existing rows to refer to
	 * review_cycle_instance_released.
	 * 
	 * dv must be refered to a released RCI: if dv is uploaded before some
	 * object's first release date, the object can't be found in the released
	 * review cycle => undetermined!!!!
	 */
	public String getTargetVersion() {
		return "0.188";
	}

	public String getUpdateComment() {
		return "add column review_cycle_instance_released_id to table document_version and update existing entries";
	}

	/**
	 * Corrects signature dates, then adds column review_cycle_instance_release_id
	 * to document_version and fills it for existing entries.
	 * If an error occures details are logged at error level.
	 */
	public void performUpdate(ISchemaEngine schemaEngine) throws SQLException {
		
		// lastSigId is the paging cursor: each batch of 100 starts after the highest id already
		// seen.
		int lastSigId = 0;
		int sigcount = 0;
		logger.info("##################  start update on table SIGNATURE  ####################");
		
		while(true) { // this loop continues until no more entries are left to update
			// first update corrects signature dates which are set to midnight
			Statement selectSig = schemaEngine.getConnection().createStatement();
			ResultSet sigRs = null;
			try {
			// Only times in years 2000 to 2099 at exactly 00:00:00 match. The id is concatenated
			// as an int.
			sigRs = selectSig.executeQuery
			("select id, content from signature where id>"+lastSigId+" " +
					"and time like '20__-__-__ 00:00:00' order by id " +
			"LIMIT 100"); // fetch 100 sig entries
			
			// first() detects an empty batch and beforeFirst() rewinds, so next() still sees the
			// first row. Both calls need a scrollable result set.
			if (sigRs.first()) {
				sigRs.beforeFirst();
				logger.info("fetched SIGNATURE currently 100 from id=["+lastSigId+"] - already fetched " + sigcount);
			}
			else
				break; // finish loop if no more entries are found
						
			while(sigRs.next()) {
				sigcount++;
				Blob contentBlob = sigRs.getBlob("content");
				int sigId = sigRs.getInt("id");
				// The cursor moves on even when a row can't be fixed. An unfixed row still matches
				// the query, so without this it would be fetched forever.
				lastSigId = sigId;
				String content = getContentString(contentBlob.getBinaryStream());
				// now we are looking for date:
				StringTokenizer tok = new StringTokenizer(content, "\n");
				String dateString = ""; 
				while(tok.hasMoreTokens()) {
					String token = tok.nextToken();
					// e.g. "date 2011.07.04 17:02:33 CEST"
					if(token.startsWith("date ")) {
						// The first line starting with "date " that has a date and a time wins. For "date 2011.07.04 17:02:33
						// CEST", ds[1]="2011.07.04" and ds[2]="17:02:33".
						String[] ds = token.split(" ");
						if(ds.length < 3) continue;
						dateString = ds[1] +" "+ ds[2]; 
						break; // e.g. "2011.05.03 06:39:14"
					}
				}
				// An empty dateString means no date line was found, so the row stays at midnight
				// and is logged.
				if(dateString.length() > 1) {
					PreparedStatement statement = schemaEngine.getConnection().prepareStatement("UPDATE signature set time=? where id=?");
					// The date is bound as a string, so the database converts it to the time
					// column's type.
					try {
					statement.setString(1, dateString);
					statement.setInt(2, sigId);
					statement.execute();
					} finally {
					statement.close();
					}
					if(logger.isDebugEnabled())logger.debug("-> updated signature with id=["+sigId+"] date to ["+dateString+"]");
				}
				else logger.error("ERROR: signature with id=["+sigId+"] could not be updated! No date found in content blob..");
			} 
			} finally {
				if (sigRs != null) sigRs.close();
				selectSig.close();
			}
		}
		logger.info("##################  finished update on table SIGNATURE  ####################");

		// add column review_cycle_instance_release_id to table document_version
		logger.info("##################  start update on table DOCUMENT_VERSION  ####################");
        TableInfo ti = schemaEngine.fetchTableInfo("document_version", null);
        // The "0" default fills every existing row, so 0 is left on versions for which no release
        // can be resolved.
        schemaEngine.addColumn(ti, new ColumnInfo("review_cycle_instance_release_id", Types.INTEGER, 20, null, false
        		, "0"));
        schemaEngine.commit(); // commit the new column before the following code reads it
        
        /* remarks: now compare the document_version and to all object_planner_release and object_list_release signatures:
         * document_version << document << object_planner << object <<object_list_impl == object_list_release >> object_planner_release >> review_cycle_instance_release_id
         * -> the date of the signature object_list_release immediately before the date of the document_version defines the rci_release!
         * NOTE: this is encoded in the while loop!
         */
        
        // prepare fields
        int lastId=0;
        // Counts every version visited, whether or not it was updated.
        int docCount=0;
        
        // infinite loop begins to run through document_versions and update their release_id accordingly
        // aborts if no more document_versions to be fetched
        while(true) { // this loop continues until no more entries are left to update
        // get according documentVersion entries with uploaded date
        Statement selectDV = schemaEngine.getConnection().createStatement();
        // Uses the same id-cursor paging as the signature pass, with 1000 rows per batch.
        ResultSet dvRs = selectDV.executeQuery("select id, document_id, uploaded, name from document_version where id>"+lastId+
				" order by id " +
        		"LIMIT 1000"); // fetch 1000 entries
        
        if (dvRs.first()) {
			dvRs.beforeFirst();
			logger.info("updating document_versions: fetching 1000 from id=["+lastId+"] - already passed:["+docCount+"]");
		}
		else
			break; // finish loop if no more entries are found
        
        // prepare selection statements
        PreparedStatement selectDocument = schemaEngine.getConnection().prepareStatement("select id, object_planner_id from document where id=?");
        // These statements are created for each batch and closed in the finally block below.
        PreparedStatement selectObjectPlanner = schemaEngine.getConnection().prepareStatement("select id, object_id, review_cycle_instance_id from object_planner where id=?");
        PreparedStatement selectObject = schemaEngine.getConnection().prepareStatement("select id, object_list_id from object where id=?");
        PreparedStatement selectObjectListsReleased = schemaEngine.getConnection().prepareStatement("select id, signature_id from object_list_release where object_list_id=?");
        PreparedStatement selectSignature = schemaEngine.getConnection().prepareStatement("select id, time from signature where id=? order by time");
        PreparedStatement selectReleasedObject = schemaEngine.getConnection().prepareStatement("select id from object_release where object_list_release_id=? and object_id=?");
        PreparedStatement selectReleasedObjectPlanner = schemaEngine.getConnection().prepareStatement("select id, review_cycle_instance_id from object_planner_release where object_planner_id=? and object_id=?");
        PreparedStatement selectReviewCycleInstanceRelease = schemaEngine.getConnection().prepareStatement("select review_cycle_instance_id from review_cycle_instance_released where id=?");
        
        
        Calendar c = Calendar.getInstance();
        try {
        while(dvRs.next()) {
        	
			int documentId = dvRs.getInt("document_id");
			int documentVersionId = dvRs.getInt("id");
			
			lastId=documentVersionId;
			
			// uploaded and the signature times are both read with calendar c, so they are compared
			// in one time zone.
			Timestamp dvUploaded = dvRs.getTimestamp("uploaded", c);
			// find release review cycle for this document version
			// get according document entry
			selectDocument.setInt(1, documentId);
			ResultSet docRs = selectDocument.executeQuery();
			// table document hold only one according entry
			docRs.first();
			// If no document row exists, getInt throws SQLException. That exception is not caught
			// below and ends the update once finally has closed the statements.
			int objectPlannerId = docRs.getInt("object_planner_id");
			docRs.close();
			
			// select according object_planner (we need the object and the review cycle there...)
			selectObjectPlanner.setInt(1, objectPlannerId);
			ResultSet opRs = selectObjectPlanner.executeQuery();
			// there is just one such entry
			opRs.first();
			int objectId = opRs.getInt("object_id");
			int reviewCycleInstanceId =  opRs.getInt("review_cycle_instance_id");
			// we'll see later if this review_cycle_instance is released...
			opRs.close();

			// select object to get the object_list_impl
			selectObject.setInt(1, objectId);
			ResultSet oRs = selectObject.executeQuery();
			// only one...
			oRs.first();
			int objectListId = oRs.getInt("object_list_id");
			oRs.close();
			
			selectObjectListsReleased.setInt(1,objectListId);
			ResultSet relOLRs = selectObjectListsReleased.executeQuery();
			// date format for logging (millis are not necessary)
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// Both fields start null. It ends up holding the newest object_list_release signed
			// strictly before the upload.
			Pair<Integer, Timestamp> resultOlist = new Pair<Integer, Timestamp>();
			// for logging: find the best date, earlier dates, later dates
			String bestDateLog="\n  ==>result: dvdate=["+ sdf.format(dvUploaded) +"]";
			String earlierDates="\n  ==>earlier dates:";
			String laterDates="\n  ==>later dates:";
			while(relOLRs.next()) {
				int objectListReleaseId = relOLRs.getInt("id");
				int signatureId = relOLRs.getInt("signature_id");
				
		        selectSignature.setInt(1,signatureId);
				ResultSet sigRs = selectSignature.executeQuery();
				sigRs.first();
				// see prepared statement: ... order by time => only one entry
				
				Timestamp releaseDate=sigRs.getTimestamp(2, c);
				
				// Null times are skipped, and a time equal to the upload counts as later. Example:
				// releases on 1.3., 5.3. and 9.3. with an upload on 7.3. give 5.3.
				if( releaseDate != null
						&&
						(releaseDate.before(dvUploaded)) // previous release!
						&&  
						(resultOlist.getSecond()==null || resultOlist.getSecond().before(releaseDate))) {
					resultOlist.setFirst(objectListReleaseId);
					resultOlist.setSecond(releaseDate);
					// always log the best result -so far- as an array with 2 elements [a][b] => (forst/second)
					earlierDates+=">[("+sdf.format(releaseDate)+")+("+objectListReleaseId+")]";
					// in a normal case we should have only one entry
				}
				else {
					laterDates+="<[("+ (releaseDate != null ? sdf.format(releaseDate) : "NULL") + ")+("+objectListReleaseId+")]";
				}
				sigRs.close();
			}
			
			// show comparison date result for debugging
			bestDateLog+="final result date=[("+ (resultOlist.getSecond() != null ? sdf.format( resultOlist.getSecond()) : "NULL") 
			+ ")+("+ resultOlist.getFirst() +")]";
			
			if(resultOlist.getSecond() != null && dvUploaded.before(resultOlist.getSecond()) ) {
				logger.error("\n############ ERROR: Compared dates are wrong! ->"
						+"[" + bestDateLog 
					+ earlierDates
					+ laterDates + "\n]"
					+ " DocumentVersion with id=["+ documentVersionId + "] not updated!");
			}
				docCount++;
				// Only every 1000th visited version gets a debug dump.
				if(docCount%1000==0) {
					if(logger.isDebugEnabled())logger.debug("DEBUG: showing random documentVersion - dv=["+documentVersionId+"] document=["+documentId
							+"] objectPlanner=["+objectPlannerId+"] object=["+objectId+"] reviewCycleInstance=["+reviewCycleInstanceId+"] "
							+ "\ncalculated date: " + bestDateLog 
							+ earlierDates
							+ laterDates);
				}
			 
				// With no release before the upload, the row keeps its default 0.
				if(resultOlist.getFirst()!=null && resultOlist.getSecond()!=null) {
					// there was a "best" release
					// we need:
					// object_release.object_list_release_id = object_list_release.id
					// object -> object_release: object_release.object_id = object.id
					// object_planner_release.object_release_id = object_release.id
					selectReleasedObject.setInt(1, resultOlist.getFirst());
					selectReleasedObject.setInt(2, objectId);
			        ResultSet relORs = selectReleasedObject.executeQuery();
			        // Follows object_release, then object_planner_release, then
			        // review_cycle_instance_released. A missing link at any step logs an error and
			        // leaves the row at 0.
			        if(relORs.first()) {
			        	int releasedObjectId = relORs.getInt("id");
			        	
			        	selectReleasedObjectPlanner.setInt(1, objectPlannerId);
			        	selectReleasedObjectPlanner.setInt(2, releasedObjectId);
						ResultSet relOPRs = selectReleasedObjectPlanner.executeQuery();
						if(relOPRs.first()) {
							int releasedObjectPlannerId = relOPRs.getInt("id");
							int reviewCycleInstanceReleaseId = relOPRs.getInt("review_cycle_instance_id");
							// HINT this is the id of a review_cycle_instance_release, we need to check it at least if it exists!
							selectReviewCycleInstanceRelease.setInt(1, reviewCycleInstanceReleaseId);
							ResultSet rcirRs = selectReviewCycleInstanceRelease.executeQuery();
					        if(rcirRs.first()) {
					        	int rcirToRciId = rcirRs.getInt("review_cycle_instance_id");
					        	// TEST if the rcir points to the same rci as the docVersion
					        	if(rcirToRciId != reviewCycleInstanceId) {
					        		// A mismatch only warns; the row is still updated below.
					        		logger.warn("WARNING: reviewCycleInstanceRelease points to another reviewCycleInstance than the documentVersion! " +
					        				"a detached copy of a reviewCycleInstance? rcir=["
					        				+ reviewCycleInstanceReleaseId + "] rci=[" + reviewCycleInstanceId + "] "
					        						+ "docVersion=["+documentVersionId+"] "
					        				+ bestDateLog 
											+ earlierDates
											+ laterDates);
					        	}
				        		// finally we can set the value of this documentVersion
				        		Statement statement = schemaEngine.getConnection().createStatement();
								// Both ids are ints, so they can be concatenated into the SQL.
								String sqlStatement = "UPDATE document_version set review_cycle_instance_release_id="+reviewCycleInstanceReleaseId +" where id=" + documentVersionId;
								statement.execute(sqlStatement);
								statement.close();
				        	}
				        	else logger.error("ERROR: ResultSet of selectReviewCycleInstanceRelease is empty! DocumentVersion with id=["+ documentVersionId + "] not updated! "
				        			+ "releaseObjectId=[" + releasedObjectId + "] releasedObjectPlannerId=[" + releasedObjectPlannerId 
				        			+ "] released_object_list_id=[" + resultOlist.getFirst() + "] "
				        			+ bestDateLog 
									+ earlierDates
									+ laterDates);
								rcirRs.close();
					        


						}
						else logger.error("ERROR: ResultSet of selectReleasedObjectPlanner is empty! DocumentVersion with id=["+ documentVersionId + "] not updated! "
								+ "releaseObjectId=[" + releasedObjectId + "] released_object_list_id=[" + resultOlist.getFirst() + "] "
								+ bestDateLog 
								+ earlierDates
								+ laterDates);
						relOPRs.close();
						
						
					}
					else logger.error("ERROR: ResultSet of selectReleasedObject is empty! DocumentVersion with id=["+ documentVersionId + "] not updated! "
							+ "released_object_list_id=["
	        				+ resultOlist.getFirst() + "] objectId=["+objectId+"] "
	        				+ bestDateLog 
							+ earlierDates
							+ laterDates);
					relORs.close();
				}
				else logger.error("ERROR updating documentVersion: id=["
						+ documentVersionId + "], releasedObjectListId=["
						+resultOlist.getFirst() + "] releaseDate=["+ (resultOlist.getSecond() != null ? sdf.format(resultOlist.getSecond()) : "null") +"] object_list_impl_id=["+objectListId+"] "
						+ bestDateLog 
						+ earlierDates
						+ laterDates);

		}
        }
		catch (RuntimeException e) {
			// Only RuntimeExceptions land here. The rest of the batch is skipped, and the next
			// batch starts after lastId, the row that failed.
			logger.error("ERROR updating document_versions at id=["+lastId+"]", e);
		}
        // close the rs's and statements
        finally {
        	// if anything went wrong, we need to make sure all the statements will be closed!
        	
        dvRs.close();
        
        selectDV.close();
        selectDocument.close();
        selectObjectPlanner.close();
        selectObject.close();
        selectObjectListsReleased.close();
        selectSignature.close();
        selectReleasedObject.close();
        selectReleasedObjectPlanner.close();
        selectReviewCycleInstanceRelease.close();
        }
        } // loop
        logger.info("updating document_versions: finished iterating through document_versions, passed " + docCount);
	}

	/**
	 * Reads the whole stream as text in the platform charset, ending every line with "\n". On an
	 * IOException the text read so far is returned.
	 */
	private String getContentString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
}
