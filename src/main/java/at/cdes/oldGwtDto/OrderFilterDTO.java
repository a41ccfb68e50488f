/*
 * Carries order filter criteria as a serializable value object: order, project and network ids,
 * order text, a statutory-duty flag and id, an inspector, a due-date range, a list of strings, a
 * page, a status and a serial number. The three constructors fill every field, only networkId and
 * planningNotification, or nothing, and any field not passed stays null. Getters and setters read
 * and write the fields directly with no checks, so any field may be null. The list is shared by
 * reference with whoever passed it in.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OrderFilterDTO implements Serializable {

	/**
	 * Java serialization compares this value when reading a stream, so changing it makes
	 * previously written forms unreadable.
	 */
	private static final long serialVersionUID = 2086842920986713754L;
	private Integer planningNotificationOrderId;
	private Integer projectId;
	private Integer networkId;
	private String planningNotificationOrderText;
	private Boolean statutoryDuty;
	private String authorizedInspector;
	/**
	 * Neither end of the due-date range gets a default, so either may be null when the filter is
	 * read.
	 */
	private Date dueDateStart;
	private Date dueDateEnd;
	/**
	 * Held by reference: later changes the caller makes to the list show through this filter.
	 */
	private List<String> planningNotification;
	private String pointPage;
	private String status;
	private String serialNumber;
	private Integer statutoryDutyId;

	public OrderFilterDTO() {
	}

	/**
	 * networkId comes before projectId here, the reverse of the field order; both are Integer, so
	 * swapped arguments still compile and land in the wrong field.
	 */
	public OrderFilterDTO(Integer planningNotificationOrderId, Integer networkId, Integer projectId, String planningNotificationOrderText, Boolean statutoryDuty, String authorizedInspector, Date dueDateStart, Date dueDateEnd, List<String> planningNotification, String pointPage, String status, String serialNumber, Integer statutoryDutyId) {
		// Runs the no-argument constructor, whose body is empty, so this adds no initialization.
		this();
		this.planningNotificationOrderId = planningNotificationOrderId;
		this.networkId = networkId;
		this.projectId = projectId;
		this.planningNotificationOrderText = planningNotificationOrderText;
		this.statutoryDuty = statutoryDuty;
		this.authorizedInspector = authorizedInspector;
		this.dueDateStart = dueDateStart;
		this.dueDateEnd = dueDateEnd;
		this.planningNotification = planningNotification;
		this.pointPage = pointPage;
		this.status = status;
		this.serialNumber = serialNumber;
		// Goes through the setter rather than assigning directly; the shown setter only assigns,
		// so the effect is the same unless a subclass overrides it.
		this.setStatutoryDutyId(statutoryDutyId);
	}

	/**
	 * Every other field, including the Boolean statutoryDuty, stays null.
	 */
	public OrderFilterDTO(Integer networkId, List<String> planningNotification) {
		this.networkId = networkId;
		this.planningNotification = planningNotification;
	}

	public Integer getPlanningNotificationOrderId() {
		return planningNotificationOrderId;
	}

	public void setPlanningNotificationOrderId(Integer planningNotificationOrderId) {
		this.planningNotificationOrderId = planningNotificationOrderId;
	}

	public Integer getNetworkId() {
		return networkId;
	}

	public void setNetworkId(Integer networkId) {
		this.networkId = networkId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * Returns a Boolean that is null unless set, so unboxing it into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getStatutoryDuty() {
		return statutoryDuty;
	}

	public void setStatutoryDuty(Boolean statutoryDuty) {
		this.statutoryDuty = statutoryDuty;
	}

	public String getAuthorizedInspector() {
		return authorizedInspector;
	}

	public void setAuthorizedInspector(String authorizedInspector) {
		this.authorizedInspector = authorizedInspector;
	}

	public Date getDueDateStart() {
		return dueDateStart;
	}

	public void setDueDateStart(Date dueDateStart) {
		this.dueDateStart = dueDateStart;
	}

	public Date getDueDateEnd() {
		return dueDateEnd;
	}

	public void setDueDateEnd(Date dueDateEnd) {
		this.dueDateEnd = dueDateEnd;
	}

	public List<String> getPlanningNotification() {
		return planningNotification;
	}

	public void setPlanningNotification(List<String> planningNotification) {
		this.planningNotification = planningNotification;
	}

	public String getPointPage() {
		return pointPage;
	}

	public void setPointPage(String pointPage) {
		this.pointPage = pointPage;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlanningNotificationOrderText() {
		return planningNotificationOrderText;
	}

	public void setPlanningNotificationOrderText(String planningNotificationOrderText) {
		this.planningNotificationOrderText = planningNotificationOrderText;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Integer getStatutoryDutyId() {
		return statutoryDutyId;
	}

	public void setStatutoryDutyId(Integer statutoryDutyId) {
		this.statutoryDutyId = statutoryDutyId;
	}

}
