/*
 * Captures a read-only summary of one document version's review state for display, built either
 * from a DocumentVersion with its released object planner or from a map of named query columns.
 * Both constructors fill the same final fields, including a translated status string; only
 * filterStatus can change afterwards, and it starts at 0.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.document.DocumentTranslator;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import org.xnap.commons.i18n.I18n;

public class CompactReviewStatus implements Serializable{
	private static final long serialVersionUID = -3244048200378578358L;
	
	private final Integer documentId;
	private final Integer documentVersionId;
	private final String name;
	private final String content;
	private final String objectPlannerText;
	private final String statusString;
	private final Date uploadDate;
	private final Date effectiveEndDate;
	private final Date startDate;
	private final Date endDate;
	private final int status;
	private final int documentNumber;
	private int filterStatus;

	public CompactReviewStatus(DocumentVersion dv,
			ReleasedObjectPlanner rop, Date effectiveEndDate, I18n i18n) {
		super();
		// dv.getDocument() is called several times here and must not be null; the planner text
		// joins code, area and review cycle name with no separator between them.
		this.documentId = dv.getDocument().getId();
		this.documentVersionId = dv.getId();
		this.status = dv.getStatus();
		this.name = dv.getName();
		this.objectPlannerText = rop.getCode() + rop.getArea()
				+ rop.getReviewCycleInstance().getName();
		this.statusString = DocumentTranslator.getStatusName(i18n,
				this.status);
		this.effectiveEndDate = effectiveEndDate;
		this.startDate = dv.getDocument().getStartDate();
		this.endDate = dv.getDocument().getEndDate();
		this.documentNumber = dv.getDocument().getNumber();
		this.uploadDate = dv.getUploaded();
		this.content = dv.getDocument().getContent();
		this.filterStatus = 0;
	}
	
	@SuppressWarnings("rawtypes")
	public CompactReviewStatus(Map result, I18n i18n) {
		// Every value is cast straight from the map, so a key holding a value of another type
		// fails with ClassCastException; absent keys give null, except documentNumber, which is
		// unboxed to int and must be present.
		this.documentId = (Integer)result.get("documentId");
		this.documentVersionId = (Integer)result.get("dvId");
		this.filterStatus = 0;
		if (result.get("dvStatus") == null) {
			// A missing dvStatus is treated as NOTUPLOADED.
			this.status = DocumentVersion.NOTUPLOADED;
		}else {
			this.status = (Integer)result.get("dvStatus");
		}
		// Each field prefers its specific key and falls back to a broader one: dvName over
		// documentName, and the opRel and rciRel keys over opCode, opName and rciName.
		if (result.get("dvName") == null) {
			this.name = (String)result.get("documentName");
		}else {
			this.name = (String)result.get("dvName");
		}

		// String concatenation turns a missing value into the text null, so if both keys of a pair
		// are absent the planner text contains null.
		String opText = "";
		if (result.get("opRelCode") == null) {
			opText = opText + (String)result.get("opCode");
		}else {
			opText = opText + (String)result.get("opRelCode");
		}
		if (result.get("opRelName") == null) {
			opText = opText + (String)result.get("opName");
		}else {
			opText = opText + (String)result.get("opRelName");
		}
		if (result.get("rciRelName") == null) {
			opText = opText + (String)result.get("rciName");
		}else {
			opText = opText + (String)result.get("rciRelName");
		}
		this.objectPlannerText = opText;
		
		String statusStr = DocumentTranslator.getStatusName(i18n,
				this.status);
		// statuses RELEASEDPOSITIV, NOTUPLOADED and NOTINREVIEW carry no active cell/node information
		if ( this.status != DocumentVersion.RELEASEDPOSITIV 
				&& this.status != DocumentVersion.NOTUPLOADED 
				&& this.status != DocumentVersion.NOTINREVIEW) {
			// For example a status name S with cell A and node B yields S_A_B; a missing cell or
			// node key appears as null in the string.
			statusStr = statusStr + "_"+result.get("activeCellName") + "_" + result.get("activeNodeName");
		}
		// Only RELEASEDPOSITIV carries an effective end date.
		if (this.status == DocumentVersion.RELEASEDPOSITIV) {
			this.effectiveEndDate = (Date)result.get("nodeResultArrivalDate");
		}else{
			this.effectiveEndDate = null;
		}
		this.statusString = statusStr;
		this.content = (String)result.get("documentContent");
		this.startDate = (Date)result.get("documentStartDate");
		this.endDate = (Date)result.get("documentEndDate");
		this.uploadDate = (Date)result.get("uploadDate");
		this.documentNumber = (Integer)result.get("documentNumber") ;

	}
	
	public Integer getDocumentId() {
		return documentId;
	}

	public Integer getDocumentVersionId() {
		return documentVersionId;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getObjectPlannerText() {
		return objectPlannerText;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public String getStatusString() {
		return statusString;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}
	
	public void setFilterStatus(int filterStatus) {
		this.filterStatus = filterStatus;
	}
	
	public int getFilterStatus() {
		return this.filterStatus;
	}
	
}
