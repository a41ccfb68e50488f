/*
 * Serves a stored attachment as a download under the action name "downloadAttachment" and reports
 * it as not editable. getMimeStream loads the attachment by the Integer id in parameters[0], finds
 * its file in the attachment repository and wraps it with the attachment's original name and a
 * MIME type taken from the stored file name. The destination object is the project of the current
 * context, or null when no project id is set. The two DAOs and the file finder are injected
 * through setters and must be set before the methods that use them are called.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class AttachmentMimeSource implements VisitlessMimeSource {

	private AttachmentDAO attachmentDAO;
	private ProjectDAO projectDAO;
	private FileFinder fileFinder;

	@Override
	public String getActionName() {
		return "downloadAttachment";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getDestinationObject(Object[] parameters) {
		// The context project id is read twice, once for the null check and once for the lookup.
		return ImplContextHelper.getContextProjectId() != null ? projectDAO.get(ImplContextHelper.getContextProjectId()) : null;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters)
			throws PreviewException {
		// Only an Integer id is accepted here; a Long fails the cast.
		Integer id = (Integer)parameters[0];
		Attachment att = attachmentDAO.get(id);
		File file;
		String sUniqueName;
		try {
            file = fileFinder.findFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
            sUniqueName = fileFinder.makeUniqueName(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the documentversion", e);
		}
		// The stream is returned open, so closing it is left to the caller.
		return new FileMimeInputStream(file, sUniqueName, att.getOriginalName(),
				DefaultHttpContext.getInstance().getMimeType(att.getFileName()));
	}

	public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
		this.attachmentDAO = attachmentDAO;
	}

     public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
     }

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

}
