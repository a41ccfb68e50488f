/*
 * Builds a plot order whose receivers come from the review cycle the document version is in. The
 * released object planner and the released node instance for the version's current node are looked
 * up first. Then each template item's delivery id is read as a review cycle node id inside that
 * release's cell instance. For a non-end node, each project participant holding a relevant
 * position at that node receives one item; for an end node, the planner of the released object
 * planner receives one. If nothing qualifies, null is returned instead of the order.
 */
package at.cdes.bo.order.plott;

import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReviewCyclePlottOrderProjectTemplatePropertyResolver implements TemplatePropertyResolver, Serializable {

	private static final long serialVersionUID = 1L;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ProjectParticipationDAO projectParticipationDAO;
	private OrderDAO orderDAO;
	private static Logger logger = Logger.getLogger(ReviewCyclePlottOrderProjectTemplatePropertyResolver.class);

	@Override
	public PlottOrder resolveProperties(DocumentVersion version, PlottOrder order, PlottOrderTemplate template,
			boolean onlyItems) {
		// These lookups run before the onlyItems check, so they happen in both modes; the planner
		// must be an ObjectPlannerImpl or the cast throws ClassCastException.
		ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();

		ReviewCycleNode node = version.getActualReviewCycleNode();
		SubProject subProject = objectPlanner.getObject().getObjectList().getSubProject();
		ReleasedObjectList releasedObjectList = subProject.getActiveObjectList();
		ReleasedObjectPlanner releasedObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(
				releasedObjectList.getId(), objectPlanner.getId());
		ReviewCycleNodeInstanceRelease releasedNodeInstance = reviewCycleNodeInstanceDAO.getReleased(
				releasedObjectPlanner.getReviewCycleInstance().getId(), node.getId());

		// The header fields are overwritten before any items are resolved, so a later null result
		// still leaves the passed order carrying the new header.
		if (!onlyItems) {
			order.setOrderItems(new HashMap<>());
			order.setBillingAddress(orderDAO.getOrderAddress(template.getBillingAddressId()));
			order.setPlotter(projectParticipationDAO.get(template.getPlotterId()).getOrganisation());
			order.setTemplate(template);
			order.setProject(template.getProject());
			order.setComment(template.getComment());
			order.setKindOfDelivery(template.getKindOfDelivery());
		}
		// The private overload either replaces the order's items and returns the order, or returns
		// null when no item could be built.
		order = resolveProperties(releasedNodeInstance, version, order, template, releasedObjectPlanner);

		return order;
	}

	private PlottOrder resolveProperties(ReviewCycleNodeInstanceRelease nodeInstanceRelease, DocumentVersion version,
			PlottOrder order, PlottOrderTemplate template, ReleasedObjectPlanner releasedObjectPlanner) {

		Collection<PlottOrderItemTemplate> items = template.getOrderItems().values();

		// The release's cell instance must be a ReviewCycleCellInstanceRelease; it maps node ids
		// to the node instances of this release.
		ReviewCycleCellInstanceRelease cellInstance = (ReviewCycleCellInstanceRelease) nodeInstanceRelease
				.getReviewCycleCellInstance();

		OrderAddressVisitor visitor = new OrderAddressExtractorVisitorImpl();

		// Keys run -1, -2, and so on across all template items and positions.
		Map newItems = new HashMap<>();
		// new items get temporary negative keys
		int id = -1;
		for (PlottOrderItemTemplate item : items) {
			Integer nodeId = item.getDeliveryAddressId();

			if (nodeId != null) {
				if (item.isInvalidated()) {
					continue;
				}
				// A node id with no node instance in this cell instance is skipped without an item
				// or a log entry.
				ReviewCycleNodeInstance deliveryNodeInstance = cellInstance.getNodeInstance(nodeId);
				if (deliveryNodeInstance == null) {
					continue;
				}
				if (!deliveryNodeInstance.getReviewCycleNode().isEndNode()) {
					List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO
							.getRelevantReviewCyclePositions(deliveryNodeInstance, version);
					// The list is rebuilt for each template item. A participant holding several
					// positions at the node gets one item for this template item, but can get
					// another from a different template item. Example: positions held by
					// participants 4, 4 and 8 yield items for 4 and 8 only.
					List<Integer> alreadyReceiving = new ArrayList<Integer>();
					for (ReviewCyclePosition position : positions) {
						ProjectParticipation receiver = position.getProjectParticipation();
						if (alreadyReceiving.contains(receiver.getId())) {
							continue;
						}
						// When the template item asks for mail receivers, participants whose
						// isMailReciever is false are skipped.
						if (item.isEvaluateMailReceivers()) {
							if (!receiver.isMailReciever()) {
								continue;
							}
						}
						alreadyReceiving.add(receiver.getId());
						PlottOrderItem newItem = new PlottOrderItem();
						newItem.setDocumentVersion(version);
						newItem.setOrderContract(order);
						newItem.setNodeInstanceRelease(nodeInstanceRelease);
						newItem.setReceiverId(receiver.getId());
						newItem.setReceiverType(PlottOrderItem.PROJECTPARTICIPATIONRECEIVER);
						newItem.setTemplate(item);

						OrderAddress address = position.getProjectParticipation().accept(visitor);
						newItem.setDeliveryAddress(address);
						newItem.setPlottProperties(new PlottProperties(item.getPlottProperties()));
						newItem.getPlottProperties().setLlx(version.getLlx());
						newItem.getPlottProperties().setLly(version.getLly());
						newItem.getPlottProperties().setUrx(version.getUrx());
						newItem.getPlottProperties().setUry(version.getUry());
						newItem.getPlottProperties().setUserUnit(version.getUserUnit());

						newItems.put(id, newItem);
						id--;
					}

				} else {
					// An end node yields exactly one item, addressed to the released planner's
					// planner, with no mail-receiver filter applied.
					ProjectParticipation receiver = releasedObjectPlanner.getPlanner();
					PlottOrderItem newItem = new PlottOrderItem();
					newItem.setDocumentVersion(version);
					newItem.setOrderContract(order);
					newItem.setNodeInstanceRelease(nodeInstanceRelease);
					newItem.setReceiverId(receiver.getId());
					newItem.setReceiverType(PlottOrderItem.PROJECTPARTICIPATIONRECEIVER);
					newItem.setTemplate(item);

					OrderAddress address = receiver.accept(visitor);
					newItem.setDeliveryAddress(address);
					// As in the branch above, the template item's plot properties are rebuilt, and
					// the corner coordinates and user unit are then taken from the version.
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
		// Null here means no template item produced an item; the event is only logged at info
		// level, so callers must handle a null order.
		if (newItems.isEmpty()) {
			logger.info("An error occured while creating a plot order: No valid items could be generated!");
			return null;
		}
		order.setOrderItems(newItems);
		return order;
	}

	public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
		this.objectPlannerDAO = objectPlannerDAO;
	}

	public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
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
		return "ReviewCyclePlotProjectTemplate";
	}

}
