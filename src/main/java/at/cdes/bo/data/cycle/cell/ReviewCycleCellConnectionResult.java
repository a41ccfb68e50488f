/*
 * Declares a recorded result of passing along a cell connection: the source and destination cell
 * results and document versions, the rule text, the acting project participant, a result date and
 * a comment. Through its parent interfaces it is also a data object, a hashed object and a signed
 * object.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.SignedObject;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.project.ProjectParticipant;

import java.util.Date;
import java.util.Map;

public interface ReviewCycleCellConnectionResult extends CdesDataObject, HashedObject, SignedObject {

    public DocumentVersion getDestinationDocumentVersion();

    public void setDestinationDocumentVersion(DocumentVersion destinationDocumentVersion);

    public ReviewCycleCellResult getDestinationReviewCycleCellResult();

    public void setDestinationReviewCycleCellResult(ReviewCycleCellResult destinationReviewCycleCellResult);

    public String getRule();

    public void setRule(String rule);

    public DocumentVersion getSourceDocumentVersion();

    public void setSourceDocumentVersion(DocumentVersion sourceDocumentVersion);

    public ReviewCycleCellResult getSourceReviewCycleCellResult();

    public void setSourceReviewCycleCellResult(ReviewCycleCellResult sourceReviewCycleCellResult);

    public ProjectParticipant getProjectParticipant();

    public void setProjectParticipant(ProjectParticipant projectParticipant);

    public Date getResultDate();

    public void setResultDate(Date resultDate);

    public String getComment();

    public void setComment(String comment);

    /**
     * Statements are exposed as a raw Map with no setter here, so implementations decide how
     * entries get into it.
     */
    public Map getStatements();
}
