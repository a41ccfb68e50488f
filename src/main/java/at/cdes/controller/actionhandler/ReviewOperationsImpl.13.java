package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionReleaseImpl;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.TemporaryReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentList;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.ReviewableTask;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.TapestryI18nHelper;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.activation.DataSource;
import org.apache.log4j.Logger;

/**
 * Implements review operations on temporary attachment uploads, attachment digests, and position
 * results, using DAOs and file helpers set on the instance.
 */
public class ReviewOperationsImpl implements ReviewOperations {
	
	private UploadFileHandler uploadFileHandler;
	private DigestCalculatorFactory digestCalculatorFactory;
	private FileFinder fileFinder;
	private DigestCalculatorDAO digestCalculatorDAO;
	private ProjectParticipantDAO projectParticipantDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	
	private EMailDAO mailDAO;
	
	private static final Logger log = Logger
	        .getLogger(ReviewOperationsImpl.class);
	
	    /**
	     * Saves the stream's content as a temporary document reference attachment and returns what
	     * the upload handler returns. FileHandleException, IOException and IOError all become
	     * ActionException.
	     */
	    @Override
	    public String uploadDocumentRefAttachmentTemporary( String fileName,
	                                                           String fileExtension, IMimeInputStream fis)
		{
		try {
			try {
				
				
	            DataSource ds = DataSourceHelper.toDataSource(fis);
				
	            return uploadFileHandler.saveDocumentReferenceAttachmentTemporary(
	                    ds.getInputStream(), fileName, fileExtension);
				
			} catch (FileHandleException e)
			    {
					throw new ActionException("upload document reference attachment tmp ",e);
				}
			catch (IOException e)
			    {
				  throw new ActionException("IOException - upload document reference attachment tmp ", e); 
				}
	        catch (IOError e)
	    	    {
	        	  throw new ActionException("IOError - upload document reference attachment tmp ", e);
	    		}
		}
		finally {
			// The stream is closed on every path, including after a failed upload. A failure while
			// closing is rethrown as ActionException and, being thrown from finally, takes the
			// place of any exception already leaving the try block.
			try {
	        	 fis.close();
				}
	        catch(Throwable e)
	            {
				  throw new ActionException("IOError - upload document reference attachment tmp ", e);
				}
			
		}
	
    }
    
	/**
	 * The order matters: the copy has to happen first so the digest is computed from the file in
	 * the repository.
	 */
	@Override
	public DocumentRef copyDocumentReferenceFromTempToRepository(
            DocumentRef reference, Network network)
		{

		reference = uploadFileHandler.copyUploadedDocumentReference(reference);
		reference = updateDocumentRefFileDigest(reference, network);

		return reference;
		}
    
	/**
	 * The reference is changed in place, receiving both the digest and its calculator type, and
	 * the same object is returned.
	 */
	@Override
	public DocumentRef updateDocumentRefFileDigest(DocumentRef ref, Network network)
		{

		try
		{
			File att = fileFinder.findFile(ref.getAttachmentFilename(),
	                CDESFileRepository.DOCUMENTREFSREPOSITORY);
			// A missing attachment file yields null instead of the reference, and
			// copyDocumentReferenceFromTempToRepository passes that null on to its caller.
			if(att == null)
			{
			return null;	
			}

			DigestCalculator attDig = digestCalculatorFactory
			        .getDigestCalculator(network, att);
	
			// The calculator type is looked up by the class name of the calculator the factory
			// picked for this network and file, so the stored type always matches the digest
			// written next.
			DigestCalculatorType type = digestCalculatorDAO
                    .get(attDig.getClass().getName());
	
			ref.setDigest(attDig.getDigest(att));
			ref.setDigestCalculatorType(type);
	
			return ref;		
		} catch (FileHandleException e)
		{
			throw new ActionException(
			        "Caught FileHandleException when digesting DocumentRef", e);
		}
        catch (DigestCalculatorException e)
    	{
		throw new ActionException(
		        "Caught DigestCalculatorException when digesting DocumentRef", e);		
		}
	}

    @Override
    public ReviewCyclePositionResult saveReviewCyclePositionResult(
            ReviewCyclePositionResult result)
        {
		return reviewCyclePositionResultDAO.save(result);
        }

	
    public void setMailDAO(EMailDAO mailDAO)
	    {
		this.mailDAO = mailDAO;
	    }

    
    /**
     * Returns the result found for this comment reference, participation and node. If there is
     * none, it saves a new one stamped with the current time.
     */
    @Override
    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult2(ReviewCyclePositionResult commentReference,
            ProjectParticipation participation, ReviewCycleNode node,
            ProjectParticipant signer, DocumentVersion docVersion, DocumentList activeDocumentList, ReleasedObjectList activeObjectList,  Integer overridingProjectParticipantId)
        {
        
        ReviewCyclePositionResult existing = getReviewCyclePositionResult3(commentReference, participation, node);
        if (existing == null)
            {
            ReviewCyclePositionResult newRes = new ReviewCyclePositionResultImpl();
            newRes.setResultDate(new Date(System.currentTimeMillis()));
            newRes.setReviewCycleNode(node);
            newRes.setDocumentVersion(docVersion);
            newRes.setCommentReference(commentReference);
            
            newRes.setActiveDocumentList(activeDocumentList);
            newRes.setActiveObjectList(activeObjectList);
            
            if (overridingProjectParticipantId != null)
                {
                newRes.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                }
            
            // With an overriding participant, the result belongs to the participation's main
            // participant and the override is kept separately. Without one, it belongs to the
            // signer.
            if (overridingProjectParticipantId != null)
                {
                newRes.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                newRes.setProjectParticipant(participation.getMainParticipant());
                }
            else
                {
                newRes.setProjectParticipant(signer);
                }
            
            
            newRes = saveReviewCyclePositionResult(newRes);
            existing = newRes;
            }
        else
            {
            // An existing result only gets its participants updated here. It is not passed to save
            // in this method.
            if (overridingProjectParticipantId != null)
                {
                existing.setOverridingProjectParticipant(projectParticipantDAO.get(overridingProjectParticipantId));
                existing.setProjectParticipant(participation.getMainParticipant());
                }
            else
                {
                existing.setProjectParticipant(signer);
                }
            
            }
        return existing;

        }
    
    @Override
    public ReviewCyclePositionResult insertNewOrGetExistingReviewPositionAndNodeResult(
            ReviewCyclePositionReleaseImpl pos, DocumentVersion version,  
                    TemporaryReviewCyclePositionResult tres, ProjectParticipant signer, ReviewCycleNode node)
        {
        // The lookup uses position and version with no node result id. A new position and node
        // result is saved only when nothing is found.
        ReviewCyclePositionResult res = getReviewCyclePositionResult2(pos, version, null);
        if(res == null)
            {
            res = saveReviewPositionAndNodeResult(tres, signer, version, node);
            }
        return res;
        }
    
	/**
	 * Resolves the node result for the version's actual node, then finds or creates the matching
	 * position result. The path depends on whether an overriding participant id is set.
	 */
	@Override
	@SuppressWarnings("unchecked")
    public ReviewCyclePositionResult insertNewOrGetExistingReviewCyclePositionResult(
            ReviewCyclePositionRelease positionRelease, DocumentVersion version,  
            TemporaryReviewCyclePositionResult tres, ProjectParticipant signer, ReviewableTask task)
        {
        // The active object and document lists come from the version's subproject and are attached
        // to any result created below.
        ReleasedObjectList objectList = version.getDocument().getDocumentList().getSubProject().getActiveObjectList();	
        DocumentList documentList = version.getDocument().getDocumentList().getSubProject().getActiveDocumentList();	
        
        ReviewCycleNode actualNode = version.getActualReviewCycleNode();
        
        //Get NODE RESULT!
        ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(actualNode, version);
        

		
		//now get the position result
        
		ReviewCyclePositionResult res = null;

		// nodeResult is used without a null check here and below, so a node result must exist for
		// the version's actual node and this version.
		if(tres.getOverridingProjectParticipantId() == null)
			{
		    res = getReviewCyclePositionResult2(positionRelease, version, nodeResult.getId());

			if(res == null)
				{
                res = saveOrUpdateReviewCyclePositionResult(objectList, documentList, version, tres, nodeResult, signer, null);
				}
			}
		else	
			{

			res = reviewCyclePositionResultDAO.getUnsignedOverridingReviewCyclePositionResult(positionRelease, version, nodeResult.getId(), tres.getOverridingProjectParticipantId());
			
			//here we get the original unsigned position results; the first one is used as the result
            List<ReviewCyclePositionResult> originalResults = reviewCyclePositionResultDAO.getUnsigned(positionRelease.getRealm(), nodeResult.getReviewCycleNode(), version, positionRelease.getProjectParticipation(), nodeResult.getId());
            if(originalResults.size() > 0)
            	{
                // Whenever the original unsigned lookup returns anything, its first entry replaces
                // the overriding result fetched just above, so that earlier lookup only decides
                // the outcome when this list is empty.
                res = originalResults.get(0);
            	}
			
			
			if(res == null)
            	{
				
                // A new result is created only when neither lookup found anything, and it carries
                // the overriding participant id.
                res = saveOrUpdateReviewCyclePositionResult(objectList, documentList, version, tres, nodeResult, signer, tres.getOverridingProjectParticipantId());
            	}
			
			}	
        
        
        return res;        

        }
    

	
	/**
	 * This is a diagnostic pass that only reads and logs. It checks node results finished between
	 * a fixed start and now for positions whose results are missing or unsigned.
	 */
	@Override
	public void checkFinishedNodeErrors() {
		// Calendar.set with year, month, day, hour and minute leaves seconds and milliseconds at
		// the values of the current time, so the start bound can differ by up to a minute between
		// calls. The end bound is the moment of the call.
		Calendar start = Calendar.getInstance();
		
		start.set(2008, 11, 14, 21, 00);
		
		Calendar end = Calendar.getInstance();
		
		List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllFinishedWithinTime(start.getTime(), end.getTime()); 
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		log.info("Found "+nodeResults.size()+" finished ReviewCycleNodeResults within specified time interval (startDate=["+dateFormat.format(start.getTime())+"] endDate=["+ dateFormat.format(end.getTime()) + "])" );

		HashMap<Integer,ReviewCyclePosition> uniquePositions = new HashMap<Integer,ReviewCyclePosition>();
		//remember also documentVersions, which have an errornous position, and where they have been uploaded with other docVersions in the meantime...
		HashMap<Integer,ReviewCycleNodeResultImpl> documentVersionFinishedNodeResults = new HashMap<Integer,ReviewCycleNodeResultImpl>();
		// All three maps are keyed by id, so a position that fails for several node results is
		// listed once, and a node result with several failing positions is counted once.
		HashMap<Integer, ReviewCycleNodeResultImpl> nodeResultsWithErrors = new HashMap<Integer,ReviewCycleNodeResultImpl>();
	
		for ( ReviewCycleNodeResultImpl nodeResult : nodeResults) {

			//skip document versions with the status 7, 4 or 5
			int dvStatus = nodeResult.getDocumentVersion().getStatus();

			if (dvStatus != 7 && dvStatus != 4 && dvStatus != 5)
				{
	
				nodeResult.getReviewCycleNodePositionResults().values();
				
				log.info(">>>>>> DocumentVersion=["+nodeResult.getDocumentVersion().getName()+" (id="+nodeResult.getDocumentVersion().getId()+")]" +
						" -> Checking nodeResult for node ["+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) +"]"+
						" subProject=["+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getCode() + " "+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getName() + " ("+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getId()+")]"+
						" project=["+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getCode()+" "+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getName() + " ("+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getId() +")]"+
						" network=["+nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getNetwork().getName()+ " ("+ nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getProject().getNetwork().getId() +")]");
				
						// The released instance is dereferenced on the next line, so getReleased
						// must find one for the active object list and the version's current
						// review cycle instance.
						ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject().getActiveObjectList().getId(),nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getId());
						ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),nodeResult.getReviewCycleNode().getId());
											
						//get the relevant review cycle positions
						List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(nodeInstanceRelease, nodeResult.getDocumentVersion());
				
						//check the signed position results of every position for the document version
					
						for (ReviewCyclePosition pos : positions) 
							{
							
								List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(pos.getRealm().getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), pos.getProjectParticipation().getId());
								boolean foundError = false;
								// No signed result at all counts as an error for this position.
								// Otherwise, each result without a signature is logged separately,
								// while the position is stored only once.
								if(results.size() == 0)
									{
									log.info("ERROR FOUND: found no results for position with id=["+ pos.getId() +  "]"+ 
											" participation=["+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName()+" ("+pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"]"+
											" realm=[" + pos.getRealm().getCode() +" "+ pos.getRealm().getName()+ "]"+
											" -- the documentVersion is currently at node=["+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode().getName()) +"]"+
											" with node_instance_id=["+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() +"]");
									uniquePositions.put(pos.getId(), pos);
									foundError = true;
									}
									
								else
									{
									for (ReviewCyclePositionResult result : results) 
										{
										
										if (result.getSignature() == null)
												{	
												
										uniquePositions.put(pos.getId(), pos);
										log.info("ERROR FOUND: found result where signature is null resultId=["+ result.getId() + "]"+
                                                " participation=["+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + " ("+ pos.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+ " -> signed by "+ result.getProjectParticipant().getOrganisationPerson().getPerson().getCommonName()+")]" + 
                                                " realm=["+pos.getRealm().getCode()+" "+pos.getRealm().getName()+"] "+ 
                                                " -- the documentVersion is currently at node=["+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode().getName()) +"]"+
                                                " with node_instance_id=["+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() +"]");								
										foundError = true;
										}
										}
									}

								//remember the node result with errors
								if (foundError)
									{
									// This runs once per failing position. Repeated puts for the
									// same node result overwrite each other and do not raise the
									// total.
									nodeResultsWithErrors.put(nodeResult.getId(), nodeResult);
									}
								
								// A node result is also recorded here when its version is no
								// longer the document's last version, meaning a newer version was
								// uploaded after the faulty one.
								if (foundError
										&& !nodeResult.getDocumentVersion()
												.getDocument()
												.getLastDocumentVersion()
												.getId()
												.equals(
														nodeResult
																.getDocumentVersion()
																.getId())) {
									// the document version has been left by a new doc Version
									documentVersionFinishedNodeResults.put(
											nodeResult.getId(), nodeResult);

								}
								
									
							}
					
					}

		}
		// The summary lists each faulty position once, whatever the number of node results it
		// failed in.
		log.info(">>>>> End of check: Found "+uniquePositions.size()+" ReviewCyclePositions with Errors:");
		
		Collection<ReviewCyclePosition> positions = uniquePositions.values();
		for (ReviewCyclePosition position : positions) 
			{
			log.info(">>>> ReviewCyclePosition with id=["+position.getId()+"] has error: participation=["+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + " ("+position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson().getCommonName()+"] realm=["+ position.getRealm().getCode()+" "+position.getRealm().getName()+"]");
			}

		log.info(">>>>> There were "+documentVersionFinishedNodeResults.size()+" errors where DocumentVersions were finished and a new Version was uploaded:");
		
		Collection<ReviewCycleNodeResultImpl> results = documentVersionFinishedNodeResults.values();
		for (ReviewCycleNodeResultImpl res : results) 
			{
			log.info(">>>>> DocumentVersion "+res.getDocumentVersion().getName()+"with id=["+ res.getDocumentVersion().getId() +"] and nodeResultId=["+ res.getId() +"] at node=["+ TapestryI18nHelper.getLocalizedString(res.getReviewCycleNode().getName())+"] has been uploaded with a new version");
			}
		
		// This total counts distinct node results, not positions or individual errors.
		log.info(">>>>> ReviewCycleNodeResults with errors in total: "+ nodeResultsWithErrors.size());
		
	}

}
