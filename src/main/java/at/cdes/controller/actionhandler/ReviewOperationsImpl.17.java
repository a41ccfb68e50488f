package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCycleEntryStatementResultImpl;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionStatementResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.NodeListenerEMailSnippet;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.DocumentVersionTaskBase;
import at.cdes.bo.data.task.ReviewCycleEntryTaskDone;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.bo.data.task.SelectCellConnectionTaskDone;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.service.OrderOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;

public class ReviewOperationsImpl 
implements ReviewOperations
{
	private DocumentRefDAO documentRefDAO;
	private DocumentDAO documentDAO;
	private DocumentVersionDAO documentVersionDAO;
	private ReviewCycleEntryResultDAO	reviewCycleEntryResultDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
	private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	private EMailDAO mailDAO;
	private TaskOperations taskOperations;
	private OrderOperations orderOperations;
	
	private static final Logger	log	= Logger.getLogger(ReviewOperationsImpl.class);


	private void insertRepairDV(DocumentVersion dv, boolean verbose)
	{
		log.info("Checking document version [id="+dv.getId()+",name="+dv.getName()+"]...");
				
		SubProject sp = dv.getDocument().getDocumentList().getSubProject();
		// The release is found through the subproject's active object list and the review cycle
		// instance of the version's current node.
		ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(), dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId()); 
		ReviewCycleCellInstanceRelease cellInstance = reviewCycleCellInstanceDAO.getReleased(instanceRelease.getId(), dv.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleCell().getId());
		List<ReviewCycleNodeInstanceRelease> nodeInstances = cellInstance.getReviewCycleNodeInstancesSortedByPosition();
		
		for (ReviewCycleNodeInstanceRelease nodeInstance : nodeInstances)
		{
	 		log.info(" Checking node instance [id="+nodeInstance.getId()+",name="+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName())+"]...");
	 		
	 	    List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstance, dv);
	 		
	 		boolean foundError = false;
	 	    for (ReviewCyclePosition position : positions)
	 	    {
	 	    	 List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm().getId(), nodeInstance.getReviewCycleNode().getId(), dv.getId(), position.getProjectParticipation().getId());
	 			log.info(" Found ["+results.size()+"] for position with id=["+position.getId()+"] participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+position.getRealm().getCode()+" "+position.getRealm().getName()+"] -- the documentVersion is currently at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNode().getName())+"] with node_instance_id=["+dv.getActualReviewCycleNodeInstance().getId()+"]");
				
				if (results.size() == 0)
				{
					foundError = true;
	 				log.info("ERROR FOUND: found no results for position with id=["+position.getId()+"] participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+position.getRealm().getCode()+" "+position.getRealm().getName()+"] -- the documentVersion is currently at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNode().getName())+"] with node_instance_id=["+dv.getActualReviewCycleNodeInstance().getId()+"]");
                }
				
				
				// Positions are skipped until the first one without signed results. That position
				// triggers the repair below, and the break after it ends the scan.
				if (!foundError)
	 			  continue;

	 			log.info("found error in reviewCycleNode - first node with error is ["+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNodeInstance().getReviewCycleNode().getName())+"] with position=["+nodeInstance.getReviewCycleNodeInstance().getReviewCycleNode().getPosition()+"]");
		    	
	 			// Moves the version back to the node instance of the node where a signed result is
	 			// missing.
	 			dv.setActualReviewCycleNodeInstance(nodeInstance.getReviewCycleNodeInstance());
	 			log.info(">>>>>> SETTING NEW ACTUALREVIEWCYCLENODE in documentVersoin=["+dv.getName()+"] with id=["+dv.getId()+"] at node=["+TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getName())+"] with id=["+dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getId()+"]");

	 			// With verbose set, nothing is written or removed. The method then only logs what
	 			// it would change, as a dry run.
	 			if (!verbose)
	 			   dv = documentVersionDAO.update(dv);
	 			
	 			ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), dv.getId());
	 			if (cellResult != null)
	 			{
	 				if (!verbose)
	 			    {
	 					cellResult.setFinished(false);
	 					// Reopens the cell result: not finished, and with no result option chosen.
	 					cellResult.setReviewCycleResultOption(null);
	 					cellResult = reviewCycleCellResultDAO.update(cellResult);	 		
	 			    }
	 			}
	 			
	 			try
	 			{
	 			  List<DocumentVersionTask> dvTasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
	 			  
	 			  
	 			  for (DocumentVersionTask dvt : dvTasks)
	 			  {

	 				  if (dvt instanceof ReviewTask)
	 				  {

		 				  ReviewCycleNodeInstance _nodeInstance = this.getReviewCycleNodeInstance(((ReviewTask)dvt).getReviewCycleNodeInstanceId());
	 				    // Review tasks on the repaired node itself, or on the node at position 1,
	 				    // are kept. Every other review task of the version is removed.
	 				    if (_nodeInstance.getReviewCycleNode().getId().equals(nodeInstance.getReviewCycleNode().getId()) || _nodeInstance.getReviewCycleNode().getPosition() == 1)
	 				    	continue;

	 						   
 					    log.info(">>>>> DELETING REVIEWTASK with id=["+dvt.getId()+"] of documentVersion=["+dv.getName()+"] docVerId=["+dv.getId()+"]");
 					    
 					    if (!verbose)
 					    {
 					      taskOperations.removeTask(dvt.getId());
 					    }
 					      
 			         
	 				  }
	 				  else if (dvt instanceof SelectCellConnectionTask)
	 				  {
	 					    log.info(">>>>> DELETING SELECTCELLCONNECTIONTASK with id=["+dvt.getId()+"] of documentVersion=["+dv.getName()+"] docVerId=["+dv.getId()+"]");
	 					 
                            if (!verbose)
                            {
                              taskOperations.removeTask(dvt.getId());
                            }
	 				  }
	 			  }
	 			}
	 			catch (RuntimeException e) 
	 			{
					log.info("Caught Exception while processing tasks: "+e.getMessage());
				}
	 			
		     
	 			
	 		    break;
	 	    }	
	 	    
	 	    // Stops at the first node instance with a missing result. Later nodes are not checked,
	 	    // because the version has been moved back to this node.
	 	    if (foundError)
	 	     break;
	 	    
	 		log.info(" Finished node instance [id="+nodeInstance.getId()+",name="+TapestryI18nHelper.getLocalizedString(nodeInstance.getReviewCycleNode().getName())+"]...");
		}
	
		log.info("Finished document version [id="+dv.getId()+",name="+dv.getName()+"].");
	}
	
	
	
	
	
	
	@Override
	 
	public void deleteDocumentVersionWithSubElements(Integer docVerId, boolean allVersions)
	throws ActionException
	{
		DocumentVersion dv = getDocumentVersion(docVerId);

		if (allVersions)
		{
			List<DocumentVersion> docversions = dv.getDocument().getDocumentVersionsSortedByVersion(); //get sorted by VERSION ASC, not by position
			// Newest version first: deleting a version throws while a cell connection result still
			// has it as source, meaning a later version exists. Going from the end down, each
			// version is the latest left when its turn comes.
			for (int i=docversions.size()-1; i>=0; i--) //start with latest VERSION and delete
			{
				deleteDocumentVersionWithSubElements(docversions.get(i));
			}
			// Every version of the document has been deleted at this point, so the document no
			// longer has a version set.
			dv.getDocument().setVersionSet(false);
		}
		else
		{
			deleteDocumentVersionWithSubElements(dv);
		}
	}	
	
	
	private void deleteDocumentVersionWithSubElements(DocumentVersion dv)
	throws ActionException
	{
		Integer _docVerId = dv.getId();


		// Looked up from the cell of the version's current node. It is deleted together with its
		// node results further down.
		ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode().getReviewCycleCell().getId(), _docVerId);
		
		//SICHERSTELLEN DAS NICHTS REFERENZIERT WIRD. WENN BEREITS ETWAS REFERENZIERT WIRD
		//DARF DIE DOCUMENT_VERSION NICHT GELÖSCHT WERDEN.
		
		//check for a cell connection result with source document version @docVerId,
		//which means that a next version exists.
		ReviewCycleCellConnectionResult nextCellConnectionResult = reviewCycleCellConnectionResultDAO.getBySourceDocumentVersion(_docVerId);
		// Both guards run before any update or delete. A refused deletion therefore leaves the
		// references, results, mails and tasks untouched.
		if (nextCellConnectionResult != null)
		{			
			throw new ActionException("Der Plan \""+dv.getName()+"\" konnte nicht gelöscht werden, da nachfolgende Versionen existieren!");
		}
		
		List<DocumentRef> docrefsReferencing = documentRefDAO.getAllReferencingDocumentVersion(_docVerId);
		
		// Only the first referencing document is named in the message, even when several refer to
		// this version.
		if (docrefsReferencing.size()>0)
		{
			throw new ActionException("Der Plan \""+dv.getName()+"\" konnte nicht gelöscht werden, da dieser vom Plan \""+docrefsReferencing.get(0).getReferencedVersion().getName()+"\" referenziert wird!");
		}

		
		
		//DO UPDATE/DELETE OF DOCUMENT REFERENCES
		
		//first get all documentVersions (ASC by VERSION) such that we may find the correct document version
		//for sinceDocumentVersion or untilDocumentVersion on this document

		//get all document references
		List<DocumentRef> referencesSinceDocVersion = documentRefDAO.getAllBetweenDocumentVersionRange(_docVerId, null);
		DocumentImpl doc = (DocumentImpl) dv.getDocument();
		List<DocumentVersion> allVersions = doc.getDocumentVersionsSortedByVersion(); //note: sorted by version ASC
		
		//need to find the correct VERSION to switch to, so we need to loop over all refs.
		for (DocumentRef refSinceDocVersion : referencesSinceDocVersion)
		{
			//and then loop over all versions to find the old correct one to switch to
			for (int i=0; i<allVersions.size(); i++)
			{
				// References starting at this version are moved to the next version. With versions
				// v1, v2, v3, deleting v2 moves "since" to v3. Deleting v3, which has no
				// successor, deletes the reference.
				if (dv.getId().equals(allVersions.get(i).getId()))
				{
					if (i<allVersions.size()-1) //means if there still is a next: list allVersions is sorted ASCending by version
					{
						//set the sinceDocumentVersion to the next document version
						refSinceDocVersion.setSinceDocumentVersion(allVersions.get(i+1));

						//update 
						documentRefDAO.update(refSinceDocVersion);
					}
					else
					{
						//no next version: delete the reference
						documentRefDAO.delete(refSinceDocVersion);
						
					}
					break;
				}
			}
		}
		
		
		//get all document references
		List<DocumentRef> referencesUntilVersion = documentRefDAO.getAllBetweenDocumentVersionRange(null,_docVerId);
		
		//need to find the correct VERSION to switch to, so we need to loop over all refs.
		for (DocumentRef refUntilDocVersion : referencesUntilVersion)
		{
			//and then loop over all versions to find the old correct one to switch to
			for (int i=0; i<allVersions.size(); i++)
			{
				if (_docVerId.equals(allVersions.get(i).getId()))
				{
					// References ending at this version are moved to the previous version. With
					// v1, v2, v3, deleting v2 moves "until" to v1. Deleting v1 deletes the
					// reference.
					if (i>0) //means if there still is a previous: list allVersions is sorted ASCending by version
					{
						//set the untilDocumentVersion to the previous document version
						refUntilDocVersion.setUntilDocumentVersion(allVersions.get(i-1));

						//update 
						documentRefDAO.update(refUntilDocVersion);
					}
					else
					{
						//no previous version: delete the reference
						documentRefDAO.delete(refUntilDocVersion);
						
					}
					break;
				}
			}
		}
		
		//do all delete statements in direct cascade style.
		//first node results. each node result has either 0, 1 or more statement results.
		List<ReviewCycleNodeResult> nodeResults = new ArrayList(cellResult.getReviewCycleNodeResults().values());
		for (ReviewCycleNodeResult nodeResult : nodeResults)
		{
			deleteReviewCycleNodeResultWithSubElements(nodeResult, false);
		}

		
		//get all status mails of documentVersion and delete
		List<StatusEMailSnippet> statusEmailSnippets = mailDAO.getStatusEmailSnippets(dv.getId());
		for (StatusEMailSnippet statusEmailSnippet : statusEmailSnippets)
		{
			mailDAO.deleteSnippet(statusEmailSnippet);
		}
		
		//get all listener mails of documentVersion and delete
		List<NodeListenerEMailSnippet> nodeListenerSnippets = mailDAO.getNodeListenerEmailSnippets(dv.getId());
		for (NodeListenerEMailSnippet nodeListenerSnippet : nodeListenerSnippets)
		{
			mailDAO.deleteSnippet(nodeListenerSnippet);
		}
		
		//get all tasks of documentVersion and delete
		List<DocumentVersionTaskBase> tasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
		for (DocumentVersionTaskBase task : tasks)
		{
			taskOperations.removeTask(task.getId());
		}

		//delete all cell connection results pointing to the document version with their sub elements
		List<ReviewCycleCellConnectionResultImpl> cellConnectionResults = reviewCycleCellConnectionResultDAO.getAllPointingToDocumentVersion(_docVerId);
		for (ReviewCycleCellConnectionResultImpl connectionResult : cellConnectionResults)
		{
			// Done-tasks tied to a connection result, and its statements, are deleted before the
			// connection result itself.
			List<SelectCellConnectionTaskDone> cellConnectionTasksDone = taskOperations.getSelectCellConnectionTasksDoneByConnectionResult(connectionResult.getId());
		
			for (SelectCellConnectionTaskDone task : cellConnectionTasksDone)
			{
				taskOperations.removeTask(task.getId());
			}

			List<ReviewCycleCellConnectionStatementResultImpl> statements = new ArrayList(connectionResult.getStatements().values());
			for (ReviewCycleCellConnectionStatementResultImpl statement : statements)
			{
				reviewCycleCellConnectionResultDAO.deleteStatementResult(statement);
			}
			reviewCycleCellConnectionResultDAO.delete(connectionResult);
		}

		ReviewCycleEntryResult entryResult = reviewCycleEntryResultDAO.getByDocumentVersion(_docVerId);
		if (entryResult != null)
		{
   		    //cascade delete statement results first!
		    List<ReviewCycleEntryStatementResultImpl> statementResults = new ArrayList(entryResult.getStatements().values());
		    for (ReviewCycleEntryStatementResultImpl statementResult : statementResults)
		    {
			    reviewCycleEntryResultDAO.deleteStatementResult(statementResult);
		    }
		
		    ReviewCycleEntryTaskDone entryTaskDone = taskOperations.getReviewCycleEntryTaskDoneByEntryResult(entryResult.getId());
		    if (entryTaskDone != null)
		    {
			   taskOperations.removeTask(entryTaskDone.getId());
		    }
		
		    reviewCycleEntryResultDAO.delete(entryResult);
		}
		// The cell result is deleted only after all node, connection and entry results below it
		// are gone.
		reviewCycleCellResultDAO.delete(cellResult);
		
		//if there is just a single document version
		//and it is set, remove it from document
		if (dv.getDocument().getDocumentVersions().size() == 1 && dv.getDocument().isVersionSet())
		{
			doc.setVersionSet(false);
			doc = documentDAO.update(doc);
		}
		
        orderOperations.deletePlottOrderItemsByDocumentVersion(dv.getId());     

		// The version itself is deleted last, after everything that refers to it has been removed
		// or redirected.
		documentVersionDAO.delete(dv);
	}
	
}
