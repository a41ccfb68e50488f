/*
 * Turns the PDF preview into an editable redlining PDF for one review-cycle position result.
 * getPDFProperties ensures a redlining attachment exists and finds the result's newest attachment
 * with a file. It then embeds a submit script whose URL carries the parameters plus those
 * attachment ids. getAnnotations checks that the participant matches the result and that the
 * result is unsigned. It then adds each node's FDF attachments from the version's review-cycle
 * cell, and only this result's attachments stay editable. Parameters are positional: version id,
 * result id, participant id and an attachment key that may be null.
 */
package at.cdes.ext.preview;

import at.cdes.bo.data.attachment.Attachment;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.file.CDESFileRepository;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.controller.actionhandler.login.URLMapper;
import at.cdes.db.dao.AttachmentDAO;
import at.cdes.db.dao.PersonDAO;
import at.cdes.db.dao.ProjectParticipantDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.preview.api.Annotation;
import at.cdes.preview.api.IOError;
import at.cdes.preview.api.PDFProperty;
import at.cdes.preview.api.PDFPropertyType;
import at.cdes.preview.streams.ByteArrayMimeInputStream;
import at.cdes.service.AttachmentOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.util.ImplContextHelper;
import at.cdes.util.ParameterHelper;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.UnsupportedDataTypeException;

import org.clazzes.util.io.IOUtil;
import org.xnap.commons.i18n.I18n;

public class DocumentVersionRedliningMimeSource extends DocumentVersionPdfMimeSource {
    
    /**
     * Gives the base URL for a person. applicationPath is appended to it to form the submit
     * target.
     */
    private URLMapper urlMapper;

    private PersonDAO personDAO;

    private AttachmentDAO attachmentDAO;

    private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

    private ProjectParticipantDAO projectParticipantDAO;

    private AttachmentOperations attachmentOperations;
    
    /**
     * Appended directly after the mapped URL, with no separator added.
     */
    private String applicationPath;

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Concatenates the mapped person URL, applicationPath, "?service=RedliningService&", the
     * parameters encoded by ParameterHelper under the name "sp", and the "#FDF" fragment.
     */
    private String constructUrl(Object[] params, Integer personId) throws UnsupportedDataTypeException {
        StringBuffer s = new StringBuffer();
        s.append(urlMapper.getURL(personDAO.get(personId) ) + applicationPath);
        s.append("?service=RedliningService&");
        s.append(ParameterHelper.constructURLParametersString("sp", params));
        s.append("#FDF");

        return s.toString();
    }

    /**
     * Produces a PDF JavaScript call to submitForm that sends form data and annotations as FDF to
     * url. The URL is inserted as given between double quotes.
     */
    private static String buildWSScript(String url) {
        StringBuffer sb = new StringBuffer();
        sb.append("this.submitForm({\n");
        // the mapped URL
        sb.append("     cURL: \"");
        sb.append(url);
        sb.append("\",\n");
        // submit as fdf
        sb.append("     cSubmitAs: \"FDF\",\n");
        // bAnnotations: consider annotations
        sb.append("     bAnnotations: true,\n");
        // bInclNMKey: consider the NM attribute
        sb.append("     bInclNMKey: true\n");
        sb.append("});\n");
        return sb.toString();
    }

    @Override
    protected List<PDFProperty> getPDFProperties(DocumentVersion dv, Object[] parameters, I18n i18n) throws UnsupportedDataTypeException {
        // The base annotation property comes first, and the script and message properties are
        // appended after it.
        List<PDFProperty> ret = super.getPDFProperties(dv, parameters, i18n);
        Integer documentVersionId = (Integer) parameters[0];
        Integer reviewCyclePositionResultId = (Integer) parameters[1];
        Integer projectParticipantId = (Integer) parameters[2];
        Long attachmentKey = (Long) parameters[3];

        ReviewCyclePositionResult res = reviewCyclePositionResultDAO.get(reviewCyclePositionResultId);
        // The result's attachments are read before a new attachment may be saved below.
        Collection<?> attachments = attachmentDAO.getAll(res.getId(), true);
        Attachment attachment = null;
        // An existing attachment is reused only when a key is given and getByKey finds one for
        // this participant. Otherwise a new redlining-delta attachment is built with that key and
        // saved for the result.
        if (attachmentKey != null)
            attachment = attachmentDAO.getByKey(attachmentKey, projectParticipantId);
        if (attachment == null) {
            attachment = new Attachment();
            attachment.setCreated(new Date());
            attachment.setRedliningDelta(true);
            attachment.setProjectParticipantId(projectParticipantId);
            attachment.setDocumentVersionId(documentVersionId);
            attachment.setKey(attachmentKey);
            // The returned attachment replaces the local one, and its id goes into the submit URL.
            attachment = attachmentOperations.saveReviewAttachmentSimple(attachment,
                    res);
        }
        // find the most recent attachment with a file for this position result
        Iterator<?> it = attachments.iterator();
        // Only attachments with a non-empty file name count. lastDate holds the newest creation
        // time and last_id its id. With files created at 100 and 200 and a file-less one at 300,
        // the attachment at 200 is chosen. On equal times the earlier one in iteration order is
        // kept.
        long lastDate = 0;
        Integer last_id = null;
        if (it.hasNext()) {
            Attachment att = (Attachment)it.next();
            if (att.getFileName() != null && att.getFileName().length() > 0) {
                lastDate = att.getCreated().getTime();
                last_id = att.getId();
            }
            while(it.hasNext()) {
                att = (Attachment)it.next();
                if (att.getFileName() != null && att.getFileName().length() != 0) {
                    if (att.getCreated().getTime() > lastDate) {
                        lastDate = att.getCreated().getTime();
                        last_id = att.getId();
                    }
                }
            }
        }

        Object [] params;
        // The URL parameters are the incoming ones followed by the working attachment id and, if
        // found, the newest file attachment id. For example, {dv, res, pp, key} becomes {dv, res,
        // pp, key, attId, lastId}.
        if (last_id != null) {
            params = new Object[parameters.length + 2];
            System.arraycopy(parameters, 0, params, 0, parameters.length);
            params[parameters.length] = attachment.getId();
            params[parameters.length + 1] = last_id;
        } else  {
            params = new Object[parameters.length + 1];
            System.arraycopy(parameters, 0, params, 0, parameters.length);
            params[parameters.length] = attachment.getId();
        }
        // The URL is mapped for the logged-in person, not for the participant given in the
        // parameters.
        String url = constructUrl(params, ImplContextHelper.getLoginPersonId());
        ret.add(new PDFProperty(PDFPropertyType.WS_SCRIPT, buildWSScript(url)));
        ret.add(new PDFProperty(PDFPropertyType.SUBMIT_MSG,
                i18n.tr("Bitte tragen Sie Ihre grafischen Komentare mit den angebotenen " +
                "Kommentierwerkzeugen ein und speichern Sie diese anschließend mittels des " +
                "Menüpunkts \"Speichern\" oder der Tastenkombination Strg-S.")));
        return ret;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Annotation> getAnnotations(DocumentVersion documentVersion, Object[] parameters) throws IOException, IOError, FileHandleException {
        
        Integer reviewCyclePositionResultId = (Integer) parameters[1];
        Integer projectParticipantId = (Integer) parameters[2];
        
        ReviewCyclePositionResult res = reviewCyclePositionResultDAO.get(reviewCyclePositionResultId);
        // A participant passes when it is among the participation's participants or is the
        // result's overriding participant. Anything else, or a signed result, raises
        // ActionException before any annotation is built.
        ProjectParticipation participation = res.getProjectParticipant().getParticipation();
        if (!participation.getProjectParticipants().containsKey(projectParticipantId)) {
            if (res.getOverridingProjectParticipant() == null ||
                    !res.getOverridingProjectParticipant().getId().equals(projectParticipantId))
                throw new ActionException("The result Id and the project participant id are not consistent.");
        }
        if (res.getSignature() != null) {
            throw new ActionException("The result has already been signed.");
        }

        // Any label overlay from the PDF source stays first in the list.
        List<Annotation> ret = super.getAnnotations(documentVersion, parameters);
        
        // collect the attachments of all nodes in the review cycle cell
        Collection nodes = documentVersion.getActualReviewCycleNode().getReviewCycleCell().getReviewCycleNodesSortedByPosition();
        // The cell's free nodes are appended after its positioned nodes, so annotations follow
        // that order.
        nodes.addAll(documentVersion.getActualReviewCycleNode().getReviewCycleCell().getFreeReviewCycleNodesSortedByPosition());
        Iterator nodeIt = nodes.iterator();
        while(nodeIt.hasNext()) {
                ReviewCycleNode node = (ReviewCycleNode)nodeIt.next();
                // retrieve the attachments
                List attachments = attachmentDAO.getAll(documentVersion.getId(), node.getId(), true);
                Iterator it = attachments.iterator();
                while(it.hasNext()) {
                        Attachment att = (Attachment)it.next();
                        
                    File file = getFileFinder().findFile(att.getFileName(), CDESFileRepository.ATTACHMENTREPOSITORY);
                        // The whole attachment file is read into memory. Its timestamp is the
                        // attachment's creation time in seconds.
                        ByteArrayMimeInputStream fdf_stream = new ByteArrayMimeInputStream (IOUtil.readByteArrayFromFile(file), 
                        		att.getCreated().getTime() * 0.001, att.getOriginalName(), "application/vnd.fdf");
                        
                        ProjectParticipant pp = projectParticipantDAO.get(att.getProjectParticipantId());
                        String reviewer_name = pp.getOrganisationPerson().getPerson().getCommonName() + ", " + 
                        pp.getOrganisationPerson().getOrganisation().getName(); 
                        
                        // Attachments without results, or with an empty result map, are skipped.
                        // Only the first result in the map decides the color and editability.
                        Map results = att.getResults();
                        if (results == null)
                                continue;
                        
                        Iterator rit = results.values().iterator();
                        if (!rit.hasNext()) {
                            continue;
                        }
                        ReviewCyclePositionResult res2 = (ReviewCyclePositionResult)rit.next();
                        // Without a realm the redline is "#FF0000". With a realm, its redlining
                        // color is used, or an empty string if the realm has none.
                        String color = "";
                        if (res2.getRealm() != null) {
                                if (res2.getRealm().getRedliningColor() != null) {
                                    color = res2.getRealm().getRedliningColor();
                                }
                        } else {
                            color = "#FF0000";
                        }
                        boolean read_only = true;
                        // Annotations of this exact result are editable. Others are read-only, and
                        // those of a different participant appear only once they have a digest.
                        if (res.getId().equals(res2.getId())) {
                            // result for this exact position result
                            read_only = false;
                        } else {
                                // skip undigested results of other project participants
                                if (!res.getProjectParticipant().getId().equals(res2.getProjectParticipant().getId()) && res2.getDigest() == null) {
                                    continue;
                                }
                        }
                    // The last argument is 1 for read-only and 0 for editable, while the label
                    // overlay from the base uses 2.
                    ret.add(new Annotation(fdf_stream, node.getName(), reviewer_name, color, read_only ? 1 : 0));
                }
        }
        return ret;
    }

    @Override
    public boolean needPDFPostProcessing(DocumentVersion documentVersion, Object[] parameters) {
        // Always true, replacing the label-dependent rule of DocumentVersionPdfMimeSource.
        return true;
    }

    /**
     * The collaborators are injected through these setters, and the methods above dereference them
     * without null checks.
     */
    public void setReviewCyclePositionResultDAO(ReviewCyclePositionResultDAO reviewCyclePositionResultDAO) {
        this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
    }
    
    public void setProjectParticipantDAO(ProjectParticipantDAO projectParticipantDAO) {
        this.projectParticipantDAO = projectParticipantDAO;
    }

    public void setAttachmentDAO(AttachmentDAO attachmentDAO) {
        this.attachmentDAO = attachmentDAO;
    }

    public void setAttachmentOperations(AttachmentOperations attachmentOperations) {
        this.attachmentOperations = attachmentOperations;
    }

    public void setUrlMapper(URLMapper urlMapper) {
        this.urlMapper = urlMapper;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

}
