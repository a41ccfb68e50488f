package at.cdes.gwtdto;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A file uploaded in a session and kept in a temporary place until it is used or expires.
 */
public class GWTSessionFile implements Serializable {

	private static final long serialVersionUID = 6218094529375214611L;

	private String id;
	/**
	 * The original file name without its extension.
	 */
	private String filename;
	/**
	 * The extension of the original file name, possibly empty.
	 */
	private String filetype;
	/**
	 * Where the file is stored.
	 */
	private String path;
	private Calendar expirationDate;

	public GWTSessionFile() {
	}

	public GWTSessionFile(String id, String filename, String filetype, String path, Calendar expirationDate) {
		this.id = id;
		this.filename = filename;
		this.filetype = filetype;
		this.path = path;
		this.expirationDate = expirationDate;
	}

	public String getId() {
		return id;
	}

	public String getFilename() {
		return filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public String getPath() {
		return path;
	}

	public Calendar getExpirationDate() {
		return expirationDate;
	}
}
