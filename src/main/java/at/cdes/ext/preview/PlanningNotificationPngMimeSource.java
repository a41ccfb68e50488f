/*
 * Renders one page of a planning notification as a PNG image. The notification is loaded as a DTO
 * through reviewOperations. A referenced notification without a local path is first downloaded
 * through mspService into a temporary file under tempRepository. Any other notification is located
 * in the planning notification repository. The file is wrapped in a stream and passed to the HPGL
 * renderer, and the finally block closes the stream and deletes any temporary copy.
 * getDestinationObject picks the first associated project, or falls back to the network loaded
 * through networkOperations.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.api.service.MspService;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.oldGwtDto.PlanningNotificationDTO;
import at.cdes.oldGwtDto.ProjectDTO;
import at.cdes.preview.api.IHPGLRenderer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.NetworkOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class PlanningNotificationPngMimeSource implements VisitlessMimeSource {

	private IHPGLRenderer hpglRenderer;
	private FileFinder fileFinder;
	private ReviewOperations reviewOperations;
	private NetworkOperations networkOperations;
	private ProjectDAO projectDAO;
	private MspService mspService;
	/**
	 * Directory in which downloaded copies are created. If it is missing or unusable,
	 * createTempFile fails and the failure surfaces as a RuntimeException.
	 */
	private String tempRepository;

	public void setMspService(MspService mspService) {
		this.mspService = mspService;
	}

	public void setTempRepository(String tempRepository) {
		this.tempRepository = tempRepository;
	}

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

		PlanningNotificationDTO planningNotification = reviewOperations.getPlanningNotificationDTO(planningNotificationId);
		//get network
		Integer nwId = planningNotification.getNetwork().getId();

		//get project
		List<ProjectDTO> projects = new ArrayList<>(planningNotification.getProjects().values());
		// At least one project DTO is expected, and only the first in map order is used.
		Integer prId = projects.get(0).getId();

		if(prId != null) return projectDAO.get(prId);
        else return networkOperations.getNetwork(nwId);
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters)
			throws PreviewException {

		Integer id = (Integer) parameters[0];
		// The parameter layout is: [0] notification id, [1] resolution, [2] page index, [3]
		// optional rotation angle. Resolution is unboxed later, so it must not be null.
		Integer resolution = (Integer) parameters[1];
		Integer ipage = (Integer) parameters[2];
		// A short array or a null fourth entry leaves angle null, and the render call below turns
		// that into 0 degrees.
		Integer angle = parameters.length >= 4 && parameters[3] != null ? (Integer) parameters[3] : null;

		PlanningNotificationDTO planningNotification = reviewOperations.getPlanningNotificationDTO(id);
		FileMimeInputStream stream = null;
		File tempFile = null;
		try {
			File file = null;
			String unique = null;
			String sharepointLink = planningNotification.getSharepointLink();
			String path = planningNotification.getPath();
			// Only referenced notifications with no local path are fetched remotely. A referenced
			// notification that does have a path is read from the repository like any other.
			if (planningNotification.getType() == PlanningNotificationDTO.TYPE_REFERENCED && path == null) {
				try (InputStream inputStream = mspService.readDocumentContent(sharepointLink)) {
					file = File.createTempFile("tempPngMimeSource", "", new File(tempRepository));
					// The temp file is remembered as soon as it is created, so the finally block
					// deletes it even when the copy fails partway.
					tempFile = file;
					try (OutputStream os = new FileOutputStream(file)) {
						byte[] buf = new byte[4096];
						int n;
						// Copies in 4096-byte chunks until read returns -1 at end of stream.
						while ((n = inputStream.read(buf)) > 0) {
							os.write(buf, 0, n);
						}
					}
				} catch (Exception e) {
					// Any failure while downloading or copying is rethrown unchecked, not as
					// IOError, and the finally block still cleans up.
					throw new RuntimeException(e);
				}
				// A downloaded copy has no repository entry, so the key is made from the
				// notification id. For example, id 42 gives "planningNotification:42".
				unique = "planningNotification:" + planningNotification.getId().toString();
			} else {
				file = getFileFinder().findFile(path, CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
				unique = getFileFinder().makeUniqueName(path, CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
			}

			// The temp file is created with an empty suffix, so when there is no path the MIME
			// type is guessed from the notification's filename.
			stream = new FileMimeInputStream(file, unique, planningNotification.getFilename(), DefaultHttpContext.getInstance().getMimeType(path != null ? path : planningNotification.getFilename()));
			// The rendered result is returned before the finally block closes the source stream
			// and deletes the temp file. It therefore must not depend on either of them
			// afterwards.
			return hpglRenderer.renderPngPageByResolution(stream, ipage, resolution.intValue(), true, angle != null ? angle.intValue() : 0, "",
					null);
		} catch (FileHandleException e) {
			// FileHandleException can only come from the repository branch, because the download
			// branch wraps all of its exceptions.
			throw new IOError(
					"Invalid file handle when fetching the planning notification", e);
		} finally {
			if (stream != null) {
				stream.close();
			}
			if (tempFile != null) {
				tempFile.delete();
			}
		}

	}

	protected FileFinder getFileFinder() {
		return fileFinder;
	}

	protected IHPGLRenderer getHpglRenderer() {
		return hpglRenderer;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setHpglRenderer(IHPGLRenderer hpglRenderer) {
		this.hpglRenderer = hpglRenderer;
	}

	public ReviewOperations getReviewOperations() {
		return reviewOperations;
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public NetworkOperations getNetworkOperations() {
		return networkOperations;
	}

	public void setNetworkOperations(NetworkOperations networkOperations) {
		this.networkOperations = networkOperations;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}
}
