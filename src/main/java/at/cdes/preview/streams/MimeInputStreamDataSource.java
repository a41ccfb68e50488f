/*
 * Adapts an IMimeInputStream to javax.activation's DataSource. Each input stream handed out wraps
 * the one shared source and turns its IOError into IOException. Closing any of these streams
 * closes the source.
 */
package at.cdes.preview.streams;

import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Shows an {@link IMimeInputStream} as a read-only activation DataSource. The content can be read
 * once; every input stream handed out reads on from the same position.
 */
public class MimeInputStreamDataSource implements DataSource {

	private final IMimeInputStream stream;
	private final int bufferSize;

	public MimeInputStreamDataSource(IMimeInputStream stream, int bufferSize) {
		this.stream = stream;
		this.bufferSize = bufferSize;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// BufferedInputStream reads up to bufferSize bytes ahead, so bytes buffered by one
		// returned stream are never seen by a later one.
		return new BufferedInputStream(new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] b = new byte[1];
				int n;
				// Retries while the source yields 0 bytes, because a single-byte read must return
				// a byte or -1. The mask turns byte 0xFF into 255, not -1.
				do {
					n = read(b, 0, 1);
				} while (n == 0);
				return n < 0 ? -1 : b[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				try {
					return stream.read(b, off, len);
				} catch (IOError e) {
					// The IOError stays as the cause, since InputStream callers only handle
					// IOException.
					throw new IOException(e.getMessage(), e);
				}
			}

			@Override
			public void close() {
				stream.close();
			}
		}, this.bufferSize);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("[" + this.stream.getPrettyName() + "] is read-only.");
	}

	@Override
	public String getContentType() {
		return this.stream.getMimeType();
	}

	@Override
	public String getName() {
		return this.stream.getPrettyName();
	}
}
