/*
 * Manages attachment records and their stored files for review cycle position results and for
 * planning notifications. Upload methods turn an IMimeInputStream into a DataSource and hand its
 * stream to the UploadFileHandler, which writes the file and returns the stored name. They then
 * save the record through its DAO and link it both ways: the attachment's results map and, for
 * review attachments, the result's attachments map, each persisted with update. Both delete
 * methods clear those links first, then remove the stored file, then delete the record. Every
 * collaborator is injected through a setter and must be set before use, and file, digest and
 * stream failures surface as ActionException.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.controller.helper.CdesDTOHelper;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.PlanningNotificationAttachmentDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.oldGwtDto.AttachmentDTO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.ProjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.FrontendException;
import at.cdes.service.exception.OutdatedRedliningException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataSource;

import org.apache.log4j.Logger;
import org.clazzes.util.io.IOUtil;

/**
 * Saves, deletes, Lists attachments
 * File Manager to actual store files
 * (saving, deletion)
 */
public class AttachmentOperationsImpl implements AttachmentOperations {
	private static final long serialVersionUID = 1L;

	private AttachmentDAO attachmentDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private UploadFileHandler uploadHandler;
	private FileFinder fileFinder;
	private DigestCalculatorFactory digestCalculatorFactory;
	private DigestCalculatorDAO digestCalculatorDAO;

	private ReviewOperations reviewOperations;
	private ProjectOperations projectOperations;
	
	/**
	 * Used here only to log failures while closing upload streams.
	 */
	static Logger logger = Logger.getLogger(AttachmentOperationsImpl.class);
	private PlanningNotificationAttachmentDAO planningNotificationAttachmentDAO;


	/**
	 * Finds the attachment's stored file, lets the factory pick a DigestCalculator for this
	 * network and file, and records both the digest and the DigestCalculatorType stored under that
	 * calculator's class name.
	 */
	@Override
	public void updateFileDigest(Attachment att, Network network) {
		try {
			File file = fileFinder.findFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
			DigestCalculator attDig = digestCalculatorFactory.getDigestCalculator(network, file);
			DigestCalculatorType t = digestCalculatorDAO.get(attDig.getClass().getName());
			att.setDigest(attDig.getDigest(file));
			att.setDigestCalculatorType(t);
			// The results are copied into a new list before merge. The loop then re-adds each one
			// by id to the results map of the instance merge returned, so the final update
			// persists them on that object.
			ArrayList <ReviewCyclePositionResult> results = new ArrayList<ReviewCyclePositionResult>(att.getResults().values());
			// Reassigning att only changes the local reference; the caller keeps the object it
			// passed in, and later changes go to whatever merge returned.
			att = attachmentDAO.merge(att);
			for (ReviewCyclePositionResult result : results) {
				att.getResults().put(result.getId(), result);
			}
			attachmentDAO.update(att);
		} catch (FileHandleException e) {
			throw new ActionException("updateFileDigest", e);
		} catch (DigestCalculatorException e) {
			throw new ActionException("updateFileDigest", e);
		}
	}


    /**
     * Links an already built attachment to res without writing any file. Unlike
     * saveReviewAttachment, it puts res into the results map unconditionally, replacing any entry
     * with the same id, and it returns the instance from a final update rather than the saved one.
     */
    @Override
    public Attachment saveReviewAttachmentSimple(Attachment attachment,
                                                    ReviewCyclePositionResult res) {
    	
    	attachment.setCreated(new Date(System.currentTimeMillis()));
    	
    	// 1) store.
    	attachment = attachmentDAO.save(attachment);
    	
    	// 2) u m ATTACHMENT_RESULT einbauen.
		if (attachment.getResults() == null) {
			attachment.setResults(new HashMap<Integer, ReviewCyclePositionResult>());
		}
		attachment.getResults().put(res.getId(), res);
		attachmentDAO.update(attachment);

		// 3) u m REVIEW_CYCLE_POSITION_RESULT_ATTACHMENT einbauen.
		if (res.getAttachments() == null) {
			res.setAttachments(new HashMap<Integer, Attachment>());
			
		}
		// The key is the id the attachment carries after the save in step 1, so this step must
		// follow it.
		res.getAttachments().put(attachment.getId(), attachment);
		reviewCyclePositionResultDAO.update(res);

		// 4) return new instance
		
        return attachmentDAO.update(attachment);
    }
    

    /**
     * The boolean is passed unchanged to the DAO filter; saveRedlining calls this with true to
     * collect every redlining of one result.
     */
    @Override
    public List<Attachment> getAttachments(Integer reviewCycleResultId, boolean isReadliningType) {
        return attachmentDAO.getAll(reviewCycleResultId, isReadliningType);
    }

    /**
     * Builds one DTO per attachment and runs a separate participant lookup for each one, so n
     * attachments cost n lookups. The participant DTO is built with false as its second argument.
     */
    @Override
    public List<AttachmentDTO> getAttachmentDTOs(Integer reviewCyclePositionResultId, boolean isRedliningDelta) {
		List<AttachmentDTO> attachmentDTOs = new ArrayList<AttachmentDTO>();
		for (Attachment attachment : getAttachments(reviewCyclePositionResultId, isRedliningDelta)) {
			ProjectParticipant pp = projectOperations.getProjectParticipant(attachment.getProjectParticipantId());
			AttachmentDTO attachmentDTO = CdesDTOHelper.getAttachmentDTO(attachment);
			attachmentDTO.setProjectParticipant(CdesDTOHelper.getProjectParticipantDTO(pp, false));
			attachmentDTOs.add(attachmentDTO);
		}
		return attachmentDTOs;
	}
    
    /**
     * Order matters: result links are cleared and persisted, the file is removed through the
     * upload handler, and only then is the record deleted. If the file removal fails, the links
     * are already cleared but the record stays. att is used without a null check, so id must
     * exist.
     */
    @Override
    public void deleteAttachment(Integer id) {
        Attachment att = attachmentDAO.get(id);
        
        if (att.getResults() != null && att.getResults().size() > 0) {
			att.getResults().clear();
			attachmentDAO.update(att);
		}
        try {
			uploadHandler.deleteAttachment(att);
		} catch (FileHandleException e) {
			throw new ActionException("Deleting Attachment " + att.getId(), e);
		}
        
        attachmentDAO.delete(att);
    }



    public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
        this.attachmentDAO = attachmentDAO;
    }

    public void setReviewCyclePositionResultDAO(
    		ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
    	this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
    }

	/**
	 * Resolves the signing participant from the org person, node position and task, then loads the
	 * result, which must be a ReviewCyclePositionResultImpl for the cast to succeed. Only non-null
	 * data is stored, under originalFileName. The stream is closed in finally on every path, and
	 * close failures are only logged.
	 */
	@Override
	public void saveReviewCyclePositionResultAttachment2(
			Integer reviewCyclePositionResultId, Integer reviewCycleNodePositionId, IMimeInputStream data,
			Integer orgPersonId, Integer taskId, String originalFileName) {
		
		ProjectParticipant participant = 
			reviewOperations.getSignerByPositionAndTaskId(orgPersonId, reviewCycleNodePositionId, taskId);
		ReviewCyclePositionResultImpl res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.get(reviewCyclePositionResultId);
        try {
			if (data != null) {
			    // upload the attachments and save the reference
				// the result is an instance that is different to attachment!
				// setup association.
				this.saveReviewAttachment(DataSourceHelper.toDataSource(data), res, participant.getId(), originalFileName);
			}
		} catch (FileHandleException e) {
			throw new ActionException("Saving Attachment", e);
		} catch (IOError e) {
			throw new ActionException("IOError Saving Attachment", e);
		} finally {
			if (data != null) {
				try {
					data.close();
				} catch(Throwable e) {
					logger.warn("Error closing ReviewCyclePositionResultAttachment.", e);
				}
			}
		}
	}

    
	/**
	 * Same flow as the method above, but with a given participant id and no original name, so
	 * saveReviewAttachment falls back to the DataSource's own name.
	 */
	@Override
	public void saveReviewCyclePositionResultAttachment(
			Integer reviewCyclePositionId, IMimeInputStream data, Integer participantId) {

		ReviewCyclePositionResultImpl res = (ReviewCyclePositionResultImpl) reviewCyclePositionResultDAO.get(reviewCyclePositionId);
        try {
			if (data != null) {
				this.saveReviewAttachment(DataSourceHelper.toDataSource(data), res, participantId, null);
			}
		} catch (FileHandleException e) {
			throw new ActionException("Saving Attachment", e);
		} catch (IOError e) {
			throw new ActionException("IOError Saving Attachment", e);
		} finally {
			if (data != null) {
				try {
					data.close();
				} catch(Throwable e) {
					logger.warn("Error closing ReviewCyclePositionResultAttachment.", e);
				}
			}
		}
	}
	

	/**
	 * Writes the file first, then saves the record with the name the handler returned and links it
	 * to result. The file type is the extension IOUtil extracts from originalFileName.
	 */
	@Override
	public PlanningNotificationAttachment savePlanningNotificationAttachment (
			Integer networkId,
			WorkflowActivityPositionResult result, 
			IMimeInputStream stream, 
			String originalFileName) {
		
		PlanningNotificationAttachment pna = new PlanningNotificationAttachment();
		pna.setFileType(IOUtil.getFileExtension(originalFileName));
		pna.setOriginalName(originalFileName);
		String fileName = null;
		InputStream fis = null;
		try {
			fis = DataSourceHelper.toDataSource(stream).getInputStream(); 
			fileName = uploadHandler.savePlanningNotificationAttachment(networkId, result.getId(), originalFileName, fis);
		} catch (IOException e) {
			throw new ActionException("IOException - Saving planningNotificationAttachment", e);
		} catch (IOError e) {
			throw new ActionException("IOError - Saving planningNotificationAttachment", e);
		} catch (FileHandleException e) {
			throw new ActionException("Saving planningNotificationAttachment", e);
		} finally {
			// The derived input stream and the source stream are closed in separate try blocks, so
			// a failure closing one does not skip the other.
			if (fis != null) {
				try {
					fis.close();
				} catch(Throwable e) {
					logger.warn("Error closing planningNotificationAttachment input.", e);
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch(Throwable e) {
					logger.warn("Error closing planningNotificationAttachment stream.", e);
				}
			}
		}
		// Every failure above throws, so this point is reached only after a successful upload, and
		// fileName holds the handler's returned name.
		pna.setFileName(fileName);
		pna = planningNotificationAttachmentDAO.save(pna);
	
		if(pna.getResults() == null) 
			pna.setResults(new HashMap<Integer,WorkflowActivityPositionResult>());
		if(!pna.getResults().containsKey(result.getId())) 
			pna.getResults().put(result.getId(), result);
		planningNotificationAttachmentDAO.update(pna);
		
		return pna;
	}
	
	/**
	 * Same order as deleteAttachment, but the file is located in the planning notification
	 * repository through FileFinder and deleted directly.
	 */
	@Override
	public void deletePlanningNotificationAttachment(Integer id) {
		PlanningNotificationAttachment att = planningNotificationAttachmentDAO.get(id);
		
		if (att.getResults() != null && att.getResults().size() > 0) {
			att.getResults().clear();
			planningNotificationAttachmentDAO.update(att);
		}
		try {
			fileFinder.findFile(att.getFileName(), CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY).delete();
		} catch (FileHandleException e) {
			throw new ActionException("Deleting planningNotificationAttachment " + att.getId(), e);
		}
		planningNotificationAttachmentDAO.delete(att);
	}
    
    /**
     * Stores a review attachment in the attachment repository and links it to the result.
     * 
     * @param uploadFile
     * @param res 
     * @param projectParticipantId
     * @param origFileName
     * @throws FileHandleException
     */
    private Attachment saveReviewAttachment(DataSource uploadFile,
    		ReviewCyclePositionResult res, Integer projectParticipantId, String origFileName) throws FileHandleException {
    	
    	// Without an explicit name, the DataSource's name is used, and that name also sets the
    	// stored file type extension.
    	if (origFileName == null) {
            origFileName = uploadFile.getName();
        }
        
        Attachment attachment = new Attachment();
        // res must carry a document version and a review cycle node, because both ids are read
        // before any upload.
        attachment.setDocumentVersionId(res.getDocumentVersion().getId());
        attachment.setReviewCycleNodeId(res.getReviewCycleNode().getId());
        attachment.setProjectParticipantId(projectParticipantId);
        attachment.setOriginalName(origFileName);
        attachment.setCreated(new Date(System.currentTimeMillis()));
        attachment.setFileType(IOUtil.getFileExtension(origFileName));
        
        String fileName;
		try {
			// The handler receives the original name and returns the name the file is stored
			// under, which goes into fileName while the original name is kept separately.
			fileName = this.uploadHandler.saveAttachment(res.getDocumentVersion(), origFileName, uploadFile.getInputStream());
		} catch (IOException e) {
			// An IOException from opening the stream is wrapped as FileHandleException, so callers
			// handle a single checked type.
			throw new FileHandleException("Error getting upload data stream", e);
		}
        attachment.setFileName(fileName);
        
        // 1) store.
    	attachment = attachmentDAO.save(attachment);
    	
    	// 2) u m ATTACHMENT_RESULT einbauen.
		if (attachment.getResults() == null) {
			attachment.setResults(new HashMap<Integer, ReviewCyclePositionResult>());
		}
		// The containsKey guard leaves an existing entry for the same result id in place.
		if(!attachment.getResults().containsKey(res.getId())) {
			attachment.getResults().put(res.getId(), res);
		}
		attachmentDAO.update(attachment);

		// 3) u m REVIEW_CYCLE_POSITION_RESULT_ATTACHMENT einbauen.
		if (res.getAttachments() == null) {
			res.setAttachments(new HashMap<Integer, Attachment>());
		}
		res.getAttachments().put(attachment.getId(), attachment);
		reviewCyclePositionResultDAO.update(res);
		

		// 4) return new instance
		return attachment;
    }
    
	public void setUploadHandler(UploadFileHandler uploadHandler) {
		this.uploadHandler = uploadHandler;
	}

	/**
	 * Three checks run before any file is written: the result's document version must equal
	 * documentVersionId, the node must be free or be the version's actual node, and the result
	 * must not be signed yet. It then reuses the attachment with attachmentId if one is found, or
	 * creates a new one. It stores the delta as an fdf file, links it to the result and deletes
	 * every other redlining of that result.
	 */
	@Override
    public int saveRedlining(IMimeInputStream is, Integer documentVersionId,
							  Integer reviewCyclePostionResultId, Integer projectParticipantId, Integer attachmentId) throws FrontendException {

		ReviewCyclePositionResult res = reviewCyclePositionResultDAO.get(reviewCyclePostionResultId);
		ReviewCycleNode node = res.getReviewCycleNode();
		if (!res.getDocumentVersion().getId().equals(documentVersionId)) {
			throw new ActionException("Invalid document version in submitted Redlining Delta.");
		}
        if (!node.isFree() && !res.getDocumentVersion().getActualReviewCycleNode().getId().equals(node.getId())) {
        	throw new OutdatedRedliningException(
        			"The Redlining attachment does not correspond to the actual node of the document version.");
        }
        if (res.getSignature() != null) {
        	throw new OutdatedRedliningException("The Redlining attachment has already been signed.");
        }

        Attachment attachment = null;
        if (attachmentId != null) {
			attachment = attachmentDAO.get(attachmentId);
		}
        if (attachment == null) {
			attachment = new Attachment();
		}
		attachment.setDocumentVersionId(res.getDocumentVersion().getId());
		attachment.setReviewCycleNodeId(res.getReviewCycleNode().getId());
		attachment.setRedliningDelta(true);
		attachment.setCreated(new Date(System.currentTimeMillis()));
		attachment.setProjectParticipantId(projectParticipantId);
		attachment.setFileType("fdf");
		// Example: document version 42 at time 1234 gives 42-1234.fdf. The handler's returned name
		// then replaces it and is used as both original and stored name.
		String fileName = res.getDocumentVersion().getId().toString() + "-" + System.currentTimeMillis() + "." + attachment.getFileType();
		try {
			DataSource ds = DataSourceHelper.toDataSource(is);

			fileName = uploadHandler.saveAttachment(res.getDocumentVersion(), fileName, ds.getInputStream());
		} catch (FileHandleException e) {
			throw new ActionException("Saving Redlining Delta ", e);
		} catch (IOError e) {
			throw new ActionException("IOError - Saving redlining data ", e);
		} catch (IOException e) {
			throw new ActionException("IOException - Saving redlining data ", e);			
		} finally {
		    // Unlike the other upload methods, a failure while closing is rethrown as
		    // ActionException here rather than logged, and is is closed without a null check.
		    try {
			is.close();
		    } catch (Throwable e) {
			throw new ActionException("IOError - upload document reference attachment tmp ", e);
		    }
		}
		attachment.setOriginalName(fileName);
		attachment.setFileName(fileName);

		// A reused attachment already has an id and is only updated below. A new one is saved
		// first so it has an id for the comparison in the cleanup loop.
		if (attachment.getId() == null) {
			attachment = attachmentDAO.save(attachment);
		}

    	if (attachment.getResults() == null) {
			attachment.setResults(new HashMap<Integer, ReviewCyclePositionResult>());
		}
		if(!attachment.getResults().containsKey(res.getId())) {
			attachment.getResults().put(res.getId(), res);
		}
		attachmentDAO.update(attachment);
		// keep only the current redlining attachment of this result
		List<Attachment> allRedlinings = getAttachments(res.getId(), true);
		List<Attachment> ids2Delete = new ArrayList<Attachment>();
		if(allRedlinings != null) {
			Iterator<Attachment> it = allRedlinings.iterator();
			while (it.hasNext()) {
				Attachment att = it.next();
				if(!att.getId().equals(attachment.getId())) {
					ids2Delete.add(att);
				}
			}
			it = ids2Delete.iterator();
			while (it.hasNext()) {
				deleteAttachment(it.next().getId());
			}			
		}
		
		// The count comes from the list read before the deletions. For example, if the DAO
		// returned one older redlining plus the current one, this returns 2, although only one
		// remains.
		if (allRedlinings == null) return 0;
		
		return allRedlinings.size();
		
	}
	
	
	
	public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
		this.digestCalculatorDAO = digestCalculatorDAO;
	}

	public void setDigestCalculatorFactory(
			DigestCalculatorFactory digestCalculatorFactory) {
		this.digestCalculatorFactory = digestCalculatorFactory;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}


	@Override
	public boolean isRedliningAttachmentExistent(Integer rcPosResultId) {
        return attachmentDAO.isRedliningAttachmentExistent(rcPosResultId);
	}


	public void setProjectOperations(ProjectOperations projectOperations) {
		this.projectOperations = projectOperations;
	}
	
	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public void setPlanningNotificationAttachmentDAO(PlanningNotificationAttachmentDAO planningNotificationAttachmentDAO) {
		this.planningNotificationAttachmentDAO = planningNotificationAttachmentDAO;
	}


}
