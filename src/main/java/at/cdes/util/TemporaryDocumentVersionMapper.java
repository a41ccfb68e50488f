/*
 * Copies an API `TemporaryDocumentVersion` and its label-seek result into the persisted
 * `TemporaryDocumentVersion`. `Long` ids are narrowed to `Integer`, and the label status becomes
 * two flags. The file type is derived from the stored file name. The comment and both
 * cell-connection ids are always cleared, and the destination cell comes from the review-cycle
 * cell id.
 */
package at.cdes.util;

import at.cdes.api.document.compositeDto.LabelStatus;
import at.cdes.api.document.compositeDto.SeekLabelResult;
import at.cdes.bo.data.document.TemporaryDocumentVersion;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class TemporaryDocumentVersionMapper {

    /**
     * Keeps an absent id as `null` instead of unboxing it. Values outside the `int` range wrap,
     * because `intValue` keeps only the low 32 bits.
     */
    private static Integer nullSafeIntValue(Long value) {
        if(value == null) {
            return null;
        } else {
            return value.intValue();
        }
    }

    public static TemporaryDocumentVersion mapVersion(at.cdes.api.document.compositeDto.TemporaryDocumentVersion documentVersion, Long reviewCycleCellId) {
        TemporaryDocumentVersion tdv = new TemporaryDocumentVersion();
        SeekLabelResult seekResult = documentVersion.getSeekResult();
        // Unlike the optional ids, this one is unboxed directly, so the unreleased document id
        // must be non-null.
        tdv.setDocumentId(documentVersion.getUnreleasedDocumentId().intValue());
        tdv.setLabelContentId(seekResult.getLabelContentId() == null ? null : seekResult.getLabelContentId().intValue());
        tdv.setFileName(documentVersion.getStoredFileName());
        // `OUTSIDE` and `IGNORED` each set exactly one flag; any other status leaves both false.
        tdv.setRenderLabelOutsideOfPlan(seekResult.getLabelStatus() == LabelStatus.OUTSIDE);
        tdv.setLabelIgnored(seekResult.getLabelStatus() == LabelStatus.IGNORED);
        tdv.setName(documentVersion.getPlanNumber());
        // Takes the text after the last dot, so "plan.v2.pdf" gives "pdf" and a name without a dot
        // gives "".
        tdv.setFileType(FilenameUtils.getExtension(documentVersion.getStoredFileName()));
        tdv.setLabelCorrelation(seekResult.getLabelCorrelation());
        tdv.setLabelOverlap(seekResult.getLabelOverlap());
        tdv.setLabelSeparation(seekResult.getLabelSeperation());
        tdv.setLabelXOffset(seekResult.getLabelXOffset());
        tdv.setLabelYOffset(seekResult.getLabelYOffset());
        tdv.setUserUnit(seekResult.getUserUnit());
        tdv.setUrx(seekResult.getUrx());
        tdv.setUry(seekResult.getUry());
        tdv.setLlx(seekResult.getLlx());
        tdv.setLly(seekResult.getLly());
        tdv.setUploaded(Date.from(documentVersion.getCreated()));
        tdv.setComment(null);
        tdv.setInvalidationCellConnectionId(null);
        tdv.setRevisionCellConnectionId(null);
        tdv.setDestinationCellId(nullSafeIntValue(reviewCycleCellId));
        return tdv;
    }

}
