package at.cdes.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds status information on an archiving job.
 *
 */
public class ArchiveJobStatus implements Serializable {
	private static final long serialVersionUID = -3457291177917986297L;
	
	/**
	 * All counters start at zero. Nothing ties packedFiles to totalFiles; each is set or
	 * incremented independently.
	 */
	private int totalFiles = 0;
	private int packedFiles = 0;
	private long archiveFileSize = 0;
	private List<String> errorMessages = new ArrayList<String>();
	
	/**
	 * The default constructor
	 */
	public ArchiveJobStatus(){}
	
	/**
	 * Sets the number of files to archive.
	 * @param totalFiles number of files which belong to a 
	 * packed file.
	 */
	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}
	
	/**
	 * Returns the number of files, which belong to the created packed file.
	 * @return number of files
	 */
	public int getTotalFiles() {
		return totalFiles;
	}
	
	/**
	 * Returns the current number of packed files. This value is updated with 
	 * each increment (see {@link #increment()}).
	 * @return the current number of packed files.
	 */
	public int getPackedFiles() {
		return packedFiles;
	}
	
	/**
	 * Sets number of packed files
	 * @param packedFiles The number of files, which are currently packed
	 */
	public void setPackedFiles(int packedFiles) {
		this.packedFiles = packedFiles;
	}
	
	/**
	 * Increments the number of packed files by one
	 */
	public void increment(){
		packedFiles++;
	}
	
	/**
	 * Delivers the archive file size.
	 * @return the file size of the packed file.
	 */
	public long getArchiveFileSize() {
		return archiveFileSize;
	}
	
	/**
	 * Sets the file size of the archive
	 * @param archiveFileSize the archive file size
	 */
	public void setArchiveFileSize(long archiveFileSize) {
		this.archiveFileSize = archiveFileSize;
	}
	
	/**
	 * Returns error messages, which occurred while archiving the files. 
	 * @return a list with error messages 
	 */
	public List<String> getErrorMessages() {
		// Returns the held list itself, never null. Adding to it changes this status.
		return errorMessages;
	}
}
