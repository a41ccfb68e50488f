package at.cdes.preview.streams;

import at.cdes.preview.api.IMimeInputStream;

/**
 * Serves content held in memory, e.g. an FDF file or a rendered image.
 */
public class ByteArrayMimeInputStream implements IMimeInputStream {

	private final byte[] data;
	private final double lastModified;
	private final String uniqueName;
	private final String prettyName;
	private final String mimeType;
	private int pos;

	/**
	 * @param lastModified the modification time in seconds since the epoch.
	 */
	public ByteArrayMimeInputStream(byte[] data, double lastModified, String prettyName, String mimeType) {
		this.data = data;
		this.lastModified = lastModified;
		this.prettyName = prettyName;
		this.mimeType = mimeType;
		this.uniqueName = prettyName;
	}

	/**
	 * The content is taken as modified now.
	 */
	public ByteArrayMimeInputStream(byte[] data, String prettyName, String mimeType) {
		this(data, 0.001 * System.currentTimeMillis(), prettyName, mimeType);
	}

	/**
	 * @return the whole content, independent of what was read.
	 */
	public byte[] getData() {
		return this.data;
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
		return this.lastModified;
	}

	@Override
	public long getStreamSize() {
		return this.data.length;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (this.pos >= this.data.length)
			return -1;
		int n = Math.min(len, this.data.length - this.pos);
		System.arraycopy(this.data, this.pos, b, off, n);
		this.pos += n;
		return n;
	}

	@Override
	public void close() {
	}
}
