/*
 * Every project lifecycle method first checks the organisation person's password and only then
 * moves the project to a new status through changeStatus, which stamps the modification date and
 * person and saves the project. The methods that archive or restore do all their file work first
 * and change the status only when no exception escaped, so a failure leaves the old status in
 * place. Bulk downloads first build an ordered map from each version to the older versions to pack
 * with it, then writeBulkDownload streams them into one zip. A set of entry names already packed
 * is shared across the whole zip, and an ArchiveJobStatus collects progress and error messages.
 * All collaborators and settings arrive through the setters and must be set before any method
 * runs.
 */
package at.cdes.controller.actionhandler;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.document.ArchiveBulkDownloadEntry;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.bo.data.object.ObjectPlanner;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.person.Person;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.mime.MimeSourceFactory;
import at.cdes.controller.actionhandler.archive.ProjectArchiveWriter;
import at.cdes.controller.apiHelper.ArchiveHelper;
import at.cdes.controller.helper.ArchiveTableOfContentsWriter;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;
import at.cdes.service.ArchiveService;
import at.cdes.service.PersonOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.ArchiveEstimation;
import at.cdes.util.ArchiveJobStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

/**
 * Archives projects into a directory below the allowed base directory (the project rows as
 * project.xml written by {@link ProjectArchiveWriter}, its digest, and the data files), removes and
 * restores the data files, and packs bulk downloads as zip files with an index.html in the temporary
 * repository, from where {@link at.cdes.ext.preview.JobInfoMimeSource} serves them.
 * <p>
 * An archive directory is &lt;allowed base dir&gt;/&lt;organisation id of the archiving person&gt;/project_&lt;project id&gt;
 * and holds project.xml, project.xml.digest and files/&lt;repository prefix&gt;/&lt;file name&gt;.
 */
public class ArchiveServiceImpl implements ArchiveService {

	private static final Logger log = Logger.getLogger(ArchiveServiceImpl.class);

	/**
	 * These names are used both when archiving and when restoring, so renaming one stops existing
	 * archive directories from being restored.
	 */
	private static final String PROJECT_XML = "project.xml";
	private static final String PROJECT_XML_DIGEST = "project.xml.digest";
	private static final String FILES_DIR = "files";

	private ProjectDAO projectDAO;
	private OrganisationPersonDAO organisationPersonDAO;
	private PersonDAO personDAO;
	private DocumentVersionDAO documentVersionDAO;
	private AttachmentDAO attachmentDAO;
	private OrderDAO orderDAO;
	private PersonOperations personOperations;
	private ReviewOperations reviewOperations;
	private FileFinder fileFinder;
	private MimeSourceFactory mimeSourceFactory;
	private ProjectArchiveWriter projectArchiveWriter;
	/**
	 * Root of every archive directory, of the importable directory scan and of the free space
	 * check; getAllowedBaseDir wraps it in a new File on each call.
	 */
	private String exportBaseDir;
	private boolean enableCustomerLogo;
	/**
	 * Multiplied by a stored file's length to guess its packed size; this factor serves PDF
	 * originals and every PDF rendering, e.g. a 1,000,000 byte file with factor 0.9 counts as
	 * 900,000 bytes.
	 */
	private double pdfZipCompressionFactorEstimate;
	/**
	 * Applied only to originals that are not PDF, e.g. 2,000,000 bytes with factor 0.3 count as
	 * 600,000.
	 */
	private double pltZipCompressionFactorEstimate;

	/* ----------------------------------------------------------------------
	 * project archiving
	 * ---------------------------------------------------------------------- */

	@Override
	public void requestArchiveProject(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException {
		// A wrong password throws before the project is read, so the status stays as it was.
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		changeStatus(projectDAO.get(projectId), Project.STATUS_ARCHIVING_REQUESTED, op);
	}

	@Override
	public void archiveProject(Integer projectId, String password, Integer organisationPersonId, String explanation) throws WrongPasswordException {
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		Project project = projectDAO.get(projectId);
		log.info("archiving project id=[" + projectId + "], explanation=[" + explanation + "]");
		// The directory depends on the organisation of the person archiving, so
		// restoreProjectFiles, which derives it the same way, finds the archive only when called
		// by a person of that organisation.
		File dir = getArchiveDirectory(project, op);
		try {
			File filesDir = new File(dir, FILES_DIR);
			// mkdirs also creates the archive directory itself, which must exist before
			// project.xml is written into it on the next step.
			if (!filesDir.isDirectory() && !filesDir.mkdirs()) {
				throw new IOException("Could not create directory [" + filesDir.getAbsolutePath() + "]");
			}
			// The writer returns the digest of the file it wrote; it is stored beside it so
			// restoreProjectFiles can compare it with a fresh digest.
			String digest = projectArchiveWriter.writeArchiveXml(project, new File(dir, PROJECT_XML));
			writeString(new File(dir, PROJECT_XML_DIGEST), digest);

			// A missing source file stops the loop; files copied so far stay in the archive
			// directory and the status is not changed.
			for (DataFile f : getDataFiles(project)) {
				File src = fileFinder.findFile(f.name, f.repository);
				copyFile(src, archivedFile(dir, f));
			}
		} catch (SQLException e) {
			throw new ActionException("Caught SQLException archiving project id=[" + projectId + "].", e);
		} catch (IOException e) {
			throw new ActionException("Caught IOException archiving project id=[" + projectId + "].", e);
		} catch (FileHandleException e) {
			throw new ActionException("Caught FileHandleException archiving project id=[" + projectId + "].", e);
		}
		// Reached only when the XML, its digest and every data file were written, which is what
		// removeProjectDataFiles relies on before deleting anything.
		changeStatus(project, Project.STATUS_ARCHIVED, op);
	}

	/**
	 * Deletes the project's data files from the repositories; only an archived project may lose
	 * them.
	 */
	@Override
	public void removeProjectDataFiles(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException {
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		Project project = projectDAO.get(projectId);
		// Files are deleted only when the status is ARCHIVED, which archiveProject sets after all
		// copies succeeded.
		if (project.getStatus() != Project.STATUS_ARCHIVED) {
			throw new ActionException("Project id=[" + projectId + "] is not archived, its data files are kept.");
		}
		for (DataFile f : getDataFiles(project)) {
			try {
				File file = fileFinder.buildFile(f.name, f.repository);
				// A file that is already missing is skipped, and a failed delete is only logged:
				// the loop goes on and the status still becomes DATAFILES_DELETED.
				if (file.exists() && !file.delete()) {
					log.error("Could not delete data file [" + file.getAbsolutePath() + "]");
				}
			} catch (FileHandleException e) {
				// Files deleted before this error stay deleted, while the status keeps ARCHIVED.
				throw new ActionException("Caught FileHandleException removing data files of project id=[" + projectId + "].", e);
			}
		}
		changeStatus(project, Project.STATUS_DATAFILES_DELETED, op);
	}

	@Override
	public void requestRestoreProjectFiles(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException {
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		changeStatus(projectDAO.get(projectId), Project.STATUS_RESTORATION_REQUESTED, op);
	}

	/**
	 * Copies the data files back from the project's archive directory, after the archived
	 * project.xml was checked against its stored digest.
	 */
	@Override
	public void restoreProjectFiles(Integer projectId, String password, Integer organisationPersonId, String explanation) throws WrongPasswordException {
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		Project project = projectDAO.get(projectId);
		log.info("restoring files of project id=[" + projectId + "], explanation=[" + explanation + "]");
		File dir = getArchiveDirectory(project, op);
		try {
			// readString trims the stored text, so trailing whitespace in the digest file does not
			// cause a mismatch.
			String stored = readString(new File(dir, PROJECT_XML_DIGEST));
			String actual = digest(new File(dir, PROJECT_XML));
			// On a mismatch the IOException becomes an ActionException, no file is copied and the
			// status stays unchanged.
			if (!actual.equals(stored)) {
				throw new IOException("The digest of [" + new File(dir, PROJECT_XML).getAbsolutePath() + "] does not match the stored digest.");
			}
			// The list comes from the current database rows, not from project.xml, so the files
			// copied back are those of the versions the DAOs return now; an archived file that is
			// missing aborts the loop.
			for (DataFile f : getDataFiles(project)) {
				// copyFile overwrites a file that already exists at the repository location.
				copyFile(archivedFile(dir, f), fileFinder.buildFile(f.name, f.repository));
			}
		} catch (IOException e) {
			throw new ActionException("Caught IOException restoring files of project id=[" + projectId + "].", e);
		} catch (FileHandleException e) {
			throw new ActionException("Caught FileHandleException restoring files of project id=[" + projectId + "].", e);
		}
		changeStatus(project, Project.STATUS_RESTORED, op);
	}

	@Override
	public void activateProject(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException {
		OrganisationPerson op = checkPassword(organisationPersonId, password);
		// The status becomes ACTIVE whatever the project's current status is.
		changeStatus(projectDAO.get(projectId), Project.STATUS_ACTIVE, op);
	}

	@Override
	public File getAllowedBaseDir() {
		return new File(exportBaseDir);
	}

	/**
	 * The directories of the organisation below the allowed base directory that hold a project.xml.
	 */
	@Override
	public List<String> getImportableDirectories(Integer organisationId) {
		List<String> ret = new ArrayList<String>();
		// listFiles returns null when the organisation directory is missing or not a directory,
		// which yields an empty list.
		File[] dirs = new File(getAllowedBaseDir(), String.valueOf(organisationId)).listFiles();
		if (dirs == null) {
			return ret;
		}
		for (File dir : dirs) {
			// Only subdirectories holding a regular project.xml count, and their absolute paths
			// are returned.
			if (dir.isDirectory() && new File(dir, PROJECT_XML).isFile()) {
				ret.add(dir.getAbsolutePath());
			}
		}
		return ret;
	}

	@Override
	public long getUsableDiskSpace() {
		// File.getUsableSpace returns 0 when the base directory does not exist.
		return getAllowedBaseDir().getUsableSpace();
	}

	/* ----------------------------------------------------------------------
	 * bulk downloads
	 * ---------------------------------------------------------------------- */

	/**
	 * format "pdf" packs PDF renderings, "both" originals and PDF renderings, anything else the
	 * originals.
	 */
	@Override
	public CDESDataFile getBulkDownload(Integer networkId, Integer personId, Integer projectId, ReviewCycleStatusSearch reviewCycleStatusSearch,
			String format, boolean currentOnly) {
		Project project = projectDAO.get(projectId);
		Locale locale = getLocale(personId);
		Map<DocumentVersion, List<DocumentVersion>> versions = getDocumentVersions(project, reviewCycleStatusSearch, currentOnly);
		// History is packed exactly when not only current versions are asked for; attachments are
		// never included, and the fresh job status keeps the progress from the caller.
		return writeBulkDownload(newFileName("bulk", projectId), versions, getContext(project), locale, toArchiveType(format), false,
				!currentOnly, new ArchiveJobStatus(), null);
	}

	@Override
	public CDESDataFile getPlotOrderDeliveryNoteBulkDownload(Integer networkId, Integer projectId, long orderId, ArchiveJobStatus jobStatus,
			Integer plotOrderId, String format) {
		PlottOrder order = orderDAO.getPlottOrder(plotOrderId);
		// The name takes the order id and the given project id, while the index context comes from
		// the plot order's own project; the default locale is used and no history is packed.
		return writeBulkDownload(newFileName("delivery_" + orderId, projectId), getOrderVersions(order), getContext(order.getProject()),
				Locale.getDefault(), toArchiveType(format), false, false, jobStatus, null);
	}

	@Override
	public CDESDataFile getArchiveBulkDownload(Integer networkId, Integer personId, Integer projectId, ReviewCycleStatusSearch reviewCycleStatusSearch,
			int archiveFormat, boolean onlyCurrent, boolean includeAttachments, ArchiveJobStatus archiveJobStatus, String requestedFilePath) {
		Project project = projectDAO.get(projectId);
		Map<DocumentVersion, List<DocumentVersion>> versions = getDocumentVersions(project, reviewCycleStatusSearch, onlyCurrent);
		// A requested path is used unchanged as the file name in the temporary repository.
		String name = requestedFilePath != null ? requestedFilePath : newFileName("archive", projectId);
		return writeBulkDownload(name, versions, getContext(project), getLocale(personId), archiveFormat, includeAttachments, !onlyCurrent,
				archiveJobStatus, null);
	}

	/**
	 * Counts the files an archive download with these inputs would pack and estimates its size from
	 * the stored files and the configured zip compression factors. No thumbnails are packed, so
	 * createThumbnails adds nothing.
	 */
	@Override
	public ArchiveEstimation getArchiveSizeEstimate(Integer projectId, ReviewCycleStatusSearch reviewCycleStatusSearch, int archiveFormat,
			boolean onlyCurrent, boolean createThumbnails) {
		Project project = projectDAO.get(projectId);
		int count = 0;
		double size = 0.0;
		// Example: with format BOTH, a 1,000 byte PDF original adds 1 file and 1,000 * pdf factor,
		// while a 1,000 byte plot file adds 2 files and 1,000 * (plt factor + pdf factor); with
		// format PDF each file adds 1 file at its length times the pdf factor.
		for (Map.Entry<DocumentVersion, List<DocumentVersion>> e : getDocumentVersions(project, reviewCycleStatusSearch, onlyCurrent).entrySet()) {
			List<DocumentVersion> all = new ArrayList<DocumentVersion>();
			all.add(e.getKey());
			all.addAll(e.getValue());
			for (DocumentVersion dv : all) {
				long length;
				try {
					// A version whose file cannot be found is left out of both the count and the
					// size.
					length = fileFinder.findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY).length();
				} catch (FileHandleException ex) {
					log.warn("File of document version id=[" + dv.getId() + "] not found for the estimate.", ex);
					continue;
				}
				boolean pdf = "pdf".equalsIgnoreCase(dv.getFileType());
				if (archiveFormat != ArchiveHelper.ARCHIVE_TYPE_PDF) {
					count++;
					size += length * (pdf ? pdfZipCompressionFactorEstimate : pltZipCompressionFactorEstimate);
				}
				// a PDF original is its own rendering and packed once
				if (archiveFormat != ArchiveHelper.ARCHIVE_TYPE_ORIGINAL && !(pdf && archiveFormat == ArchiveHelper.ARCHIVE_TYPE_BOTH)) {
					count++;
					size += length * pdfZipCompressionFactorEstimate;
				}
			}
		}
		// The usable disk space is returned with the estimate so the caller can compare the two.
		return new ArchiveEstimation(count, size, getUsableDiskSpace());
	}

	@Override
	public CDESDataFile getPlotStudioBulkDownload(Integer networkId, Integer personId, Integer projectId, PlottOrder plottOrder,
			String requestedFilePath) {
		String name = requestedFilePath != null ? requestedFilePath : newFileName("plot", projectId);
		// Plot studio downloads always pack originals, without history, attachments or a job
		// status the caller can follow.
		return writeBulkDownload(name, getOrderVersions(plottOrder), getContext(projectDAO.get(projectId)), getLocale(personId),
				ArchiveHelper.ARCHIVE_TYPE_ORIGINAL, false, false, new ArchiveJobStatus(), null);
	}

	/**
	 * Packs the custom label PDF of document versions. Each customLabelTextFieldValues row is
	 * {documentVersionId, value of the 1st custom text field, value of the 2nd, ...}, and the
	 * customLabelHeaderValues rows name those custom text fields ({name, ...}) in the same order.
	 */
	@Override
	public CDESDataFile getCustomLabelBulkDownload(Integer networkId, List<String[]> customLabelHeaderValues, List<String[]> customLabelTextFieldValues,
			String requestedFileName) {
		List<TemporaryCustomTextField> fields = new ArrayList<TemporaryCustomTextField>();
		for (String[] header : customLabelHeaderValues) {
			TemporaryCustomTextField field = new TemporaryCustomTextField();
			// Only the first element of each header row is read; an empty row throws
			// ArrayIndexOutOfBoundsException.
			field.setName(header[0]);
			fields.add(field);
		}
		Map<DocumentVersion, List<DocumentVersion>> versions = new LinkedHashMap<DocumentVersion, List<DocumentVersion>>();
		Map<Integer, Object[]> parameters = new LinkedHashMap<Integer, Object[]>();
		for (String[] row : customLabelTextFieldValues) {
			// The first element must parse as an integer id, otherwise Integer.valueOf throws
			// NumberFormatException.
			DocumentVersion dv = documentVersionDAO.get(Integer.valueOf(row[0]));
			List<Pair> values = new ArrayList<Pair>();
			// Values pair with fields up to the shorter of the two: with 3 fields and row {"7",
			// "a", "b"} the pairs are (field 1, a) and (field 2, b), and field 3 gets no value.
			for (int i = 0; i < fields.size() && i + 1 < row.length; i++) {
				values.add(new Pair<String, String>(fields.get(i).getName(), row[i + 1]));
			}
			versions.put(dv, new ArrayList<DocumentVersion>());
			// Keyed by version id, so a later row for the same id replaces the parameters of an
			// earlier one; writePdf hands this array to the custom label PDF source.
			parameters.put(dv.getId(), new Object[] { dv.getId(), fields, values });
		}
		String name = requestedFileName != null ? requestedFileName : newFileName("customlabel", networkId);
		// No sub project context is given and only PDF renderings are packed, so the custom label
		// source is used for each version.
		return writeBulkDownload(name, versions, null, Locale.getDefault(), ArchiveHelper.ARCHIVE_TYPE_PDF, false, false,
				new ArchiveJobStatus(), parameters);
	}

	/* ----------------------------------------------------------------------
	 * helpers
	 * ---------------------------------------------------------------------- */

	private OrganisationPerson checkPassword(Integer organisationPersonId, String password) throws WrongPasswordException {
		OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
		if (!personOperations.checkPersonPassword(op.getPerson(), password)) {
			throw new WrongPasswordException();
		}
		return op;
	}

	private void changeStatus(Project project, int status, OrganisationPerson op) {
		log.info("project id=[" + project.getId() + "] status [" + project.getStatus() + "] -> [" + status + "]");
		project.setStatus(status);
		project.setModified(new Date());
		project.setModifiedBy(op);
		projectDAO.update(project);
	}

	private File getArchiveDirectory(Project project, OrganisationPerson op) {
		// Example: base directory /export, organisation 12 and project 345 give
		// /export/12/project_345.
		return new File(new File(getAllowedBaseDir(), String.valueOf(op.getOrganisation().getId())), "project_" + project.getId());
	}

	private static File archivedFile(File dir, DataFile f) {
		// Backslashes in the stored name become the platform separator, so on Unix a\b.plt ends up
		// as files/<prefix>/a/b.plt.
		return new File(new File(new File(dir, FILES_DIR), f.repository.toPrefix()), f.name.replace("\\", File.separator));
	}

	/**
	 * Pairs a stored file name with its repository; the list built from it is not deduplicated, so
	 * a name listed twice is handled twice.
	 */
	private static class DataFile {
		private final String name;
		private final CDESFileRepository repository;

		private DataFile(String name, CDESFileRepository repository) {
			this.name = name;
			this.repository = repository;
		}
	}

	/**
	 * The plan files and attachments of every document version of every sub project.
	 */
	@SuppressWarnings("unchecked")
	private List<DataFile> getDataFiles(Project project) {
		List<DataFile> ret = new ArrayList<DataFile>();
		// Sub projects come sorted by code name, the order in which their files are archived,
		// deleted and restored.
		for (SubProject sp : project.getSubProjectsSortedByCodeName()) {
			List<DocumentVersion> dvs = documentVersionDAO.getDocumentVersions(sp.getId(), DocumentVersionDAO.SUBPROJECT);
			for (DocumentVersion dv : dvs) {
				// A version without a file name is skipped, but its attachments are still
				// collected.
				if (dv.getFileName() != null) {
					ret.add(new DataFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY));
				}
				for (Attachment att : attachmentDAO.getAll(dv.getId())) {
					if (att.getFileName() != null) {
						ret.add(new DataFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY));
					}
				}
			}
		}
		return ret;
	}

	private Locale getLocale(Integer personId) {
		// A null person id falls back to the server's default locale.
		if (personId == null) {
			return Locale.getDefault();
		}
		Person person = personDAO.get(personId);
		String userLocale = person.getPersonVariables(false) == null ? null : person.getPersonVariables(false).getUserLocale();
		// The whole stored string becomes the locale's language, so a value such as "de" gives
		// German and is not split at an underscore.
		return userLocale == null ? Locale.getDefault() : new Locale(userLocale);
	}

	private static SubProject getContext(Project project) {
		List<SubProject> sps = project.getSubProjectsSortedByCodeName();
		// The index gets a sub project context only when the project has exactly one sub project;
		// otherwise it gets null.
		return sps.size() == 1 ? sps.get(0) : null;
	}

	/**
	 * Matching ignores case, and null or any unknown format packs the originals.
	 */
	private static int toArchiveType(String format) {
		if ("pdf".equalsIgnoreCase(format)) {
			return ArchiveHelper.ARCHIVE_TYPE_PDF;
		}
		if ("both".equalsIgnoreCase(format)) {
			return ArchiveHelper.ARCHIVE_TYPE_BOTH;
		}
		return ArchiveHelper.ARCHIVE_TYPE_ORIGINAL;
	}

	private static String newFileName(String prefix, Integer id) {
		// Example: bulk_42_<current millis>.zip; two calls with the same prefix and id in the same
		// millisecond produce the same name.
		return prefix + "_" + id + "_" + System.currentTimeMillis() + ".zip";
	}

	/**
	 * The versions the search selects in each sub project, each with the older versions of its
	 * document unless only the current ones are asked for.
	 */
	@SuppressWarnings("unchecked")
	private Map<DocumentVersion, List<DocumentVersion>> getDocumentVersions(Project project, ReviewCycleStatusSearch search, boolean onlyCurrent) {
		Map<DocumentVersion, List<DocumentVersion>> ret = new LinkedHashMap<DocumentVersion, List<DocumentVersion>>();
		for (SubProject sp : project.getSubProjectsSortedByCodeName()) {
			List<DocumentVersion> current = reviewOperations.getDocumentHighestVersions(sp.getId(), search);
			// A null result means the sub project contributes nothing rather than failing.
			if (current == null) {
				continue;
			}
			for (DocumentVersion dv : current) {
				List<DocumentVersion> previous = new ArrayList<DocumentVersion>();
				if (!onlyCurrent) {
					// Every other version of the document, matched by id, counts as an older
					// version, in the order the document returns them.
					for (DocumentVersion old : dv.getDocument().getAllDocumentVersions()) {
						if (!old.getId().equals(dv.getId())) {
							previous.add(old);
						}
					}
				}
				// The LinkedHashMap keeps sub projects in code name order and versions in search
				// order, which is the order of entries in the zip and the index.
				ret.put(dv, previous);
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private static Map<DocumentVersion, List<DocumentVersion>> getOrderVersions(PlottOrder order) {
		Map<DocumentVersion, List<DocumentVersion>> ret = new LinkedHashMap<DocumentVersion, List<DocumentVersion>>();
		for (PlottOrderItem item : (Collection<PlottOrderItem>) order.getOrderItems().values()) {
			ret.put(item.getDocumentVersion(), new ArrayList<DocumentVersion>());
		}
		return ret;
	}

	/**
	 * Writes the zip with the files of the versions and an index.html into the temporary repository.
	 * A file that cannot be packed is recorded in the status's error messages and skipped.
	 * pdfParameters, when given, holds the parameters of the PDF mime source by version id and
	 * selects the custom label rendering.
	 */
	private CDESDataFile writeBulkDownload(String fileName, Map<DocumentVersion, List<DocumentVersion>> versions, SubProject context,
			Locale locale, int archiveFormat, boolean includeAttachments, boolean withHistory, ArchiveJobStatus status,
			Map<Integer, Object[]> pdfParameters) {
		// Callers may pass null, in which case nobody can follow the progress or read the errors.
		if (status == null) {
			status = new ArchiveJobStatus();
		}
		I18n i18n = I18nFactory.getI18n(locale);
		CDESDataFile df = new CDESDataFile(CDESFileRepository.TEMPREPOSITORY, fileName);
		int total = 0;
		// Counts one per version packed, current or older, not per rendering or attachment: 2
		// current versions with 3 and 0 older ones give 5, matching the one increment per
		// writeEntry call.
		for (List<DocumentVersion> previous : versions.values()) {
			total += 1 + previous.size();
		}
		status.setTotalFiles(total);
		ZipArchiveOutputStream zos = null;
		try {
			File file = fileFinder.buildFile(df);
			if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
				throw new IOException("Could not create directory [" + file.getParentFile().getAbsolutePath() + "]");
			}
			zos = new ZipArchiveOutputStream(file);
			// Entry paths are built relative to index.html, and the layout differs when older
			// versions are packed.
			int initialPoint = withHistory ? ArchiveHelper.PATH_RELATIVE_TO_INDEX_WITH_HISTORY : ArchiveHelper.PATH_RELATIVE_TO_INDEX_NO_HISTORY;
			List<ArchiveBulkDownloadEntry> entries = new ArrayList<ArchiveBulkDownloadEntry>();
			// Shared by every writeEntry call, so each entry name is written at most once in the
			// whole zip.
			Set<String> packed = new HashSet<String>();
			for (Map.Entry<DocumentVersion, List<DocumentVersion>> e : versions.entrySet()) {
				ArchiveBulkDownloadEntry entry = writeEntry(zos, packed, e.getKey(), i18n, initialPoint, archiveFormat, includeAttachments, status,
						pdfParameters);
				for (DocumentVersion old : e.getValue()) {
					// Older versions are written with null parameters and so always get the
					// standard PDF rendering.
					entry.getPreviousVersions().put(old.getId(),
							writeEntry(zos, packed, old, i18n, initialPoint, archiveFormat, includeAttachments, status, null));
				}
				entries.add(entry);
			}
			// The index comes last because it needs the paths of every packed entry; it goes into
			// the same zip stream.
			new ArchiveTableOfContentsWriter(i18n).writeTableOfContents(zos, entries, locale, context, status, enableCustomerLogo);
			zos.close();
			// Setting the stream to null keeps the finally block from closing it again; the length
			// is read after closing, so it includes the zip's central directory.
			zos = null;
			status.setArchiveFileSize(file.length());
			return df;
		} catch (Exception e) {
			// Any exception, runtime ones included, becomes an ActionException, and the partly
			// written file is not deleted.
			throw new ActionException("Caught " + e.getClass().getSimpleName() + " writing bulk download [" + fileName + "].", e);
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					log.warn("Error closing zip [" + fileName + "]", e);
				}
			}
		}
	}

	private ArchiveBulkDownloadEntry writeEntry(ZipArchiveOutputStream zos, Set<String> packed, DocumentVersion dv, I18n i18n, int initialPoint, int archiveFormat,
			boolean includeAttachments, ArchiveJobStatus status, Map<Integer, Object[]> pdfParameters) throws IOException {
		ArchiveBulkDownloadEntry entry = new ArchiveBulkDownloadEntry(dv.getId());
		Document doc = dv.getDocument();
		ObjectPlanner op = doc.getObjectPlanner();
		entry.setName(dv.getName());
		entry.setTitle(doc.getContent() != null ? doc.getContent() : "");
		// The text fields fall back to empty strings when null, except the object code and the
		// status name, which are taken as they are.
		entry.setPlanner(op.getPlanner() != null && op.getPlanner().getOrganisation() != null ? op.getPlanner().getOrganisation().getName() : "");
		entry.setObject(op.getObject().getCode());
		entry.setObjectplanner(op.getCode() != null ? op.getCode() : "");
		entry.setObjectkm(op.getObject().getKms() != null ? op.getObject().getKms() : "");
		entry.setStatus(DocumentTranslator.getStatusName(i18n, dv.getStatus()));

		if (archiveFormat != ArchiveHelper.ARCHIVE_TYPE_PDF) {
			String path = ArchiveHelper.getDocumentVersionFilename(dv, i18n, initialPoint, false);
			try {
				// A missing original is recorded as an error and the entry has no document path,
				// while an IOException while opening or copying aborts the whole download.
				File src = fileFinder.findFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
				InputStream is = new FileInputStream(src);
				try {
					putEntry(zos, packed, path, is);
				} finally {
					is.close();
				}
				// Also set when putEntry skipped a duplicate name, so the path then points at the
				// entry packed earlier under that name.
				entry.setDocumentPath(path);
			} catch (FileHandleException e) {
				addError(status, "Document version [" + dv.getName() + "] id=[" + dv.getId() + "]: " + e.getMessage(), e);
			}
		}
		if (archiveFormat != ArchiveHelper.ARCHIVE_TYPE_ORIGINAL) {
			String path = ArchiveHelper.getDocumentVersionFilename(dv, i18n, initialPoint, true);
			// a PDF original already packed under this name serves as the rendering
			writePdf(zos, packed, entry, dv, path, status, pdfParameters);
		}
		if (includeAttachments) {
			String path = ArchiveHelper.getReviewProtocollFilename(dv, i18n, initialPoint);
			// Returns true also when the path was packed before, so the protocol path is recorded
			// for later versions that share it.
			if (writeMimeSource(zos, packed, path, "documentVersionReviewProtocolPdfMimeSource", new Object[] { dv.getId() }, status, dv)) {
				entry.setReviewProtocolPath(path);
			}
			for (Attachment att : attachmentDAO.getAll(dv.getId())) {
				String attPath = ArchiveHelper.getAttachmentFilename(att, dv, i18n, initialPoint);
				try {
					File src = fileFinder.findFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
					InputStream is = new FileInputStream(src);
					try {
						putEntry(zos, packed, attPath, is);
					} finally {
						is.close();
					}
					// Attachments that could not be found are missing from this map and appear
					// only in the status's error messages.
					entry.getAttachments().put(att.getId(), attPath);
				} catch (FileHandleException e) {
					addError(status, "Attachment id=[" + att.getId() + "] of [" + dv.getName() + "]: " + e.getMessage(), e);
				}
			}
		}
		// Runs once per version whether or not some of its files failed, so the count reaches the
		// total computed in writeBulkDownload.
		status.increment();
		return entry;
	}

	/**
	 * Packs the PDF rendering, the custom label one when pdfParameters are given.
	 */
	private void writePdf(ZipArchiveOutputStream zos, Set<String> packed, ArchiveBulkDownloadEntry entry, DocumentVersion dv, String path, ArchiveJobStatus status,
			Map<Integer, Object[]> pdfParameters) throws IOException {
		// Custom parameters are used when given for this version id; otherwise only the id is
		// passed.
		Object[] parameters = pdfParameters != null && pdfParameters.get(dv.getId()) != null ? pdfParameters.get(dv.getId())
				: new Object[] { dv.getId() };
		// Once pdfParameters is given at all, the custom label source is chosen even for a version
		// without its own parameters.
		String source = pdfParameters != null ? "documentVersionCustomLabelPdfMimeSource" : "documentVersionPdfMimeSource";
		if (writeMimeSource(zos, packed, path, source, parameters, status, dv)) {
			entry.setPdfPreviewPath(path);
		}
	}

	private boolean writeMimeSource(ZipArchiveOutputStream zos, Set<String> packed, String path, String source, Object[] parameters, ArchiveJobStatus status,
			DocumentVersion dv) throws IOException {
		// Returning true without writing lets the caller record the path of the entry already
		// packed.
		if (packed.contains(path)) {
			// e.g. the review protocol, named after the document, of an older version
			return true;
		}
		VisitlessMimeSource mimeSource = mimeSourceFactory.getMimeSource(source);
		IMimeInputStream mis = null;
		try {
			mis = mimeSource.getMimeStream(parameters);
			// The entry is opened only after the stream was obtained, so a source that fails to
			// start adds no entry to the zip.
			zos.putArchiveEntry(new ZipArchiveEntry(path));
			byte[] buf = new byte[65536];
			int n;
			// Reads until the stream returns 0 or less.
			while ((n = mis.read(buf, 0, buf.length)) > 0) {
				zos.write(buf, 0, n);
			}
			zos.closeArchiveEntry();
			// The name is recorded only after the entry was closed.
			packed.add(path);
			return true;
		} catch (PreviewException e) {
			// The error is recorded and false tells the caller to leave the path unset, while
			// IOExceptions propagate and abort the download.
			addError(status, "Document version [" + dv.getName() + "] id=[" + dv.getId() + "] (" + source + "): " + e.getMessage(), e);
			return false;
		} finally {
			if (mis != null) {
				mis.close();
			}
		}
	}

	private static void addError(ArchiveJobStatus status, String message, Exception e) {
		log.error(message, e);
		// The message is both logged with its stack trace and kept in the status for the caller to
		// show.
		status.getErrorMessages().add(message);
	}

	/**
	 * Packs the stream unless an entry of that name is packed already.
	 */
	private static void putEntry(ZipArchiveOutputStream zos, Set<String> packed, String path, InputStream is) throws IOException {
		// Set.add returns false when the name is already present, so a duplicate name is dropped
		// without reading the stream.
		if (!packed.add(path)) {
			return;
		}
		zos.putArchiveEntry(new ZipArchiveEntry(path));
		copy(is, zos);
		zos.closeArchiveEntry();
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[65536];
		int n;
		// Copies until end of stream and closes neither stream; each caller closes its own
		// streams.
		while ((n = is.read(buf)) >= 0) {
			os.write(buf, 0, n);
		}
	}

	private static void copyFile(File src, File dest) throws IOException {
		// Missing parent directories are created first; a file already at dest is overwritten.
		if (!dest.getParentFile().isDirectory() && !dest.getParentFile().mkdirs()) {
			throw new IOException("Could not create directory [" + dest.getParentFile().getAbsolutePath() + "]");
		}
		InputStream is = new FileInputStream(src);
		try {
			OutputStream os = new FileOutputStream(dest);
			try {
				copy(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	private static void writeString(File file, String s) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			// Digests are Base64 text, so US-ASCII holds every character.
			os.write(s.getBytes("US-ASCII"));
		} finally {
			os.close();
		}
	}

	private static String readString(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
			copy(is, os);
			return new String(os.toByteArray(), "US-ASCII").trim();
		} finally {
			is.close();
		}
	}

	/**
	 * The Base64 digest of a file with {@link ArchiveService#EXPORT_DIGEST_ALGORITHM}, as
	 * {@link ProjectArchiveWriter#writeArchiveXml} returns it for the written project.xml.
	 */
	private static String digest(File file) throws IOException {
		try {
			DigestInputStream dis = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance(EXPORT_DIGEST_ALGORITHM));
			try {
				// The digest is updated as bytes are read, and this stream drops the written
				// bytes, so no copy of the file is kept in memory.
				copy(dis, new java.io.ByteArrayOutputStream() {
					@Override
					public void write(byte[] b, int off, int len) {
					}
				});
			} finally {
				dis.close();
			}
			return new String(Base64.encode(dis.getMessageDigest().digest()), "US-ASCII");
		} catch (NoSuchAlgorithmException e) {
			// Wrapped as IOException so the callers' IOException handling also covers an
			// unsupported algorithm.
			throw new IOException(e);
		}
	}

	/* ----------------------------------------------------------------------
	 * setters
	 * ---------------------------------------------------------------------- */

	public void setProjectDAO(ProjectDAO projectDAO) {
		// Each setter stores its value as given, without checking for null.
		this.projectDAO = projectDAO;
	}

	public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
		this.organisationPersonDAO = organisationPersonDAO;
	}

	public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	public void setDocumentVersionDAO(DocumentVersionDAO documentVersionDAO) {
		this.documentVersionDAO = documentVersionDAO;
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

	public void setOrderDAO(OrderDAO orderDAO) {
		this.orderDAO = orderDAO;
	}

	public void setPersonOperations(PersonOperations personOperations) {
		this.personOperations = personOperations;
	}

	public void setReviewOperations(ReviewOperations reviewOperations) {
		this.reviewOperations = reviewOperations;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setMimeSourceFactory(MimeSourceFactory mimeSourceFactory) {
		this.mimeSourceFactory = mimeSourceFactory;
	}

	public void setProjectArchiveWriter(ProjectArchiveWriter projectArchiveWriter) {
		this.projectArchiveWriter = projectArchiveWriter;
	}

	public void setExportBaseDir(String exportBaseDir) {
		this.exportBaseDir = exportBaseDir;
	}

	public void setEnableCustomerLogo(boolean enableCustomerLogo) {
		this.enableCustomerLogo = enableCustomerLogo;
	}

	public void setPdfZipCompressionFactorEstimate(double pdfZipCompressionFactorEstimate) {
		this.pdfZipCompressionFactorEstimate = pdfZipCompressionFactorEstimate;
	}

	public void setPltZipCompressionFactorEstimate(double pltZipCompressionFactorEstimate) {
		this.pltZipCompressionFactorEstimate = pltZipCompressionFactorEstimate;
	}
}
