/*
 * Stores uploaded or copied files for documents, document versions, attachments, labels, document
 * references and planning notifications, and deletes them again. Each kind of file has its own
 * root directory, given through the setters. The save and copy methods build a relative folder
 * from the owning entity's ids (project and object, organisation, or network), create that folder
 * if it is missing, add a name from generateName, stream the bytes and return the relative path.
 * Later copy and delete calls take that path back, either resolved against the same root or looked
 * up through the FileFinder repositories. A root that was never set is null, and new File(null,
 * child) then resolves the child against the working directory.
 */
package at.cdes.bo.file;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.planningNotification.PlanningNotification;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;
import org.clazzes.util.io.IOUtil;

/**
 * Allows handling of uploaded files by saving them, copying them, and
 * deleting them again.
 * Files are stored in subfolders defined by the project id (and, for
 * documents, the object id). This setup is used to generate temporary
 * files, the files for the server as well as generating attachments.
 */
public class UploadFileHandler implements Serializable {

	static final long serialVersionUID = 1L;
	/**
	 * Root for saveUploaded; files are written straight into it with no project or object
	 * subfolders.
	 */
	private File tempDocumentPath;
	/**
	 * Root for document-version copies; generateRelativePath creates the project/object folders
	 * beneath it.
	 */
	private File documentPath;
	/**
	 * Root for version attachments; deleteAttachment resolves stored names against this same
	 * directory.
	 */
	private File attachmentPath;
	/**
	 * Root for label images, split into one subfolder per organisation id.
	 */
	private File labelPath;
	private File originalDocumentPath;
	/**
	 * Set as a File rather than a String, unlike the older roots; receives copies made by
	 * copyUploadedDocumentReference.
	 */
	private File documentRefPath;
    /**
     * Planning-notification roots are split by network id, not by project.
     */
    private File planningNotificationPath;
    private File planningNotificationAttachmentPath;
	/**
	 * Resolves stored names within a CDESFileRepository; the label and planning-notification
	 * deletes, the temporary reference files and copyLabel depend on it.
	 */
	private FileFinder fileFinder;

	static Logger logger = Logger.getLogger("UploadFileHandler");

	/**
	 * Joins the id, a dash, the current milliseconds and an optional extension: id 42, type "pdf"
	 * at 1000 ms gives "42-1000.pdf", and a null type gives "42-1000". Only null drops the dot, so
	 * "" gives "42-1000.". Two calls with the same id in the same millisecond give the same name,
	 * and FileOutputStream then truncates the earlier file. A null id throws NullPointerException.
	 */
	public String generateName(Integer id, String type) {
		return id.toString() + "-" + System.currentTimeMillis()
				+ (type != null ? "." + type : "");
	}

	/**
	 * Writes the stream into tempDocumentPath under a fresh name and returns the File itself, not
	 * a relative path. The caller's input stream is always closed here.
	 */
	public File saveUploaded(Document document, InputStream fis, String type)
			throws FileHandleException {
		FileOutputStream fos = null;
		try {
			File file = new File(tempDocumentPath, generateName(
					document.getId(), type));

			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 only at end of stream, so the loop stops there; a zero-length read
			// just writes nothing and loops again.
			while (((length = fis.read(buffer)) >= 0))
				fos.write(buffer, 0, length);
			// Closing inside the try lets a failed flush on close surface as an IOException; the
			// finally closes again so the streams are released when the copy fails halfway.
			fis.close();
			fos.close();
			// Registered only after a complete write, so the temporary file is removed when the
			// JVM exits normally.
			file.deleteOnExit();
			return file;

		} catch (IOException ioe) {
			throw new FileHandleException("Saving the temporary file", ioe);
		} finally {
			// An exception thrown from this finally block replaces any exception already
			// propagating from the try or catch.
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the temporary file",
							ioe);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the temporary file",
							ioe);
				}
		}
	}

	/**
	 * Saves the new file before deleting the old one, so a failed save leaves the old file in
	 * place. If the delete fails, the new file already exists but its path is not returned.
	 * oldFileName is used as a full path, matching the absolute path returned here.
	 */
	public String replaceUploaded(Document document, InputStream fis,
			String type, String oldFileName) throws FileHandleException {
		File file = saveUploaded(document, fis, type);

		logger.info("replacing uploaded, deleting file=[" + oldFileName + "]");
		deleteUploaded(oldFileName);

		return file.getAbsolutePath();
	}

	/**
	 * fileName is a path opened as given, such as one returned by replaceUploaded. The file is
	 * copied into documentPath/project/object/ under a new name that keeps the source extension,
	 * and the relative path is returned for storage.
	 */
	public String copyUploadedDocumentVersion(Document document,
			String fileName) throws FileHandleException {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			String relativePath = generateRelativePath(document)
					+ generateName(document.getId(),
							IOUtil.getFileExtension(fileName));
			File destinationFile = new File(documentPath, relativePath);
			// The source is opened before the destination is created, so a missing source fails
			// without leaving an empty file behind.
			fis = new FileInputStream(fileName);

			// createNewFile returns false when the file exists; the result is ignored because
			// FileOutputStream truncates it anyway.
			destinationFile.createNewFile();
			fos = new FileOutputStream(destinationFile);
			byte[] buffer = new byte[1024];
			int length;
			while (((length = fis.read(buffer)) >= 0))
				fos.write(buffer, 0, length);
			fis.close();
			fos.close();
			return relativePath;

		} catch (IOException ioe) {
			logger.error(ioe);
			throw new FileHandleException("Copy the temporary file", ioe);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Copy the temporary file",
							ioe);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Copy the temporary file",
							ioe);
				}

		}
	}

    /**
     * fileName supplies only the extension; the stored name comes from the notification id, inside
     * the folder of its network. The returned path is relative to planningNotificationPath.
     */
    public String savePlanningNotificationFile(PlanningNotification pn, String fileName, InputStream fis)
            throws FileHandleException {
        FileOutputStream fos = null;
        try {
            final String filePath = generatePlanningNotificationPath(pn)
                    + generateName(pn.getId(), IOUtil.getFileExtension(fileName));
            fos = new FileOutputStream(new File(planningNotificationPath, filePath));
            byte[] buffer = new byte[1024];
            int length;
            while (((length = fis.read(buffer)) >= 0))
                fos.write(buffer, 0, length);
            fis.close();
            fos.close();
            return filePath;

        } catch (IOException e) {
            throw new FileHandleException("Saving the planningNotification", e);
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    throw new FileHandleException("Saving the planningNotification", e);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new FileHandleException("Saving the planningNotification", e);
                }
        }
    }

    /**
     * Stores under attachmentPath/project/object/ of the version's document, named after the
     * version id. The returned relative name is the form deleteAttachment expects.
     */
    public String saveAttachment(DocumentVersion version, String originalFilename, InputStream is)
            throws FileHandleException {
        FileOutputStream fos = null;
        try {
            String fileName = generateAttachmentPath(version)
                    + generateName(version.getId(),IOUtil.getFileExtension(originalFilename));
            fos = new FileOutputStream(new File(attachmentPath, fileName));
            byte[] buffer = new byte[1024];
            int length;
            while (((length = is.read(buffer)) >= 0))
                fos.write(buffer, 0, length);
            is.close();
            fos.close();
            return fileName;

        } catch (IOException ioe) {
            throw new FileHandleException("Saving the attachment", ioe);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException ioe) {
                    throw new FileHandleException("Saving the attachment", ioe);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException ioe) {
                    throw new FileHandleException("Saving the attachment", ioe);
                }
        }
    }


    /**
     * Needs no entity, only the ids. A null networkId makes the folder "null/" through string
     * concatenation, and a null workflowActivityPosResId throws NullPointerException in
     * generateName.
     */
    public String savePlanningNotificationAttachment(Integer networkId, Integer workflowActivityPosResId, String originalFilename, InputStream fis)
            throws FileHandleException {
        FileOutputStream fos = null;
        try {
            String filePath = generatePlanningNotificationAttachmentPath(networkId)
                    + generateName(workflowActivityPosResId, IOUtil.getFileExtension(originalFilename));
            fos = new FileOutputStream(new File(planningNotificationAttachmentPath, filePath));
            byte[] buffer = new byte[1024];
            int length;
            while (((length = fis.read(buffer)) >= 0))
                fos.write(buffer, 0, length);
            fis.close();
            fos.close();
            return filePath;

        } catch (IOException e) {
            throw new FileHandleException("Saving the planningNotification", e);
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    throw new FileHandleException("Saving the planningNotification", e);
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new FileHandleException("Saving the planningNotification", e);
                }
        }
    }

	/**
	 * Returns "project/object/" with the platform separator, e.g. project 7 and object 12 give
	 * "7/12/" on Unix. It creates that folder under documentPath as a side effect. The result of
	 * mkdirs is ignored, so a folder that cannot be created shows up later as a
	 * FileNotFoundException when the file is opened.
	 */
	public String generateRelativePath(Document document) throws IOException {
		String prPath = document.getDocumentList().getSubProject()
				.getProject().getId().toString();
		String obPath = document.getObjectPlanner().getObject().getId()
				.toString();
		String relPath = prPath + File.separator + obPath + File.separator;
		File dir = new File(documentPath, relPath);
		if (!dir.exists())
			dir.mkdirs();
		return relPath;
	}

	/**
	 * Same layout as generateRelativePath, but under attachmentPath and reached through the
	 * version's document.
	 */
	private String generateAttachmentPath(DocumentVersion version)
			throws IOException {
		String prPath = version.getDocument().getDocumentList()
				.getSubProject().getProject().getId().toString();
		String obPath = version.getDocument().getObjectPlanner().getObject()
				.getId().toString();
		String relPath = prPath + File.separator + obPath + File.separator;
		File dir = new File(attachmentPath, relPath);
		if (!dir.exists())
			dir.mkdirs();
		return relPath;
	}

	/**
	 * Same project/object layout, rooted at documentRefPath.
	 */
	private String generateDocumentRefPath(DocumentRef docRef)
			throws IOException {
		String prPath = docRef.getDocument().getDocumentList().getSubProject()
				.getProject().getId().toString();
		String obPath = docRef.getDocument().getObjectPlanner().getObject()
				.getId().toString();
		String relPath = prPath + File.separator + obPath + File.separator;
		File dir = new File(documentRefPath, relPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return relPath;
	}

	/**
	 * Public so callers can get the folder for an original document; saveOriginalDocument uses it
	 * before naming the file.
	 */
	public String generateOriginalDocumentPath(DocumentVersion version)
			throws IOException {
		String prPath = version.getDocument().getDocumentList()
				.getSubProject().getProject().getId().toString();
		String obPath = version.getDocument().getObjectPlanner().getObject()
				.getId().toString();
		String relPath = prPath + File.separator + obPath + File.separator;
		File dir = new File(originalDocumentPath, relPath);
		if (!dir.exists())
			dir.mkdirs();
		return relPath;
	}

	/**
	 * Labels are grouped only by organisation id, e.g. organisation 3 gives "3/".
	 */
	private String generateLabelPath(Organisation org) throws IOException {
		String prPath = org.getId().toString();
		String relPath = prPath + File.separator;
		File dir = new File(labelPath, relPath);
		if (!dir.exists())
			dir.mkdirs();
		return relPath;
	}

    /**
     * A null network id concatenates to "null/" rather than failing.
     */
    private String generatePlanningNotificationPath(PlanningNotification pn) throws IOException {
        final String relPath = pn.getNetwork().getId() + File.separator;
        final File dir = new File(planningNotificationPath, relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return relPath;
    }

    private String generatePlanningNotificationAttachmentPath(Integer networkId) throws IOException {
        final String relPath = networkId+ File.separator;
        final File dir = new File(planningNotificationAttachmentPath, relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return relPath;
    }

    /**
     * A null name is ignored. Only a SecurityException becomes a FileHandleException, because the
     * boolean returned by delete is not inspected.
     */
    public void deletePlanningNotificationFile(String fileName) throws FileHandleException {
        if (fileName != null) {
            File file = fileFinder.findFile(fileName, CDESFileRepository.PLANNINGNOTIFICATIONREPOSITORY);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (SecurityException se) {
                    throw new FileHandleException("No permission to delete the file", se);
                }
            }
        }
    }

	/**
	 * Takes the path as given, not against any root, so relative names resolve against the working
	 * directory. A null name or a missing file is a no-op. A delete that returns false throws a
	 * FileHandleException with a fixed message.
	 */
	private void deleteUploaded(String fileName) throws FileHandleException {
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists())
				try {
					if (file.delete() == false)
						throw new FileHandleException(
								"Die Datei konnte nicht gel\u00f6scht werden");
				} catch (SecurityException e) {
					throw new FileHandleException(
							"No permission to delete the file", e);
				}
		}
	}

	/**
	 * Relative strings stay relative and are resolved against the working directory each time a
	 * file is built.
	 */
	public void setTempDocumentPath(String tempDocumentPath) {
		this.tempDocumentPath = new File(tempDocumentPath);
	}

	public void setDocumentPath(String uploadPath) {
		this.documentPath = new File(uploadPath);
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = new File(attachmentPath);
	}

	/**
	 * An attachment with a null or empty file name, or whose file is already gone, is skipped
	 * without error.
	 */
	public void deleteAttachment(Attachment att) throws FileHandleException {
		if (att.getFileName() == null || att.getFileName().length() == 0)
			return;

		File file = new File(attachmentPath, att.getFileName());
		if (!file.exists())
			return;

		try {
			if (file.delete() == false)
				throw new FileHandleException(
						"Die Datei konnte nicht gel\u00f6scht werden");
		} catch (SecurityException e) {
			throw new FileHandleException(
					"No permission to delete the file", e);
		}

	}

	public void setLabelPath(String labelPath) {
		this.labelPath = new File(labelPath);
	}

	/**
	 * name supplies only the extension and id the file name; the file lands in the organisation's
	 * folder under labelPath.
	 */
	public String saveLabel(String name, Integer id, Organisation org,
			InputStream is) throws FileHandleException {
		FileOutputStream fos = null;
		try {
			String fileName = generateLabelPath(org)
					+ generateName(id, IOUtil.getFileExtension(name));
			fos = new FileOutputStream(new File(labelPath, fileName));
			byte[] buffer = new byte[1024];
			int length;
			while (((length = is.read(buffer)) >= 0))
				fos.write(buffer, 0, length);
			is.close();
			fos.close();
			return fileName;

		} catch (IOException ioe) {
			logger.error("Encountered an error saving the label: ", ioe);
			throw new FileHandleException("Saving the label", ioe);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the label", ioe);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the label", ioe);
				}
		}
	}

	/**
	 * Unlike the other save methods there is no catch, so copy errors propagate as raw
	 * IOException. Only failures while closing in the finally are wrapped in FileHandleException.
	 */
	public String saveOriginalDocument(DocumentVersion version, String name,
			InputStream is) throws FileHandleException, IOException {
		FileOutputStream fos = null;
		try {
			String fileName = generateOriginalDocumentPath(version)
					+ generateName(version.getId(),
							IOUtil.getFileExtension(name));
			fos = new FileOutputStream(new File(originalDocumentPath, fileName));
			byte[] buffer = new byte[1024];
			int length;
			while (((length = is.read(buffer)) >= 0))
				fos.write(buffer, 0, length);
			is.close();
			fos.close();
			return fileName;

		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException ioe) {
					throw new FileHandleException(
							"Saving the original document", ioe);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ioe) {
					throw new FileHandleException(
							"Saving the original document", ioe);
				}
		}
	}

	/**
	 * Returns the absolute form of the configured root, which is the form some callers need to
	 * rebuild full paths.
	 */
	public String getDocumentPath() {
		return documentPath.getAbsolutePath();
	}

	public void setOriginalDocumentPath(String originalDocumentPath) {
		this.originalDocumentPath = new File(originalDocumentPath);
	}

	public String getOriginalDocumentPath() {
		return originalDocumentPath.getAbsolutePath();
	}

	/**
	 * Keeps only the last path segment of name and fileType, then puts the milliseconds in front.
	 * For example, name "dir/plan" and type "pdf" at 1000 ms give "1000plan.pdf", and a null name
	 * gives "1000null". Only the bare name is returned, for a later lookup in TEMPREPOSITORY.
	 * ActionException is not declared, so the language requires it to be unchecked.
	 */
	public String saveDocumentReferenceAttachmentTemporary(InputStream fis,
			String name, String fileType) throws FileHandleException {

		String baseName = lastPathSegment(name);
		String baseType = lastPathSegment(fileType);
		String filenameBase = null;
		if (baseType != null && baseType.length() > 0)
			filenameBase = System.currentTimeMillis() + baseName + "." + baseType;
		else
			filenameBase = System.currentTimeMillis() + baseName;
		File tmpRef = fileFinder.buildFile(filenameBase,
				CDESFileRepository.TEMPREPOSITORY);
		OutputStream os = null;
		try {
			os = new FileOutputStream(tmpRef);
			byte[] buf = new byte[16384];
			int n;
			// Stops at the first read that returns 0 or -1, unlike the >= 0 loops elsewhere in
			// this class.
			while ((n = fis.read(buf)) > 0)
				os.write(buf, 0, n);
			os.close();
			fis.close();
		} catch (FileNotFoundException e) {
			throw new ActionException("Caught FileNotFoundException writing to "
					+ name, e);
		} catch (IOException e) {
			throw new ActionException("Caught IOException writing to " + name,
					e);
		} finally {
			// Close errors are only logged here, so they never hide the ActionException thrown
			// above.
			closeQuietly(os);
			closeQuietly(fis);
		}

		return tmpRef.getName();
	}

	/**
	 * Cuts after the last '/' or '\\', whichever comes later. "a/b\\c.txt" gives "c.txt", and a
	 * string with neither separator gives pos -1, so the whole string is returned. A trailing
	 * separator yields "".
	 */
	private static String lastPathSegment(String value) {
		if (value == null)
			return null;
		int pos = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
		return value.substring(pos + 1);
	}

	/**
	 * Used where closing is best effort: the failure is logged and swallowed.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null)
			try {
				c.close();
			} catch (IOException e) {
				logger.error(e);
			}
	}

	public File getDocumentRefPath() {
		return documentRefPath;
	}

	public void setDocumentRefPath(File documentRefPath) {
		this.documentRefPath = documentRefPath;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	/**
	 * Copies the attachment for the given DocumentRef from the
	 * TEMPREPOSITORY to the permanent repository, also modifying the
	 * DocumentRef. Does NOT create or change a persistent entity.
	 * 
	 * @param ref
	 *            the {@link at.cdes.bo.data.document.DocumentRef DocumentRef} to copy
	 * @return the given argument, but with changed attachment filename
	 */
	public DocumentRef copyUploadedDocumentReference(DocumentRef ref) {
		// The temporary file is found by the ref's current attachment filename. It is copied into
		// documentRefPath/project/object/ with a name built from the ref id and its filetype.
		InputStream fis = null;
		OutputStream os = null;
		try {
			File oldAttachment = fileFinder.findFile(
					ref.getAttachmentFilename(),
					CDESFileRepository.TEMPREPOSITORY);
			String newFilename = generateDocumentRefPath(ref)
					+ generateName(ref.getId(), ref.getAttachmentFiletype());
			fis = new FileInputStream(oldAttachment);
			os = new FileOutputStream(new File(documentRefPath,
					newFilename));
			byte[] buf = new byte[16384];
			int n;
			while ((n = fis.read(buf)) > 0)
				os.write(buf, 0, n);
			os.close();
			fis.close();
			// The filename changes only after a complete copy, so on failure the ref still names
			// the temporary file. The temporary file itself is not removed.
			ref.setAttachmentFilename(newFilename);
			return ref;
		} catch (FileNotFoundException e) {
			throw new ActionException(
					"Caught FileNotFoundException copying DocumentRef", e);
		} catch (FileHandleException e) {
			throw new ActionException(
					"Caught FileHandleException copying DocumentRef", e);
		} catch (IOException e) {
			throw new ActionException(
					"Caught IOException copying DocumentRef", e);
		} finally {
			closeQuietly(os);
			closeQuietly(fis);
		}
	}

	/**
	 * Copies an existing label image into label2Copy's organisation folder under a new name that
	 * keeps the source extension. The source is looked up in LABELREPOSITORY, and the new relative
	 * name is returned.
	 */
	public String copyLabel(Label label2Copy, String name)
			throws FileHandleException {
		Organisation org = label2Copy.getOrganisation();
		label2Copy.getReviewCycle();

		FileOutputStream fos = null;
		FileInputStream fis = null;
		// Backslashes are turned into the platform separator before lookup, so a stored
		// "3\\5-1000.png" is found on Unix as "3/5-1000.png".
		name = name.replace('\\', File.separatorChar);

		try {
			String fileName = generateLabelPath(org)
					+ generateName(label2Copy.getId(),
							IOUtil.getFileExtension(name));
			fis = new FileInputStream(fileFinder.findFile(name,
					CDESFileRepository.LABELREPOSITORY));
			fos = new FileOutputStream(new File(labelPath, fileName));
			byte[] buffer = new byte[1024];
			int length;
			while (((length = fis.read(buffer)) >= 0))
				fos.write(buffer, 0, length);
			fis.close();
			fos.close();
			return fileName;

		} catch (IOException ioe) {
			logger.error("Encountered an error saving the label: ", ioe);
			throw new FileHandleException("Saving the label", ioe);
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the label", ioe);
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ioe) {
					throw new FileHandleException("Saving the label", ioe);
				}
		}
	}

	/**
	 * A null name is ignored, and the boolean result of delete is not inspected; only a
	 * SecurityException raises a FileHandleException.
	 */
	public void deleteLabelFile(String fileName) throws FileHandleException {
		if (fileName != null) {
			File file = fileFinder.findFile(fileName,
					CDESFileRepository.LABELREPOSITORY);
			if (file.exists()) {
				try {
					file.delete();
				} catch (SecurityException se) {
					throw new FileHandleException(
							"No permission to delete the file", se);
				}
			}
		}
	}

	/**
	 * For callers that must go on when a delete fails: the exception's stack trace is printed and
	 * the call returns normally.
	 */
	public void deleteUploadFile(String fileName) {
		try {
			deleteUploaded(fileName);
		} catch (FileHandleException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the canonical root and the filename with a separator and logs the canonical result. A
	 * missing file returns quietly, and a delete that returns false throws.
	 */
	public void deleteOriginalDocumentOrderFile(String filename)
			throws FileHandleException, IOException {
		File file = new File(originalDocumentPath.getCanonicalPath()
				+ File.separator + filename);
		logger.info("Trying to delete original document with path=["
				+ file.getCanonicalPath() + "]");
		if (!file.exists())
			return;
		try {
			if (file.delete() == false)
				throw new FileHandleException("The file could not be deleted.");
		} catch (SecurityException e) {
			throw new FileHandleException("No permission to delete the file", e);
		}

	}

    public File getPlanningNotificationPath() {
        return planningNotificationPath;
    }

    /**
     * Takes a File directly, unlike the String setters of the older roots.
     */
    public void setPlanningNotificationPath(File planningNotificationPath) {
        this.planningNotificationPath = planningNotificationPath;
    }

    public File getPlanningNotificationAttachmentPath() {
        return planningNotificationAttachmentPath;
    }

    public void setPlanningNotificationAttachmentPath(File planningNotificationAttachmentPath) {
        this.planningNotificationAttachmentPath = planningNotificationAttachmentPath;
    }
}
