/*
 * Declares project archiving: archiving, removing, restoring and reactivating a project's files,
 * each taking a password and possibly throwing WrongPasswordException, plus building bulk
 * downloads as CDESDataFile results and estimating archive size. The request methods take no
 * explanation, while archiveProject and restoreProjectFiles take the same ids plus an explanation.
 */
package at.cdes.service;

import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.ArchiveEstimation;
import at.cdes.util.ArchiveJobStatus;

import java.io.File;
import java.util.List;

public interface ArchiveService {
	/**
	 * Interface fields are implicitly public static final, and "SHA-1" is a standard Java
	 * MessageDigest algorithm name.
	 */
	String EXPORT_DIGEST_ALGORITHM = "SHA-1";

	public void requestArchiveProject(Integer projectId,
			Integer organisationPersonId, String password)
			throws WrongPasswordException;

	/**
	 * Password comes before organisationPersonId here, the reverse of requestArchiveProject, and
	 * the two String parameters can be swapped without a compile error.
	 */
	public void archiveProject(Integer projectId, String password,
			Integer organisationPersonId, String explanation) throws WrongPasswordException;
	
	public void removeProjectDataFiles(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException;
	
	public void requestRestoreProjectFiles(Integer projectId,
			Integer organisationPersonId, String password) throws WrongPasswordException;
	
	/**
	 * Same parameter order as archiveProject, not as requestRestoreProjectFiles.
	 */
	public void restoreProjectFiles(Integer projectId,
			String password, Integer organisationPersonId, String explanation) throws WrongPasswordException;

	public void activateProject(Integer projectId, Integer organisationPersonId, String password) throws WrongPasswordException;
	
	public File getAllowedBaseDir();

	public List<String> getImportableDirectories(Integer organisationId);
	
	/**
	 * Here format is a String, while getArchiveBulkDownload takes an int archiveFormat.
	 */
	public CDESDataFile getBulkDownload(Integer networkId, Integer personId, Integer projectId, ReviewCycleStatusSearch reviewCycleStatusSearch, String format, boolean currentOnly);
	/**
	 * orderId is a primitive long and cannot be null, unlike the Integer plotOrderId.
	 */
	public CDESDataFile getPlotOrderDeliveryNoteBulkDownload(Integer networkId, Integer projectId, long orderId, ArchiveJobStatus jobStatus, Integer plotOrderId, String format);

	public CDESDataFile getArchiveBulkDownload(Integer networkId, Integer personId, Integer projectId, 
			ReviewCycleStatusSearch reviewCycleStatusSearch, int archiveFormat, boolean onlyCurrent, boolean includeAttachments, 
			ArchiveJobStatus archiveJobStatus, String requestedFilePath);
	
	public ArchiveEstimation getArchiveSizeEstimate(Integer projectId, ReviewCycleStatusSearch reviewCycleStatusSearch, int archiveFormat, boolean onlyCurrent,
			boolean createThumbnails);
	
	public long getUsableDiskSpace();
	
	public CDESDataFile getPlotStudioBulkDownload(Integer networkId, Integer personId,
			Integer projectId, PlottOrder plottOrder, String requestedFilePath);
	
	public CDESDataFile getCustomLabelBulkDownload(Integer networkId, List<String[]> customLabelHeaderValues, List<String[]> customLabelTextFieldValues, String requestedFileName);


}
