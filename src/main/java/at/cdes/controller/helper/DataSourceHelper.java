package at.cdes.controller.helper;

import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;

import java.io.ByteArrayOutputStream;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

/**
 * Turns mime streams into activation data sources, e.g. for mail attachments and uploads.
 */
public class DataSourceHelper {

	private static final int BUFFER_SIZE = 16384;

	/**
	 * Reads the rest of the stream into memory, so the data source can be read any number of times
	 * (JavaMail reads an attachment once to choose its transfer encoding and once to write it). The
	 * data source has the name and the content type of the stream. The stream is not closed.
	 * 
	 * @throws IOError if reading the stream fails
	 */
	public static DataSource toDataSource(IMimeInputStream stream) throws IOError {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = stream.read(buffer, 0, buffer.length)) >= 0) {
			content.write(buffer, 0, n);
		}
		ByteArrayDataSource dataSource = new ByteArrayDataSource(content.toByteArray(), stream.getMimeType());
		dataSource.setName(stream.getPrettyName());
		return dataSource;
	}
}
