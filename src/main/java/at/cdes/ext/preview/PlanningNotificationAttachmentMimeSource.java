/*
 * Serves a stored planning-notification attachment as a download stream and works out which
 * project or network a request for it belongs to. getMimeStream loads the attachment record by the
 * Integer id in parameters[0], finds its file in the attachment repository and wraps it with the
 * original name and a MIME type guessed from the stored file name. getDestinationObject goes from
 * the attachment through its first workflow result and first workflow entity to the planning
 * notification order. It then returns the first associated project, or the notification's network
 * when that project has no id. The DAOs and file finder come in through setters and must be set
 * before either method is called.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;
import at.cdes.bo.data.planningNotification.PlanningNotificationOrder;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.workflow.WorkflowActivityPositionResult;
import at.cdes.bo.data.workflow.WorkflowEntity;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PlanningNotificationAttachmentDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.WorkflowEntityDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class PlanningNotificationAttachmentMimeSource implements VisitlessMimeSource {

	private PlanningNotificationAttachmentDAO planningNotificationAttachmentDAO;
	private FileFinder fileFinder;
	private NetworkDAO networkDAO;
	private ProjectDAO projectDAO;
	private WorkflowEntityDAO workflowEntityDAO;

	@Override
	public String getActionName() {
		return "downloadPlanningNotification";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters)
			throws PreviewException {
		// parameters[0] must hold an Integer, or the cast throws ClassCastException.
		Integer id = (Integer) parameters[0];
		PlanningNotificationAttachment pna = planningNotificationAttachmentDAO.get(id);

		File file;
		String unique;
		try {
			file = fileFinder.findFile(pna.getFileName(),
					CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY);
			// The unique name is built from the same stored file name and repository as the lookup
			// above, not from the display name.
			unique = fileFinder
					.makeUniqueName(pna.getFileName(),
							CDESFileRepository.PLANNINGNOTIFICATIONATTACHMENTREPOSITORY);
		} catch (FileHandleException e) {
			// Both finder calls can throw FileHandleException, and either one is reported as an
			// IOError.
			throw new IOError(
					"Invalid file handle when fetching the documentversion", e);
		}

		// The client sees the original upload name, while the MIME type comes from the stored file
		// name's extension.
		return new FileMimeInputStream(file, unique, pna.getOriginalName(),
				DefaultHttpContext.getInstance().getMimeType(pna.getFileName()));
	}

	public void setPlanningNotificationAttachmentDAO(PlanningNotificationAttachmentDAO planningNotificationAttachmentDAO) {
		this.planningNotificationAttachmentDAO = planningNotificationAttachmentDAO;
	}

    public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
    }

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setProjectDAO(ProjectDAO projectDAO) { this.projectDAO = projectDAO; }

	public void setWorkflowEntityDAO(WorkflowEntityDAO workflowEntityDAO) { this.workflowEntityDAO = workflowEntityDAO; }

	@Override
	public Object getDestinationObject(Object[] parameters) {
		Integer id = (Integer) parameters[0];

		PlanningNotificationAttachment pna = planningNotificationAttachmentDAO.get(id);

		// The results map is copied into a list and only its first element in iteration order is
		// used, so the attachment must have at least one result.
		List<WorkflowActivityPositionResult> results = new ArrayList<>(pna.getResults().values());
		WorkflowActivityPositionResult workflowActivityPositionResult = results.get(0);
		List<WorkflowEntity> workflowEntity = new ArrayList<>(workflowActivityPositionResult.getWorkflow().getWorkflowEntities().values());
		// The id of the first workflow entity is used as the key for looking up the planning
		// notification order.
		Integer orderId = workflowEntity.get(0).getId();

		PlanningNotificationOrder planningNotificationOrder = workflowEntityDAO.getPlanningNotificationOrder(orderId);

		//get network
		Integer nwId = planningNotificationOrder.getPlanningNotification().getNetwork().getId();

		//get project
		List<Project> projects = new ArrayList<>(planningNotificationOrder.getPlanningNotification().getAssociatedProjects().values());
		// At least one associated project is expected, and only the first in map order is
		// considered.
		Integer prId = projects.get(0).getId();

		// A project whose id is null sends the lookup to the network instead, so the network is
		// the fallback target.
		if(prId != null) return projectDAO.get(prId);
		else return networkDAO.get(nwId);
	}
}
