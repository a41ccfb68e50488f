// Replaces org.clazzes.util.io.IOUtil of the org.clazzes.util library (not available); written
// from its callers in this tree.
package org.clazzes.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class IOUtil {

	/**
	 * @return The extension of the last path component without the dot, e.g. "pdf" for
	 *         "a/b.c/plan.pdf", or null if that component has no dot.
	 */
	public static String getFileExtension(String fileName) {
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int dot = fileName.lastIndexOf('.');
		if (dot <= sep) {
			return null;
		}
		return fileName.substring(dot + 1);
	}

	public static byte[] readByteArrayFromFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
