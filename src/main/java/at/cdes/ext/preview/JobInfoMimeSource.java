/*
 * Offers the result file of a background job for download, finding the job through the service
 * invocation queue by the id in parameters[0]. getDestinationObject maps an archive job to its
 * project. getMimeStream opens the job's data file through the file finder and names the stream by
 * the file's path.
 */
package at.cdes.ext.preview;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.data.file.CDESDataFile;
import at.cdes.bo.file.FileFinder;
import at.cdes.bo.service.ArchiveServiceJobInfo;
import at.cdes.bo.service.JobInfo;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PreviewException;
import at.cdes.preview.streams.FileMimeInputStream;
import at.cdes.service.ServiceInvocationQueue;
import at.cdes.service.exception.FileHandleException;

import java.io.File;

import org.clazzes.util.http.osgi.DefaultHttpContext;

public class JobInfoMimeSource implements VisitlessMimeSource {

    private FileFinder fileFinder;
    private ProjectDAO projectDAO;
    private ServiceInvocationQueue serviceInvocationQueue;

    public String getActionName() {
        return "downloadDocumentVersion";
    }

    public boolean isEditable() {
        return false;
    }

    public Object getDestinationObject(Object[] parameters) {
        Integer id = (Integer) parameters[0];
        JobInfo jobInfo = serviceInvocationQueue.getRecentJobInfo(id);
        // Only archive job infos carry a project id here; any other kind, and a null job info,
        // yields a null destination.
        if (jobInfo instanceof ArchiveServiceJobInfo) {
            ArchiveServiceJobInfo aji = (ArchiveServiceJobInfo) jobInfo;
            return projectDAO.get(aji.getProjectId());
        }
        return null;
    }

    @Override
    public IMimeInputStream getMimeStream(Object[] parameters) throws PreviewException {
        Integer id = (Integer) parameters[0];
        JobInfo jobInfo = serviceInvocationQueue.getRecentJobInfo(id);
        // A null result is treated as a job still running. A result of any type other than a data
        // file cannot be streamed. Both cases end in an IOError before the file finder is called.
        if (jobInfo.getResult() == null) {
            throw new IOError("Job with id [" + id + "] has not been finished yet.");
        }
        if (!(jobInfo.getResult() instanceof CDESDataFile)) {
            throw new IOError("Job with id [" + id + "] does not have downloadable result.");
        }

        CDESDataFile df = (CDESDataFile) jobInfo.getResult();
        File file;
        String unique;
        try {
            file = fileFinder.findFile(df);
            // The data file's toString value serves as the stream's unique name.
            unique = df.toString();
        } catch (FileHandleException e) {
            throw new IOError("Invalid file handle when fetching the job info result", e);
        }
        // Download name and MIME type both come from the data file's path, so the type is whatever
        // the HTTP context maps that path's extension to.
        return new FileMimeInputStream(
                file,
                unique,
                df.getPath(),
                DefaultHttpContext.getInstance().getMimeType(
                        df.getPath()));
    }

    public void setFileFinder(FileFinder fileFinder) {
        this.fileFinder = fileFinder;
    }

    public void setServiceInvocationQueue(ServiceInvocationQueue serviceInvocationQueue) {
        this.serviceInvocationQueue = serviceInvocationQueue;
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }
}
