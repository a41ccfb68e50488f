package at.cdes.impl.file;

import at.cdes.gwtdto.GWTSessionFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class SessionFileUploadRegistry contains information about the temporary files, which have been uploaded.
 *
 */
public class SessionFileUploadRegistry {

	/** The session files. */
	private Map<String, GWTSessionFile> sessionFiles = new HashMap<String, GWTSessionFile>();
	
	/**
	 * Gets a SessionFile from the registry.
	 *
	 * @param id the id of the sessionFile
	 * @return the session file or null, if the sessionFile was not found
	 */
	public GWTSessionFile getSessionFile(String id) {
		return sessionFiles.get(id);
	}
		
	/**
	 * Register session file and return the newly created session file.
	 *
	 * @param id the id
	 * @param fileName the file name
	 * @param fileType the file type
	 * @param filePath the file path
	 * @param expirationDate the expiration date
	 * @return the session file
	 */
	public GWTSessionFile registerSessionFile(String id, String fileName, String fileType, String filePath, Calendar expirationDate) {
		return registerSessionFile(new GWTSessionFile(id, fileName, fileType, filePath, expirationDate));
	}

	/**
	 * Register session file.
	 *
	 * @param sessionFile the session file
	 * @return the'new' sessionFile
	 */
	public GWTSessionFile registerSessionFile(GWTSessionFile sessionFile) {
		// Registering again with the same id replaces the earlier entry.
		sessionFiles.put(sessionFile.getId(), sessionFile);
		return sessionFile;
	}
	
	/**
	 * Removes the session file.
	 *
	 * @param id the id of the to be removed sessionFile
	 */
	public void removeSessionFile(String id) {
		sessionFiles.remove(id);
	}

	/**
	 * Gets the total number of registered sessionFiles.
	 *
	 * @return the item count
	 */
	public int getItemCount() {
		return sessionFiles.size();
	}

	/**
	 * Returns all expired sessionFiles. 
	 * A sessionFile is expired if its expirationDate is before the current date.
	 *
	 * @return the expired session files
	 */
	public List<GWTSessionFile> getExpiredSessionFiles() {
		// A new list is returned, so callers can call removeSessionFile while iterating it without
		// touching the map's own iterator.
		List<GWTSessionFile> ret = new ArrayList<GWTSessionFile>();
		Calendar now = Calendar.getInstance();
		for (GWTSessionFile sessionFile : sessionFiles.values()) {
			// The comparison is strict, so an entry expiring at this exact instant is not returned
			// yet.
			if (sessionFile.getExpirationDate().before(now))
				ret.add(sessionFile);
		}
		return ret;
	}

	
}
