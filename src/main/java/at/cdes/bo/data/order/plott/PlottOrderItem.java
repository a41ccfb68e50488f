/*
 * Holds one line of a plot order: the document version to plot, its plot settings, the delivery
 * address, the receiver and the PlottOrder it belongs to. Where the item came from is kept in two
 * references, initiator and nodeInstanceRelease, and getTypeString turns whichever one is set into
 * a German display text. Equality and hash code depend on the id alone, so two instances of the
 * same stored item compare equal.
 */
package at.cdes.bo.data.order.plott;

import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderItem;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.util.TapestryI18nHelper;

public class PlottOrderItem implements OrderItem 
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private PlottOrder orderContract;
	private DocumentVersion documentVersion;
	private PlottProperties plottProperties;
	private OrderAddress deliveryAddress;
	private Integer receiverId;
	private int receiverType;
	private PlottOrderItemTemplate template;
	private OrganisationPerson receiverOrganisationPerson;
	private ProjectParticipant initiator;
	/**
	 * Set instead of initiator when a review-cycle node produced the item; getTypeString expects
	 * exactly one of the two to be non-null.
	 */
	private ReviewCycleNodeInstanceRelease nodeInstanceRelease;
	
	/**
	 * Builds the text from the localized review-cycle node name when only nodeInstanceRelease is
	 * set, or from the initiator's common name when only initiator is set. It returns an empty
	 * string when both or neither are set.
	 */
	public String getTypeString()
	{
		// Check if item belongs to a Pruefknoten
		if (this.initiator == null && this.nodeInstanceRelease != null)
		{
			// The node name is passed through TapestryI18nHelper and shown in double quotes.
			return "Automatisch generiert durch Prüfknoten \"" + TapestryI18nHelper.getLocalizedString(this.nodeInstanceRelease.getReviewCycleNode().getName()) + "\"";
		}
		// Check if manually added 
		else if (this.initiator != null && this.nodeInstanceRelease == null)
		{
			return "Manuell generiert durch " + this.initiator.getOrganisationPerson().getPerson().getCommonName();
		}

		return "";
	}

	public DocumentVersion getDocumentVersion() {
		return this.documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public PlottProperties getPlottProperties() {
		return plottProperties;
	}

	public void setPlottProperties(PlottProperties plottProperties) {
		this.plottProperties = plottProperties;
	}

	public PlottOrder getOrderContract() {
		return orderContract;
	}

	public void setOrderContract(PlottOrder orderContract) {
		this.orderContract = orderContract;
	}

	public OrderAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(OrderAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public Integer getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(Integer receiverId) {
		this.receiverId = receiverId;
	}

	public PlottOrderItemTemplate getTemplate() {
		return template;
	}

	public void setTemplate(PlottOrderItemTemplate template) {
		this.template = template;
	}

	public int getReceiverType() {
		return this.receiverType;
	}

	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}

	public OrganisationPerson getReceiverOrganisationPerson() {
		return receiverOrganisationPerson;
	}

	public void setReceiverOrganisationPerson(
			OrganisationPerson receiverOrganisationPerson) {
		this.receiverOrganisationPerson = receiverOrganisationPerson;
	}

	public ProjectParticipant getInitiator() {
		return initiator;
	}

	public void setInitiator(ProjectParticipant initiator) {
		this.initiator = initiator;
	}

	public ReviewCycleNodeInstanceRelease getNodeInstanceRelease() {
		return nodeInstanceRelease;
	}

	public void setNodeInstanceRelease(
			ReviewCycleNodeInstanceRelease nodeInstanceRelease) {
		this.nodeInstanceRelease = nodeInstanceRelease;
	}

	/**
	 * Uses only the id, matching equals; an item with a null id hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// isAssignableFrom also accepts subclass instances, so a subclass with the same id
		// compares equal.
		if (!PlottOrderItem.class.isAssignableFrom(obj.getClass())) return false;
		
		final PlottOrderItem other = (PlottOrderItem) obj;
		
		// Two items whose ids are both null count as equal, so unsaved items collapse into one
		// entry in sets and maps.
		if (getId() == null)
		{
			if (other.getId() != null) return false;
		}
		else if (!getId().equals(other.getId())) return false;
		
		return true;
	}

}
