package at.cdes.bo.data.document;

import at.cdes.bo.data.object.PDCObjectPlannerTO;
import at.cdes.bo.document.DocumentTranslator;
import org.xnap.commons.i18n.I18n;

import java.io.Serializable;
import java.util.Date;

/**
 * Transfer object for one document line of the plan deliver catalogue. Everything but the
 * object planner is taken from the document when it is built.
 */
public class PDCDocumentTO implements Serializable {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String content;
	private Integer number;
	private String scale;
	private String comment;
	private String documentTypeName;
	private Date startDate;
	private Date endDate;
	private Date effectiveEndDate;
	private String statusString;
	private PDCObjectPlannerTO objectPlanner;

	public PDCDocumentTO() {
	}

	/**
	 * The status text is that of the last document version ("not uploaded" without one), translated
	 * with i18n. effectiveEndDate may be null.
	 */
	public PDCDocumentTO(Document doc, Date effectiveEndDate, I18n i18n) {
		this.id = doc.getId();
		this.name = doc.getName();
		this.content = doc.getContent();
		this.number = doc.getNumber();
		this.scale = doc.getScale();
		this.comment = doc.getComment();
		if (doc.getDocumentType() != null) {
			this.documentTypeName = doc.getDocumentType().getName();
		}
		this.startDate = doc.getStartDate();
		this.endDate = doc.getEndDate();
		this.effectiveEndDate = effectiveEndDate;
		this.statusString = DocumentTranslator.getDocumentStatus(i18n, doc);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public Integer getNumber() {
		return number;
	}

	public String getScale() {
		return scale;
	}

	public String getComment() {
		return comment;
	}

	public String getDocumentTypeName() {
		return documentTypeName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getEffectiveEndDate() {
		return effectiveEndDate;
	}

	public String getStatusString() {
		return statusString;
	}

	public PDCObjectPlannerTO getObjectPlanner() {
		return objectPlanner;
	}

	public void setObjectPlanner(PDCObjectPlannerTO objectPlanner) {
		this.objectPlanner = objectPlanner;
	}
}
