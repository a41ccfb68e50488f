/*
 * Serves the file of a planning notification as a download stream and works out the project or
 * network that a request for it belongs to. Both methods load the notification by the Integer id
 * in parameters[0]. The stream is found in the planning notification repository through the
 * notification's path and is named after its filename. The destination is the first associated
 * project, or the network when that project's id is null.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.db.dao.PlanningNotificationDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class PlanningNotificationMimeSource implements VisitlessMimeSource {

	private PlanningNotificationDAO planningNotificationDAO;
	private FileFinder fileFinder;
	private NetworkDAO networkDAO;
	private ProjectDAO projectDAO;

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
		Integer planningNotificationId = (Integer) parameters[0];

		PlanningNotification planningNotification = planningNotificationDAO.get(planningNotificationId);
		//get network
		Integer nwId = planningNotification.getNetwork().getId();

		//get project
		List<Project> projects = new ArrayList<>(planningNotification.getAssociatedProjects().values());
		// The notification must have at least one associated project, and only the first in map
		// order counts.
		Integer prId = projects.get(0).getId();

		// A null project id makes the notification's network the destination.
		if(prId != null) return projectDAO.get(prId);
		else return networkDAO.get(nwId);
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		Integer id = (Integer) parameters[0];

		PlanningNotification pn = planningNotificationDAO.get(id);

		File file;
		String unique;
		try {
			file = fileFinder.findFile(pn.getPath(), CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
			// The unique name comes from the stored path and repository, the same inputs as the
			// file lookup.
			unique = fileFinder.makeUniqueName(pn.getPath(), CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		}

		// The download name is the notification's filename, while the MIME type is guessed from
		// the stored path.
		return new FileMimeInputStream(file, unique, pn.getFilename(), DefaultHttpContext.getInstance().getMimeType(pn.getPath()));
	}

	public void setPlanningNotificationDAO(PlanningNotificationDAO planningNotificationDAO) {
		this.planningNotificationDAO = planningNotificationDAO;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
    }

	public void setProjectDAO(ProjectDAO projectDAO) { this.projectDAO = projectDAO; }
}
