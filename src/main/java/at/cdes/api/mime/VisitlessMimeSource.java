package at.cdes.api.mime;

import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.PreviewException;

/**
 * A source of files (previews, documents, attachments) that is called with positional
 * parameters.
 */
public interface VisitlessMimeSource {

	public String getActionName();

	public boolean isEditable();

	public Object getDestinationObject(Object[] parameters);

	public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException;
}
