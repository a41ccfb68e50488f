package at.cdes.impl.file;

import at.cdes.gwtdto.GWTSessionFile;
import at.cdes.preview.api.IOError;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.GWTFileHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.server.UID;
import java.util.Calendar;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * The Class CdesGWTFileHandler provides an implementation of the GWTFileHandler interface.
 *
 */
public class CdesGWTFileHandler implements GWTFileHandler {

	/** The session file upload registry containing references to all temp files in the upload directory. */
	private SessionFileUploadRegistry sessionFileUploadRegistry;
	
	/** The path to the temp upload directory. */
	private String tempUploadRepository;
	
	/** The number of minutes, after which a file in the temp directory is treated as expired. */
	private int fileExpirationMinutes;
	
	/* (non-Javadoc)
	 * @see at.cdes.service.GWTFileHandler#saveFileTemporary(org.apache.commons.fileupload.FileItem)
	 */
	@Override
	public GWTSessionFile saveFileTemporary(FileItem fileItem) {
		// Splits the client name into base and extension, dropping any directory part. For
		// example, "C:\docs\report.final.pdf" gives base "report.final" and type "pdf".
		String filetype = FilenameUtils.getExtension(fileItem.getName());
		String filename = FilenameUtils.getBaseName(fileItem.getName());	
		InputStream fis = null;
		try {
			fis = fileItem.getInputStream();
			return saveFileTemporary(filename, filetype, fis);
		} catch (IOException e) {
			// If the upload stream cannot be opened, this method returns null instead of a session
			// file.
			e.printStackTrace();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.service.GWTFileHandler#saveFileTemporary(java.lang.String, java.lang.String, java.io.InputStream)
	 */
	@Override
	public GWTSessionFile saveFileTemporary(String filename, String filetype, InputStream fis) {
		// The data is stored under a random name in the temp directory, and the client's name is
		// kept only in the registry entry.
		String tmpFileName = getRandomFileName();
		OutputStream os = null;
		try {
			File tmpFile = new File(tmpFileName);
			os = new FileOutputStream(tmpFile);
			byte[] buf = new byte[16384];
			int n;
			// Copies in 16 KiB chunks until read returns -1 at end of stream.
			while ((n = fis.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(os);
			IOUtils.closeQuietly(fis);
		}
		return getSessionFile(filename, filetype, tmpFileName);
	}

	/* (non-Javadoc)
	 * @see at.cdes.service.GWTFileHandler#getSessionFile(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public GWTSessionFile getSessionFile(String filename, String filetype, String filepath) {
		// The expiry is now plus fileExpirationMinutes, so 60 at 10:00 gives 11:00. With 0 the
		// entry counts as expired at the next check.
		Calendar expirationDate = Calendar.getInstance();
		expirationDate.add(Calendar.MINUTE, fileExpirationMinutes);
		GWTSessionFile sessionFile = new GWTSessionFile(
				new UID().toString(),
				filename,
				filetype,
				filepath,
				expirationDate);
		// Registering makes the file findable by its UID id and lets getExpiredSessionFiles pick
		// it up.
		sessionFileUploadRegistry.registerSessionFile(sessionFile);
		return sessionFile;
	}
	
	/* (non-Javadoc)
	 * @see at.cdes.service.GWTFileHandler#getOriginalFileName(java.lang.String)
	 */
	@Override
	public String getOriginalFileName(String sessionFileId) {
		GWTSessionFile sessionFile = sessionFileUploadRegistry.getSessionFile(sessionFileId);
		if(sessionFile == null || sessionFile.getFilename() == null) {
			// null was returned by registry or filename is missing!
			return null;
		}
		String ret = sessionFile.getFilename();
		// The extension is added only when non-empty, so "notes" with type "" stays "notes".
		if(sessionFile.getFiletype() != null && !sessionFile.getFiletype().isEmpty()) {
			// add extension for original filename
			ret += "." + sessionFile.getFiletype();         
		}
		return ret;
	}
	
	@Override
	public FileMimeInputStream getFileMimeInputStream(String sessionFileId) throws IOError {
		GWTSessionFile sessionFile = sessionFileUploadRegistry.getSessionFile(sessionFileId);
		FileMimeInputStream is = new FileMimeInputStream(sessionFile.getPath(), sessionFile.getFilename(), sessionFile.getFiletype());
		return is;
	}

	/**
	 * Gets a unique file name.
	 *
	 * @return the random file name
	 */
	@Override
	public String getRandomFileName() {
		UID uid = new UID();
		// ':' and '-' are stripped from the UID text because colons are not allowed in Windows
		// file names.
		return tempUploadRepository + File.separator + uid.toString().replace(":", "").replace("-", "") + ".tmp";
	}

	/**
	 * Sets the session file upload registry.
	 *
	 * @param sessionFileUploadRegistry the new session file upload registry
	 */
	public void setSessionFileUploadRegistry(
			SessionFileUploadRegistry sessionFileUploadRegistry) {
		this.sessionFileUploadRegistry = sessionFileUploadRegistry;
	}

	/**
	 * Sets the temp upload repository.
	 *
	 * @param tempUploadRepository the new temp upload repository
	 */
	public void setTempUploadRepository(String tempUploadRepository) {
		this.tempUploadRepository = tempUploadRepository;
	}

	/**
	 * Sets the file expiration minutes.
	 *
	 * @param fileExpirationMinutes the new file expiration minutes
	 */
	public void setFileExpirationMinutes(int fileExpirationMinutes) {
		this.fileExpirationMinutes = fileExpirationMinutes;
	}



}
