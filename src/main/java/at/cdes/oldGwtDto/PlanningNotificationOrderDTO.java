/*
 * Holds one order of a planning notification as a serializable object: a back-reference to that
 * notification, its text and document position, statutory-duty settings, workflow, timestamps and
 * assorted ids and flags. The full constructor sets twelve fields. Person in charge, serial
 * number, page, subject area, source, the statutory-duty details, the Boolean flags and tag ids
 * are set only through setters and stay null until then. Several ids here are Long, where
 * OrderFilterDTO types the same names differently, so moving values between the two needs explicit
 * conversion.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PlanningNotificationOrderDTO implements Serializable {

    private static final long serialVersionUID = 6730811371534903730L;

    private Integer id;
    /**
     * Back-reference to the notification; PlanningNotificationDTO keeps orders in a map, so an
     * order and its notification can point at each other, which Java serialization handles by
     * object identity.
     */
    private PlanningNotificationDTO planningNotification;
    private String text;
    private String documentPosition;
    private String authorizedInspector;
    /**
     * Primitive, so it defaults to false and is never null, unlike the Boolean flags below.
     */
    private boolean statutoryDuty;
    private String comment;
    private Date created;
    private Date changed;
    private WorkflowDTO workflowDTO;
    private String documentOccurances;
    private String entityStatus;
    private Long personInChargeId;
    private Long statutoryDutyId;
    /**
     * From and to are stored as Long values, not as Date like created and changed; nothing here
     * fixes their unit.
     */
    private Long statutoryDutyFrom;
    private Long statutoryDutyTo;
    private Integer statutoryDutyInterval;
    private Integer statutoryDutyLeadTime;
    /**
     * Boxed Boolean: null means unset, and unboxing it throws NullPointerException.
     */
    private Boolean statutoryDutyExpired;
    /**
     * Long here, whereas OrderFilterDTO holds its serialNumber as a String.
     */
    private Long serialNumber;
    private String documentPage;
    private Long subjectAreaId;
    private String source;
    private Boolean submitAuthority;
    private Boolean invalidated;
    /**
     * Null until setPlanningNotificationOrderTagIds runs; the list is kept by reference.
     */
    private List<Long> planningNotificationOrderTagIds;

    /**
     * Leaves every reference field null and statutoryDuty false.
     */
    public PlanningNotificationOrderDTO() {
    }

    /**
     * Argument order differs from field order: documentOccurances comes before workflowDTO. The
     * fields from personInChargeId onward are not parameters.
     */
    public PlanningNotificationOrderDTO(Integer id, PlanningNotificationDTO planningNotification, String text, String documentPosition, String authorizedInspector, boolean statutoryDuty, String comment, Date created, Date changed, String documentOccurances, WorkflowDTO workflowDTO, String entityStatus) {
        this.id = id;
        this.planningNotification = planningNotification;
        this.text = text;
        this.documentPosition = documentPosition;
        this.authorizedInspector = authorizedInspector;
        this.statutoryDuty = statutoryDuty;
        this.comment = comment;
        this.created = created;
        this.changed = changed;
        this.documentOccurances = documentOccurances;
        this.workflowDTO = workflowDTO;
        this.entityStatus = entityStatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PlanningNotificationDTO getPlanningNotification() {
        return planningNotification;
    }

    public void setPlanningNotification(PlanningNotificationDTO planningNotification) {
        this.planningNotification = planningNotification;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDocumentPosition() {
        return documentPosition;
    }

    public void setDocumentPosition(String documentPosition) {
        this.documentPosition = documentPosition;
    }

    public String getAuthorizedInspector() {
        return authorizedInspector;
    }

    public void setAuthorizedInspector(String authorizedInspector) {
        this.authorizedInspector = authorizedInspector;
    }

    /**
     * Follows the JavaBeans is-prefix for a primitive boolean property; the Boolean properties
     * below use get.
     */
    public boolean isStatutoryDuty() {
        return statutoryDuty;
    }

    public void setStatutoryDuty(boolean statutoryDuty) {
        this.statutoryDuty = statutoryDuty;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

    public WorkflowDTO getWorkflowDTO() {
        return workflowDTO;
    }

    public void setWorkflowDTO(WorkflowDTO workflowDTO) {
        this.workflowDTO = workflowDTO;
    }

    public String getDocumentOccurances() {
        return documentOccurances;
    }

    public void setDocumentOccurances(String documentOccurances) {
        this.documentOccurances = documentOccurances;
    }

    public String getEntityStatus() {
        return entityStatus;
    }

    public void setEntityStatus(String entityStatus) {
        this.entityStatus = entityStatus;
    }

    public Long getPersonInChargeId() {
        return personInChargeId;
    }

    public void setPersonInChargeId(Long personInChargeId) {
        this.personInChargeId = personInChargeId;
    }

    /**
     * Long, whereas OrderFilterDTO carries statutoryDutyId as Integer.
     */
    public Long getStatutoryDutyId() {
        return statutoryDutyId;
    }

    public void setStatutoryDutyId(Long statutoryDutyId) {
        this.statutoryDutyId = statutoryDutyId;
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

    public Long getSubjectAreaId() {
        return subjectAreaId;
    }

    public void setSubjectAreaId(Long subjectAreaId) {
        this.subjectAreaId = subjectAreaId;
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

    public Boolean getInvalidated() {
        return invalidated;
    }

    public void setInvalidated(Boolean invalidated) {
        this.invalidated = invalidated;
    }

    /**
     * Returns the stored list itself, so callers share it, or null if it was never set.
     */
    public List<Long> getPlanningNotificationOrderTagIds() {
        return planningNotificationOrderTagIds;
    }

    public void setPlanningNotificationOrderTagIds(List<Long> planningNotificationOrderTagIds) {
        this.planningNotificationOrderTagIds = planningNotificationOrderTagIds;
    }



}
