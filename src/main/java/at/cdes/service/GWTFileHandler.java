/*
 * Stores uploaded files temporarily, from a commons-fileupload FileItem or from a name, type and
 * stream, and returns GWTSessionFile handles; a session file id then yields the original name or a
 * FileMimeInputStream.
 */
package at.cdes.service;

import at.cdes.gwtdto.GWTSessionFile;
import at.cdes.preview.api.IOError;
import at.cdes.preview.streams.FileMimeInputStream;

import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

public interface GWTFileHandler {

	public GWTSessionFile saveFileTemporary(FileItem fileItem);

	public GWTSessionFile saveFileTemporary(String filename, String filetype,
			InputStream inputStream);

	public GWTSessionFile getSessionFile(String filename, String filetype, String path);

	public String getOriginalFileName(String sessionFileId);

	public FileMimeInputStream getFileMimeInputStream(String sessionFileId) throws IOError;
	
	public String getRandomFileName();
}
