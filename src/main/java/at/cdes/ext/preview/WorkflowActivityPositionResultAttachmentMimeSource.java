/*
 * Serves the attachment file of a workflow position result as a download. getMimeStream loads the
 * activity whose id is the first parameter, returns null unless it is a
 * WorkflowActivityPositionResult, and resolves its attachment path in the planning notification
 * attachment repository. getDestinationObject returns the network named by the context network id,
 * or null when none is set.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.workflow.WorkflowActivity;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.WorkflowActivityDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class WorkflowActivityPositionResultAttachmentMimeSource implements VisitlessMimeSource {

	private WorkflowActivityDAO workflowActivityDAO;
	private FileFinder fileFinder;
	private NetworkDAO networkDAO;
	
	@Override
	public String getActionName() {
		return "downloadPlanningNotification";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getDestinationObject(Object[] parameters) {
		// The context network id is read twice, and a null id yields a null destination without a
		// DAO call.
		return ImplContextHelper.getContextNetworkId() != null ? networkDAO.get(ImplContextHelper.getContextNetworkId()) : null;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		final Integer id = (Integer) parameters[0];
		final WorkflowActivity activity = workflowActivityDAO.get(id);
		// A missing activity (null) or any other activity subtype fails this check, so the caller
		// gets null rather than an exception.
		if(!(activity instanceof WorkflowActivityPositionResult)) {
			return null;
		}
		final String filePath;
		final File file;
		final String unique;
		// Both the file lookup and the unique-name calculation can throw FileHandleException,
		// which is rethrown as the preview API's IOError.
		try {
			filePath = ((WorkflowActivityPositionResult)activity).getAttachmentFilePath();
			file = fileFinder.findFile(filePath,CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY);
			unique = fileFinder.makeUniqueName(filePath,CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY);
		}
		catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the workflowActivityPositionResultAttachment",e);
		}
		// Every attachment is offered under the same fixed display name, while the MIME type is
		// derived from the stored file path.
		return new FileMimeInputStream(file, unique, "Dateianhang",DefaultHttpContext.getInstance().getMimeType(filePath));
	}
	
	
	/**
	 * These setters inject the collaborators, and none of them is null-checked before use.
	 */
	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}
	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}
	public void setWorkflowActivityDAO(WorkflowActivityDAO workflowActivityDAO) {
		this.workflowActivityDAO = workflowActivityDAO;
	}
}
