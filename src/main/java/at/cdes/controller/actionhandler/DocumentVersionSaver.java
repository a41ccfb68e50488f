/*
 * Copies every file of one project from the source file location into the target one. For each
 * sub-project it takes the document versions of the active released list with their attachments,
 * the document references and the original-document orders; after all sub-projects it copies the
 * label contents of the project network's review cycles. save() walks this tree, logging and
 * skipping null branches through testNull, and hands each file name with its repository kind to
 * copyFile. copyFile resolves source and target through the two FileFinders and copies by channel
 * transfer. A synchronized State holds a finished flag that another thread can poll through
 * isFinished() while save() runs.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCycle;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentRef;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.file.FileFinder;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/*
    this class copies the files associated with the document versions
    of a project (plus attachments, document references, original
    documents and labels) into the target file location
 */
public class DocumentVersionSaver  {
    private static final Logger log = Logger.getLogger(DocumentVersionSaver.class);
    private final Project project;

    private final FileFinder sourceFileFinder;
    private final FileFinder targetFileFinder;
    private final OrderDAO orderDAO;
    private final AttachmentDAO attachmentDAO;

    // cross thread state
    private State state;

    /**
     * Both accessors synchronize on the State instance, and setFinished calls notifyAll, so any
     * thread waiting on this monitor wakes whenever the flag changes.
     */
    class State {
        private boolean finished;

        public synchronized boolean isFinished() {
            return finished;
        }

        public synchronized void setFinished(boolean finished) {
            this.finished = finished;
            notifyAll();
        }

    }

    protected DocumentVersionSaver(Project project,
                                FileFinder fileFinder,
                                FileFinder exportFileFinder,
                                OrderDAO orderDAO,
                                AttachmentDAO attachmentDAO) {
        this.project = project;
        this.sourceFileFinder = fileFinder;
        this.targetFileFinder = exportFileFinder;
        this.orderDAO = orderDAO;
        this.attachmentDAO = attachmentDAO;
        state = new State();
    }

    /**
     * this method traverses the project and copies all addressed files
     */
    public void save() {
        // The flag is cleared at the start, so a saver reads as busy for the whole run and can be
        // run again.
        state.setFinished(false);
        // Counts copyFile calls, not files actually written: a call that skips an empty name, an
        // existing label or an empty source still adds one.
        int count = 0;
        // A null project returns here, outside the try, so the flag has to be set by hand; every
        // later return goes through the finally, which sets it.
        if (project == null) {
            log.error("project == null");
            state.setFinished(true);
            return;
        }

        try {

            // Returning inside the try still reaches the finally, so the flag is set and a count
            // of zero is logged.
            if (project.getSubProjects() == null) {
                log.error("subProjects == null when saving project id=[" + project.getId() + "].");
                return;
            }

            final Map subProjectsMap = project.getSubProjects();
            if (testNull("subProjectsMap", subProjectsMap)) {
                return;
            }
            Collection<SubProject> subProjects = subProjectsMap.values();
            if (subProjects != null) {
                for (SubProject subProject : subProjects) {
                    if (!testNull("subProject", subProject)) {
                        log.info("Saving files of subproject [code=" + subProject.getCode() + ",name=" + subProject.getName() + "]...");
                        // Only the active released list is walked; the original-document orders
                        // further down are read even when this list is null.
                        ReleasedDocumentList releasedDocumentList = subProject.getActiveDocumentList();
                        if (!testNull("releasedDocumentList", releasedDocumentList)) {
                            Map documentMap = releasedDocumentList.getDocuments();
                            if (!testNull("documentMap", documentMap)) {
                                Collection<Document> documents = documentMap.values();
                                if (!testNull("documents", documents)) {
                                    for (Document document : documents) {
                                        if (!testNull("document", document)) {
                                            Collection<DocumentVersion> docVersions = document.getAllDocumentVersions();
                                            if (!testNull("docVersions", docVersions)) {
                                                for (DocumentVersion dv : docVersions) {
                                                    if (!testNull("documentVersion", dv)) {
                                                        // Each version's file comes from the plan
                                                        // repository, and its attachments are then looked up
                                                        // by the version id.
                                                        copyFile(dv.getFileName(), CDESFileRepository.PLANREPOSITORY);
                                                        count++;

                                                        //save attachments
                                                        List<Attachment> attachments = attachmentDAO.getAll(dv.getId());
                                                        if (!testNull("attachments", attachments)) {
                                                            for (Attachment attachment : attachments) {
                                                                if (!testNull("attachment", attachment)) {
                                                                    copyFile(attachment.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
                                                                    count++;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                            // Document references are read for each document
                                            // whether or not its version collection was null.
                                            Map docRefMap = document.getDocumentRefs();
                                            if (!testNull("docRefMap", docRefMap)) {
                                                Collection<DocumentRef> docRefs = docRefMap.values();

                                                // save docrefs
                                                for (DocumentRef ref : docRefs) {
                                                    if (!testNull("DocumentRef", ref)) {
                                                        copyFile(ref.getAttachmentFilename(), CDESFileRepository.DOCUMENTREFSREPOSITORY);
                                                        count++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        }
                        // save original documents
                        Collection<OriginalDocumentOrder> originals = orderDAO.getOriginalDocumentOrders(subProject.getId());
                        // A null or empty order list is skipped silently, unlike the other
                        // branches, which log an error.
                        if (originals != null && !originals.isEmpty()) {
                            for (OriginalDocumentOrder original : originals) {
                                if (!testNull("original", original)) {
                                    // A null file name is logged as an error here, while an empty
                                    // one reaches copyFile and is logged only at info level.
                                    if (!testNull("original.fileName", original.getFileName())) {
                                        copyFile(original.getFileName(), CDESFileRepository.ORIGINALDOCUMENTSREPOSITORY);
                                        count++;
                                    }
                                }
                            }
                        }
                        log.info("Successfully saved files of subproject [code=" + subProject.getCode() + ",name=" + subProject.getName() + "].");
                    }
                }
            }

            log.info("Saving labels of project [id=" + project.getId() + ",name=" + project.getName() + "]...");
            // Labels belong to the review cycles of the project's network, so they are copied once
            // per project after all sub-projects.
            Map reviewCycleMap = project.getNetwork().getReviewCycles();
            if (!testNull("reviewCycleMap", reviewCycleMap)) {
                Collection<ReviewCycle> reviewCycles = reviewCycleMap.values();
                if (!testNull("reviewCycles", reviewCycles)) {
                    for (ReviewCycle reviewCycle : reviewCycles) {
                        Map labelsMap = reviewCycle.getLabels();
                        if (!testNull("labelsMap", labelsMap)) {
                            Collection<Label> labels = reviewCycle.getLabels().values();
                            for (Label label : labels) {
                                if (!testNull("label", label)) {
                                    Collection<LabelContent> labelContents = label.getLabelContents().values();
                                    for (LabelContent labelContent : labelContents) {

                                        if (!testNull("labelContent", labelContent)) {
                                            // Labels use the label repository kind, which copyFile
                                            // skips quietly when the target already exists.
                                            copyFile(labelContent.getFileName(), CDESFileRepository.LABELREPOSITORY);
                                            count++;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            log.info("Successfully saved labels of project [id=" + project.getId() + ",name=" + project.getName() + "].");


        } catch (ActionException e) {
            log.error("Caught ActionException: ", e);
            throw e;
        } catch (IOException e) {
            log.error("Caught IOException: ", e);
            throw new ActionException("Caught IOException: ", e);
        }
        finally {
            // Runs on every exit from the try, normal or by exception, so a poller always sees the
            // flag set once save() has entered the try.
            state.setFinished(true);
            log.info("DocumentVersionSaver finished, [" + count + "] files copied.");
        }

    }

    /**
     * if obj is null log error and return true;
     * else return false
     *
     * @param comment name of the checked object, used in the log message
     * @param obj the object to check
     * @return true if obj is null
     */
    private boolean testNull(String comment, Object obj) {
        if (obj == null) {
            log.error(comment + " is null when saving files for project id=[" +
                    (project == null ? "null" : project.getId()) + "].");
            return true;
        }
        return false;
    }

    // maximum number of bytes per transfer call
    private static final long maxCount = 67076096L;

    /**
     * Resolves the source with findFile and the target with buildFile, checks both, creates
     * missing parent directories, and then copies the whole source file. An existing source that
     * is unreadable raises ActionException, while one that is not a regular file or is empty is
     * logged and skipped.
     */
    protected void copyFile(String fileName, CDESFileRepository kind) throws ActionException, IOException {
        if (fileName == null || "".equals(fileName)) {
            log.info("FileName is empty, kind=[" + kind + "].");
        } else {
            if (log.isDebugEnabled()) {
                log.debug("copy file [" + fileName + "] ...");
            }
            FileChannel inChannel = null, outChannel = null;
            try {
                File sourceFile = sourceFileFinder.findFile(fileName, kind);

                // The three checks apply only to an existing source, so a missing file falls
                // through to opening it; FileInputStream then throws an IOException, which is
                // wrapped into an ActionException below.
                if (sourceFile != null && sourceFile.exists() && !sourceFile.canRead()) {
                    throw new ActionException("Can't read file [" + sourceFile.getAbsolutePath() + "].");
                }
                if (sourceFile != null && sourceFile.exists() && !sourceFile.isFile()) {
                    log.error("[" + sourceFile.getAbsolutePath() + "] is not a regular file.");
                    return;
                }
                if (sourceFile != null && sourceFile.exists() && sourceFile.length() < 1) {
                    log.error("[" + sourceFile.getAbsolutePath() + "] has no length.");
                    return;
                }
                File targetFile = targetFileFinder.buildFile(fileName, kind);


                // The target is checked before any directory is created or any byte written, so a
                // refused copy leaves nothing behind.
                if (targetFile.exists()) {
                    // labels that already exist are skipped
                    if (kind == CDESFileRepository.LABELREPOSITORY) {
                        return;
                    }
                    // any other file must not exist yet
                    throw new ActionException("The file [" + targetFile.getAbsolutePath() + "] already exists.");
                }
                File targetDir = targetFile.getParentFile();
                // mkdirs creates every missing level of the path, and a false result is treated as
                // failure.
                if (!targetDir.exists()) {
                    if (!targetDir.mkdirs()) {
                        throw new ActionException("Unable to create subdirectory [" + targetDir + "].");
                    }
                }
                // The channels are held in the outer variables so the finally can close them even
                // when the copy loop fails.
                inChannel = new FileInputStream(sourceFile).getChannel();
                outChannel = new FileOutputStream(targetFile).getChannel();


                long size = inChannel.size();
                long position = 0;
                // copy in chunks of at most maxCount bytes
                while (position < size) {
                    // transferTo may move fewer bytes than asked, so the position advances by the
                    // count it returns; for example, a 150,000,000-byte file needs at least three
                    // calls, of 67,076,096, 67,076,096 and 15,847,808 bytes.
                    position += inChannel.transferTo(position, maxCount, outChannel);
                }

            } catch (IOException e) {
                // IOException and FileHandleException are both wrapped into ActionException with
                // the plain file name, so callers see one exception type.
                throw new ActionException("Caught IOException writing to " + fileName, e);
            } catch (FileHandleException e) {
                throw new ActionException("Caught filehandle exception writing to " + fileName, e);

            } finally {
                // An IOException from close is not caught here; it propagates to save(), which
                // wraps it.
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            }
        }
    }

    /**
     * Reads the flag through the synchronized State accessor, so a polling thread sees the value
     * save() last set.
     */
    public boolean isFinished() {
        return state.isFinished();
    }


}
