package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.project.Project;

import java.util.Map;

/**
 * A prepared plot order of a project, from which plot orders are made by hand or by review
 * cycle node listeners.
 */
public class PlottOrderTemplate implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Project project;
	private String name;
	private String comment;
	/**
	 * Name of the TemplatePropertyResolver that fills orders made from this template.
	 */
	private String templateResolver;
	/**
	 * Id of the plotter's project participation.
	 */
	private Integer plotterId;
	private Integer billingAddressId;
	/**
	 * One of PlottProperties.deliveries.
	 */
	private String kindOfDelivery;
	private boolean invalidated;
	private Map<Integer, PlottOrderItemTemplate> orderItems;
	/**
	 * The node instance listeners that place orders from this template.
	 */
	private Map<Integer, ReviewCycleNodeInstancePlottOrderListener> listeners;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTemplateResolver() {
		return templateResolver;
	}

	public void setTemplateResolver(String templateResolver) {
		this.templateResolver = templateResolver;
	}

	public Integer getPlotterId() {
		return plotterId;
	}

	public void setPlotterId(Integer plotterId) {
		this.plotterId = plotterId;
	}

	public Integer getBillingAddressId() {
		return billingAddressId;
	}

	public void setBillingAddressId(Integer billingAddressId) {
		this.billingAddressId = billingAddressId;
	}

	public String getKindOfDelivery() {
		return kindOfDelivery;
	}

	public void setKindOfDelivery(String kindOfDelivery) {
		this.kindOfDelivery = kindOfDelivery;
	}

	public boolean isInvalidated() {
		return invalidated;
	}

	public void setInvalidated(boolean invalidated) {
		this.invalidated = invalidated;
	}

	public Map<Integer, PlottOrderItemTemplate> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(Map<Integer, PlottOrderItemTemplate> orderItems) {
		this.orderItems = orderItems;
	}

	public Map<Integer, ReviewCycleNodeInstancePlottOrderListener> getListeners() {
		return listeners;
	}

	public void setListeners(Map<Integer, ReviewCycleNodeInstancePlottOrderListener> listeners) {
		this.listeners = listeners;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!PlottOrderTemplate.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final PlottOrderTemplate other = (PlottOrderTemplate) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
