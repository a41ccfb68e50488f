package at.cdes.preview.streams;

import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.apache.log4j.Logger;

/**
 * Serves a file. The file is opened when the stream is built, and the renderer reads it again by
 * name as often as it needs.
 */
public class FileMimeInputStream implements IMimeInputStream {
	private static final Logger log = Logger.getLogger(FileMimeInputStream.class);

	private final File file;
	private final String uniqueName;
	private final String prettyName;
	private final String mimeType;
	private InputStream is;

	public FileMimeInputStream(File file, String uniqueName, String prettyName, String mimeType) throws IOError {
		this.file = file;
		this.uniqueName = uniqueName;
		this.prettyName = prettyName;
		this.mimeType = mimeType;
		try {
			this.is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new IOError("Cannot open file [" + file + "]", e);
		}
	}

	/**
	 * For an uploaded file: path is its place on disk and also its unique name; fileName and
	 * fileType (the extension) make the pretty name, and the extension gives the mime type.
	 */
	public FileMimeInputStream(String path, String fileName, String fileType) throws IOError {
		this(new File(path), path, fileType == null || fileType.isEmpty() ? fileName : fileName + "." + fileType,
				URLConnection.getFileNameMap().getContentTypeFor(fileName + "." + fileType));
	}

	public File getFile() {
		return this.file;
	}

	@Override
	public String getUniqueName() {
		return this.uniqueName;
	}

	@Override
	public String getPrettyName() {
		return this.prettyName;
	}

	@Override
	public String getMimeType() {
		return this.mimeType;
	}

	@Override
	public double getLastModified() {
		return 0.001 * this.file.lastModified();
	}

	@Override
	public long getStreamSize() {
		return this.file.length();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOError {
		try {
			return this.is.read(b, off, len);
		} catch (IOException e) {
			throw new IOError("Error reading file [" + this.file + "]", e);
		}
	}

	/**
	 * Closing twice does nothing; a failure to close is only logged.
	 */
	@Override
	public void close() {
		if (this.is == null)
			return;
		try {
			this.is.close();
		} catch (IOException e) {
			log.warn("Error closing file [" + this.file + "]", e);
		}
		this.is = null;
	}
}
