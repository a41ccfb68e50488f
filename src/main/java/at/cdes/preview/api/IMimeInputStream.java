package at.cdes.preview.api;

/**
 * A stream of content with the names and the mime type it is served under. It is read once and
 * closed by whoever holds it last; closing never fails.
 */
public interface IMimeInputStream {

	/**
	 * @return a name that identifies the content, e.g. for caching.
	 */
	public String getUniqueName();

	/**
	 * @return the file name shown to the user.
	 */
	public String getPrettyName();

	public String getMimeType();

	/**
	 * @return the modification time in seconds since the epoch.
	 */
	public double getLastModified();

	/**
	 * @return the number of bytes of the whole content.
	 */
	public long getStreamSize();

	/**
	 * Reads like {@link java.io.InputStream#read(byte[], int, int)}.
	 * 
	 * @return the number of bytes read, or -1 at the end of the content.
	 */
	public int read(byte[] b, int off, int len) throws IOError;

	public void close();
}
