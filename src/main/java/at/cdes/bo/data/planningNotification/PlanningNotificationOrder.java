package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.workflow.WorkflowEntity;

import java.util.Date;

/**
 * A single order within a planning notification, carrying workflow state through WorkflowEntity.
 * Apart from the primitive statutoryDuty flag, every field may be null.
 */
public class PlanningNotificationOrder extends WorkflowEntity {

    private static final long serialVersionUID = 1874335383091212055L;

    /**
     * Only the back-reference is stored. Setting it does not add this order to the notification's
     * order map, so the caller must keep both sides consistent.
     */
    private PlanningNotification planningNotification;

    private String text;

    private String documentPosition;

    private String authorizedInspector;

    private boolean statutoryDuty;

    private String comment;

    /**
     * The Date is stored by reference, not copied. Mutating the passed Date afterwards also
     * changes this order. The same holds for changed.
     */
    private Date created;

    private Date changed;

    private String documentOccurances;

    /**
     * The boxed fields from here on are null until set, whereas statutoryDuty defaults to false.
     * Unboxing them without a null check throws a NullPointerException.
     */
    private Long serialNumber;

    private String documentPage;

    private String source;

    private Boolean submitAuthority;

    /**
     * Nothing here ties these statutory duty fields to the statutoryDuty flag. Setting the flag to
     * false leaves the id, period, interval and lead time as they were.
     */
    private Integer statutoryDutyId;

    /**
     * The period bounds are kept as Long, not as Date like created and changed. No conversion
     * between the two happens in this class.
     */
    private Long statutoryDutyFrom;

    private Long statutoryDutyTo;

    private Integer statutoryDutyInterval;

    private Integer statutoryDutyLeadTime;

    /**
     * This value is stored as given. It is not derived here from the period bounds or the lead
     * time.
     */
    private Boolean statutoryDutyExpired;

    /**
     * Person in charge and subject area are kept as plain ids, not object references, so nothing
     * here checks that they exist.
     */
    private Integer personInChargeId;

    private Integer subjectAreaId;

    public Long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDocumentPage() {
        return documentPage;
    }

    public void setDocumentPage(String documentPage) {
        this.documentPage = documentPage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Boolean getSubmitAuthority() {
        return submitAuthority;
    }

    public void setSubmitAuthority(Boolean submitAuthority) {
        this.submitAuthority = submitAuthority;
    }

    public Long getStatutoryDutyFrom() {
        return statutoryDutyFrom;
    }

    public void setStatutoryDutyFrom(Long statutoryDutyFrom) {
        this.statutoryDutyFrom = statutoryDutyFrom;
    }

    public Long getStatutoryDutyTo() {
        return statutoryDutyTo;
    }

    public void setStatutoryDutyTo(Long statutoryDutyTo) {
        this.statutoryDutyTo = statutoryDutyTo;
    }

    public Integer getStatutoryDutyInterval() {
        return statutoryDutyInterval;
    }

    public void setStatutoryDutyInterval(Integer statutoryDutyInterval) {
        this.statutoryDutyInterval = statutoryDutyInterval;
    }

    public Integer getStatutoryDutyLeadTime() {
        return statutoryDutyLeadTime;
    }

    public void setStatutoryDutyLeadTime(Integer statutoryDutyLeadTime) {
        this.statutoryDutyLeadTime = statutoryDutyLeadTime;
    }

    public Boolean getStatutoryDutyExpired() {
        return statutoryDutyExpired;
    }

    public void setStatutoryDutyExpired(Boolean statutoryDutyExpired) {
        this.statutoryDutyExpired = statutoryDutyExpired;
    }

    public Integer getStatutoryDutyId() {
        return statutoryDutyId;
    }

    public void setStatutoryDutyId(Integer statutoryDutyId) {
        this.statutoryDutyId = statutoryDutyId;
    }

    public Integer getPersonInChargeId() {
        return personInChargeId;
    }

    public void setPersonInChargeId(Integer personInChargeId) {
        this.personInChargeId = personInChargeId;
    }

    public Integer getSubjectAreaId() {
        return subjectAreaId;
    }

    public void setSubjectAreaId(Integer subjectAreaId) {
        this.subjectAreaId = subjectAreaId;
    }

    /**
     * Returns the planning notification.
     *
     * @return planning notification
     */
    public PlanningNotification getPlanningNotification() {
        return this.planningNotification;
    }

    /**
     * Sets the planning notification.
     *
     * @param planningNotification
     *            planning notification
     */
    public void setPlanningNotification(PlanningNotification planningNotification) {
        this.planningNotification = planningNotification;
    }

    /**
     * Returns the text.
     *
     * @return text
     */
    public String getText() {
        return this.text;
    }

    /**
     * Sets the text.
     *
     * @param text
     *            text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the document position.
     *
     * @return document position
     */
    public String getDocumentPosition() {
        return this.documentPosition;
    }

    /**
     * Sets the document position.
     *
     * @param documentPosition
     *            document position
     */
    public void setDocumentPosition(String documentPosition) {
        this.documentPosition = documentPosition;
    }

    /**
     * Returns the authorized inspector.
     *
     * @return authorized inspector
     */
    public String getAuthorizedInspector() {
        return this.authorizedInspector;
    }

    /**
     * Sets the authorized inspector.
     *
     * @param authorizedInspector
     *            authorized inspector
     */
    public void setAuthorizedInspector(String authorizedInspector) {
        this.authorizedInspector = authorizedInspector;
    }

    /**
     * Returns true if the planning notification order is a statutory duty, else false.
     *
     * @return true if the planning notification order is a statutory duty, else false
     */
    public boolean isStatutoryDuty() {
        return this.statutoryDuty;
    }

    /**
     * Sets the statutory duty.
     *
     * @param statutoryDuty
     *            statutory duty
     */
    public void setStatutoryDuty(boolean statutoryDuty) {
        this.statutoryDuty = statutoryDuty;
    }

    /**
     * Returns the comment.
     *
     * @return comment
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Sets the comment.
     *
     * @param comment
     *            comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the date when the planning notification order was created.
     *
     * @return date when the planning notification order was created
     */
    public Date getCreated() {
        return this.created;
    }

    /**
     * Sets the created date.
     *
     * @param created
     *            created date
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Returns the date when the planning notification order was changed.
     *
     * @return date when the planning notification order was changed
     */
    public Date getChanged() {
        return this.changed;
    }

    /**
     * Sets the changed date.
     *
     * @param changed
     *            changed date
     */
    public void setChanged(Date changed) {
        this.changed = changed;
    }

    public String getDocumentOccurances() {
        return documentOccurances;
    }

    public void setDocumentOccurances(String documentOccurances) {
        this.documentOccurances = documentOccurances;
    }

}
