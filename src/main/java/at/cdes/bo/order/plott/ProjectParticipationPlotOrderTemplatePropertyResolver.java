/*
 * Builds a plot order from a template whose items each name a project participation as delivery
 * target. resolveProperties optionally copies the header fields from the template, then always
 * rebuilds the item map from the template's items, creating one order item per valid template
 * item. Every item is tied to the released review cycle node instance found for the document
 * version's current node, and gets the participant's address plus plot properties built from the
 * template item and the version's plot area. All four DAOs must be set before resolving.
 */
package at.cdes.bo.order.plott;

import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderAddressExtractorVisitorImpl;
import at.cdes.bo.data.order.OrderAddressVisitor;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.bo.data.order.plott.TemplatePropertyResolver;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProjectParticipationPlotOrderTemplatePropertyResolver implements TemplatePropertyResolver, Serializable {
	private static final long serialVersionUID = 2L;

	private ProjectParticipationDAO projectParticipationDAO;
	private OrderDAO orderDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ObjectPlannerDAO objectPlannerDAO;

	public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	@Override
	public PlottOrder resolveProperties(DocumentVersion version, PlottOrder order, PlottOrderTemplate template,
			boolean onlyItems) {
		// With onlyItems true the order keeps its existing billing address, plotter, template,
		// project, comment and delivery kind, and only its items are rebuilt.
		if (!onlyItems) {
			order.setOrderItems(new HashMap<>());
			order.setBillingAddress(orderDAO.getOrderAddress(template.getBillingAddressId()));
			order.setPlotter(projectParticipationDAO.get(template.getPlotterId()).getOrganisation());
			order.setTemplate(template);
			order.setProject(template.getProject());
			order.setComment(template.getComment());
			order.setKindOfDelivery(template.getKindOfDelivery());
		}

		order = resolvePropertiesInner(version, order, template);

		return order;
	}

	private PlottOrder resolvePropertiesInner(DocumentVersion version, PlottOrder order, PlottOrderTemplate template) {
		Collection<PlottOrderItemTemplate> items = template.getOrderItems().values();

		// The document's planner must be an ObjectPlannerImpl, otherwise the cast throws
		// ClassCastException; the chain object, object list, sub-project and active released
		// object list then locates the released planner.
		ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();

		ReviewCycleNode node = version.getActualReviewCycleNode();
		SubProject subProject = objectPlanner.getObject().getObjectList().getSubProject();
		ReleasedObjectList releasedObjectList = subProject.getActiveObjectList();
		ReleasedObjectPlanner releasedObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(
				releasedObjectList.getId(), objectPlanner.getId());
		// This single released node instance is attached to every item created below.
		ReviewCycleNodeInstanceRelease releasedNodeInstance = reviewCycleNodeInstanceDAO.getReleased(
				releasedObjectPlanner.getReviewCycleInstance().getId(), node.getId());

		OrderAddressVisitor visitor = new OrderAddressExtractorVisitorImpl();

		// Keys run -1, -2, and so on. Example: template items A (delivery id 5), B (no id), C (id
		// 7, invalidated) and D (id 9) give two items, A under -1 and D under -2.
		Map newItems = new HashMap<>();
		// new items get temporary negative keys
		int id = -1;
		for (PlottOrderItemTemplate item : items) {
			Integer ppId = item.getDeliveryAddressId();
			// Template items without a delivery id, or marked invalidated, produce no order item.
			if (ppId != null) {
				if (!item.isInvalidated()) {
					PlottOrderItem newItem = new PlottOrderItem();
					newItem.setDocumentVersion(version);
					newItem.setOrderContract(order);
					newItem.setNodeInstanceRelease(releasedNodeInstance);
					newItem.setReceiverId(ppId);
					newItem.setReceiverType(PlottOrderItem.PROJECTPARTICIPATIONRECEIVER);
					newItem.setTemplate(item);

					ProjectParticipation pp = projectParticipationDAO.get(ppId);
					// The visitor extracts the delivery address from the participation loaded for
					// this template item.
					OrderAddress address = pp.accept(visitor);
					newItem.setDeliveryAddress(address);
					// A new PlottProperties is built from the template item's properties; its
					// corner coordinates and user unit are then overwritten with the document
					// version's values.
					newItem.setPlottProperties(new PlottProperties(item.getPlottProperties()));
					newItem.getPlottProperties().setLlx(version.getLlx());
					newItem.getPlottProperties().setLly(version.getLly());
					newItem.getPlottProperties().setUrx(version.getUrx());
					newItem.getPlottProperties().setUry(version.getUry());
					newItem.getPlottProperties().setUserUnit(version.getUserUnit());

					newItems.put(id, newItem);
					id--;
				}

			}
		}

		// The item map is replaced outright, so items set earlier are dropped even when onlyItems
		// is true; if no template item qualifies the order gets an empty map.
		order.setOrderItems(newItems);
		return order;
	}

	public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
		this.projectParticipationDAO = projectParticipationDAO;
	}

	public void setOrderDAO(OrderDAO orderDAO) {
		this.orderDAO = orderDAO;
	}

	public ProjectParticipation resolveProjectParticipation(Integer receiverId) {
		return projectParticipationDAO.get(receiverId);
	}

	@Override
	public PlottOrderItem resolvePlottOrderItem(Integer orderItemId) {
		if (orderItemId == null) {
			return null;
		}
		return orderDAO.getPlottOrderItem(orderItemId);
	}

	@Override
	public String getName() {
		return "ProjectParticipationPlotTemplate";
	}
}
