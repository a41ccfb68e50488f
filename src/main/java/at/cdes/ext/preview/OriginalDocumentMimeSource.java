/*
 * Serves the stored file of an original-document order from the originals repository, for the
 * order id in parameters[0]. The file is offered under the name of the document version on the
 * order's first item. The destination object is the project of the current context, or null when
 * none is set.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;
import org.clazzes.util.io.IOUtil;

public class OriginalDocumentMimeSource implements VisitlessMimeSource {

    private OrderDAO orderDAO;
    private ProjectDAO projectDAO;
    private FileFinder fileFinder;

    public String getActionName() {
        return "downloadDocumentVersion";
    }

    public boolean isEditable() {
        return false;
    }

    public Object getDestinationObject(Object[] parameters) {
        return (ImplContextHelper.getContextProjectId() != null ? projectDAO
                .get(ImplContextHelper.getContextProjectId()) : null);
    }

    @Override
    public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {

        Integer id = (Integer) parameters[0];

        OriginalDocumentOrder order = orderDAO.getOriginalDocumentOrder(id);
        File file;
        String unique;
        try {
            file = fileFinder.findFile(order.getFileName(), CDESFileRepository.ORIGINALDOCUMENTSREPOSITORY);
            unique = fileFinder
                    .makeUniqueName(order.getFileName(), CDESFileRepository.ORIGINALDOCUMENTSREPOSITORY);
        } catch (FileHandleException e) {
            // A failure in either the lookup or the unique-name call ends in an IOError before the
            // order items are read.
            throw new IOError("Invalid file handle when fetching the documentversion", e);
        }
        // Takes whichever item the map's value iteration yields first; an order without items
        // makes next() throw NoSuchElementException.
        OriginalDocumentOrderItem item = order.getOrderItems().values()
                .iterator().next();
        // The extension comes from the stored file name, not from the version: if it is pdf, a
        // version named Plan A is offered as Plan A.pdf. The MIME type is likewise taken from the
        // stored file name.
        String fileType = IOUtil.getFileExtension(order.getFileName());
        DocumentVersion dv = item.getDocumentVersion();

        return new FileMimeInputStream(
                file,
                unique,
                dv.getName() + "." + fileType,
                DefaultHttpContext.getInstance().getMimeType(
                        order.getFileName()));
    }


    public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setOrderDAO(OrderDAO orderDAO) {
        this.orderDAO = orderDAO;
    }

}
