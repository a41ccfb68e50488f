/*
 * Mutable bean of version data: ids of the document, the previous version, connections,
 * destination and revision cells, and invalidation targets, plus version formats, editability and
 * label flags. The constructor stamps the inherited upload date with the current time.
 * getLabelStatus turns the inherited label overlap and correlation values into a score that rises
 * with more overlap and with weaker correlation.
 */
package at.cdes.bo.data.document;

import java.util.Collection;
import java.util.Date;

public class TemporaryDocumentVersion extends BaseDocumentVersion
{
	static final long serialVersionUID = 1L;

	private Integer documentId;
	private Integer oldVersionId;
	private Integer connectionId;

	private String defaultComment;

	private Integer entryConditionId;

	private String usersName;

	private boolean labelIgnored;

	private Integer destinationCellId;

	private boolean labelExisting;
	private boolean fileTypeSupported;

	private boolean versionAEditable;
	private boolean versionBEditable;

	private String versionAFormat;
	private String versionBFormat;

	private String lastSeperator;

	private Integer attachmentIndex;

	/**
	 * Revision and invalidation ids are kept apart from destinationCellId and connectionId; this
	 * class only stores them.
	 */
	private Integer revisionDestinationCellId;
	private Integer revisionCellConnectionId;
	private Integer invalidationUploadDocumentVersionId;
	private Integer invalidationCellConnectionId;

	private boolean renderLabelOutsideOfPlan;
	private Integer labelOutsideContentId;

	private Collection<DocumentRef> documentRefs;

	/**
	 * uploaded holds the creation time until it is replaced; fileTypeSupported is set to false
	 * explicitly, the same as the boolean default.
	 */
	public TemporaryDocumentVersion()
	{
		this.uploaded = new Date();
		fileTypeSupported = false;
	}

	public Integer getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(Integer documentId)
	{
		this.documentId = documentId;
	}

	public Integer getOldVersionId()
	{
		return oldVersionId;
	}

	public void setOldVersionId(Integer oldVersionId)
	{
		this.oldVersionId = oldVersionId;
	}

	public Integer getConnectionId()
	{
		return connectionId;
	}

	public void setConnectionId(Integer connectionId)
	{
		this.connectionId = connectionId;
	}

	public Integer getEntryConditionId()
	{
		return entryConditionId;
	}

	public void setEntryConditionId(Integer entryConditionId)
	{
		this.entryConditionId = entryConditionId;
	}

	public void setUsersName(String usersName)
	{
		this.usersName = usersName;
	}

	public String getUsersName()
	{
		return usersName;
	}

	public void setDefaultComment(String defaultComment)
	{
		this.defaultComment = defaultComment;
	}

	public String getDefaultComment()
	{
		return defaultComment;
	}

	public void setLabelIgnored(boolean labelIgnored)
	{
		this.labelIgnored = labelIgnored;
	}

	public boolean isLabelIgnored()
	{
		return labelIgnored;
	}

	public void setDocumentRefs(Collection<DocumentRef> documentRefs)
	{
		this.documentRefs = documentRefs;
	}

	public Collection<DocumentRef> getDocumentRefs()
	{
		return documentRefs;
	}

	public void setDestinationCellId(Integer destinationCellId)
	{
		this.destinationCellId = destinationCellId;
	}

	public Integer getDestinationCellId()
	{
		return destinationCellId;
	}

	public void setLabelExisting(boolean labelExisting)
	{
		this.labelExisting = labelExisting;
	}

	public boolean isLabelExisting()
	{
		return labelExisting;
	}

	public void setVersionBEditable(boolean versionBEditable)
	{
		this.versionBEditable = versionBEditable;
	}

	public boolean isVersionBEditable()
	{
		return versionBEditable;
	}

	public void setVersionAEditable(boolean versionAEditable)
	{
		this.versionAEditable = versionAEditable;
	}

	public boolean isVersionAEditable()
	{
		return versionAEditable;
	}

	public void setVersionAFormat(String versionAFormat)
	{
		this.versionAFormat = versionAFormat;
	}

	public String getVersionAFormat()
	{
		return versionAFormat;
	}

	public void setVersionBFormat(String versionBFormat)
	{
		this.versionBFormat = versionBFormat;
	}

	public String getVersionBFormat()
	{
		return versionBFormat;
	}

	public void setLastSeperator(String lastSeperator)
	{
		this.lastSeperator = lastSeperator;
	}

	public String getLastSeperator()
	{
		return lastSeperator;
	}

	public void setFileTypeSupported(boolean fileTypeSupported)
	{
		this.fileTypeSupported = fileTypeSupported;
	}

	public boolean isFileTypeSupported()
	{
		return fileTypeSupported;
	}

	public void setAttachmentIndex(Integer attachmentIndex)
	{
		this.attachmentIndex = attachmentIndex;
	}

	public Integer getAttachmentIndex()
	{
		return attachmentIndex;
	}

	public Integer getRevisionDestinationCellId()
	{
		return revisionDestinationCellId;
	}

	public void setRevisionDestinationCellId(Integer revisionDestinationCellId)
	{
		this.revisionDestinationCellId = revisionDestinationCellId;
	}

	public Integer getRevisionCellConnectionId()
	{
		return revisionCellConnectionId;
	}

	public void setRevisionCellConnectionId(Integer revisionCellConnectionId)
	{
		this.revisionCellConnectionId = revisionCellConnectionId;
	}

	public Integer getInvalidationUploadDocumentVersionId()
	{
		return invalidationUploadDocumentVersionId;
	}

	public void setInvalidationUploadDocumentVersionId(Integer invalidationUploadDocumentVersionId)
	{
		this.invalidationUploadDocumentVersionId = invalidationUploadDocumentVersionId;
	}

	public Integer getInvalidationCellConnectionId()
	{
		return invalidationCellConnectionId;
	}

	public void setInvalidationCellConnectionId(Integer invalidationCellConnectionId)
	{
		this.invalidationCellConnectionId = invalidationCellConnectionId;
	}

	public void setRenderLabelOutsideOfPlan(boolean renderLabelOutsideOfPlan)
	{
		this.renderLabelOutsideOfPlan = renderLabelOutsideOfPlan;
	}

	public boolean isRenderLabelOutsideOfPlan()
	{
		return this.renderLabelOutsideOfPlan;
	}

	public Integer getLabelOutsideContentId() {
		return labelOutsideContentId;
	}

	public void setLabelOutsideContentId(Integer labelOutsideContentId) {
		this.labelOutsideContentId = labelOutsideContentId;
	}

	/**
	 * Returns a label quality score from 0 to 4, or LABEL_STATUS_IGNORED if the
	 * label is ignored, LABEL_STATUS_UNKNOWN if there is no label and
	 * LABEL_STATUS_OUTSIDE if the worst score is reached while the label is
	 * rendered outside of the plan.
	 */
	public int getLabelStatus()
	{
		// The ignored check comes first, so an ignored label gives LABEL_STATUS_IGNORED even
		// without a content id.
		if (isLabelIgnored())
		{
			return LABEL_STATUS_IGNORED;
		}
		// A missing content id stops here, before overlap or correlation are read.
		if (getLabelContentId() == null)
		{
			return LABEL_STATUS_UNKNOWN;
		}

		// Overlap part: null counts as 1, above the threshold as 3, a positive value as overlap /
		// 22.4, and zero or less as 0.
		double ret = 0;
		if (getLabelOverlap() == null)
		{
			ret = 1. + ret;
		}
		else if (getLabelOverlap() > 67.19999999999999)
		{
			// The threshold is 3 × 22.4 in double arithmetic, so the division branch gives at most
			// about 3, which this flat 3 continues.
			ret = 3. + ret;
		}
		else if (getLabelOverlap() > 0)
		{
			ret = (getLabelOverlap() / 22.4) + ret;
		}

		// Correlation part: it adds 3 below 0.3 and (0.9 - c) × 5 from 0.3 up to 0.9, which falls
		// from 3 to 0; it adds nothing at 0.9 or more. The sum is then capped at 4.
		if (getLabelCorrelation() != null)
		{
			if (getLabelCorrelation() < 0.3)
			{
				ret += 3;
			}
			else if (getLabelCorrelation() < 0.9)
			{
				ret += (0.9 - getLabelCorrelation()) * 5;
			}
			if (ret > 4.0)
				ret = 4.0;
		}
		else
		{
			// A missing correlation forces the worst score, 4, whatever the overlap was.
			ret = 4.0;
		}

		// Only the capped worst score of exactly 4.0 can turn into LABEL_STATUS_OUTSIDE. Example:
		// overlap 44.8 gives 2 and correlation 0.2 adds 3, so the 5 is capped to 4.0; with the
		// label rendered outside the plan the result is LABEL_STATUS_OUTSIDE, otherwise 4.
		if (ret == 4.0 && isRenderLabelOutsideOfPlan()) {
			return LABEL_STATUS_OUTSIDE;
		}
		// The cast truncates toward zero: a null overlap gives 1, correlation 0.95 adds nothing,
		// and 1.0 returns 1; any total under 1 returns 0.
		return (int) ret;
	}
}
