/*
 * Streams a label's original uploaded file, unchanged, from the label repository, for the label
 * content found by the id in parameters[0]. The destination object is the network of the current
 * context, or null when the context has no network id.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.LabelDAO;
import at.cdes.db.dao.NetworkDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class LabelMimeSource implements VisitlessMimeSource {

	private FileFinder fileFinder;
	private NetworkDAO networkDAO;
	private LabelDAO labelDAO;

	public String getActionName() {
		return "labelsOverview";
	}

	public boolean isEditable() {
		return false;
	}

	public Object getDestinationObject(Object[] parameters) {
		return (ImplContextHelper.getContextNetworkId() != null ? networkDAO.get(ImplContextHelper
				.getContextNetworkId()) : null);
	}

	@Override
	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {

		Integer id = (Integer) parameters[0];

		LabelContent label = labelDAO.getLabelContent(id);

		File file;
		String unique;
		try {
			file = fileFinder.findFile(label.getOrigFileName(), CDESFileRepository.LABELREPOSITORY);
			// The unique name is derived from the same original file name and repository as the
			// lookup, and a failure in either call becomes an IOError.
			unique = fileFinder.makeUniqueName(label.getOrigFileName(), CDESFileRepository.LABELREPOSITORY);
		} catch (FileHandleException e) {
			throw new IOError("Invalid file handle when fetching the label", e);
		}
		// The offered name joins the label name and the original file type, e.g. Stamp and dwg
		// give Stamp.dwg; the MIME type comes from the stored original file name.
		return new FileMimeInputStream(file, unique, label.getName() + "." + label.getOrigFileType(),
				DefaultHttpContext.getInstance().getMimeType(label.getOrigFileName()));
	}

	public void setFileFinder(FileFinder fileFinder) {
		this.fileFinder = fileFinder;
	}

	public void setNetworkDAO(NetworkDAO networkDAO) {
		this.networkDAO = networkDAO;
	}

	public void setLabelDAO(LabelDAO labelDAO) {
		this.labelDAO = labelDAO;
	}

}
