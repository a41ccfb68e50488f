/*
 * Serves the attachment file of a document reference as a stream. It looks the reference up by id
 * and locates its file through the file finder. The three collaborators are injected by setters
 * and must be set before any call.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.DocumentRefDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class DocumentRefMimeSource implements VisitlessMimeSource {

	private DocumentRefDAO documentRefDAO;
	private ProjectDAO projectDAO;
	private FileFinder fileFinder;
	
	@Override
	public String getActionName() {
		return "reviewProtocoll";
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getDestinationObject(Object[] parameters) {
		// Returns the project of the current context, or null when no project id is in context.
		return ImplContextHelper.getContextProjectId() != null ? projectDAO.get(ImplContextHelper.getContextProjectId()) : null;
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
		Integer id = (Integer) parameters[0];
		DocumentRef ref = documentRefDAO.get(id);
		
		String prettyFilename = null;
		File file;
		String unique;
		
		try {
			// Ids above zero are read from the document-reference repository; zero or negative ids
			// are read from the temporary repository.
			if(ref.getId()>0) {
				file = fileFinder.findFile(ref.getAttachmentFilename(), CDESFileRepository.DOCUMENTREFSREPOSITORY);
			} else { 
				file = fileFinder.findFile(ref.getAttachmentFilename(), CDESFileRepository.TEMPREPOSITORY);
			}
			// The unique name is always made against the document-reference repository, whichever
			// repository the file came from.
			unique = fileFinder.makeUniqueName(ref.getAttachmentFilename(), CDESFileRepository.DOCUMENTREFSREPOSITORY);
			prettyFilename = ref.getAttachmentOriginalFilename();

			// The type suffix is appended only when it is known; otherwise the original filename
			// is used as is.
			if (ref.getAttachmentFiletype() != null)
				prettyFilename = prettyFilename + "." + ref.getAttachmentFiletype();
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the DocumentRef", e);
		}
		
		// The stream is returned open, so the caller owns it and must close it.
		return new FileMimeInputStream(file, unique, prettyFilename, DefaultHttpContext.getInstance().getMimeType(ref.getAttachmentFilename()));
	}

	public void setDocumentRefDAO(DocumentRefDAO documentRefDAO) {
		this.documentRefDAO = documentRefDAO;
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setProjectDAO(ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}
	
}
