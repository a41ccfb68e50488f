/*
 * Resolver registered under the name "ManualPlotTemplate" that copies a plot order template's
 * header data onto an order and leaves the order without items. resolveProperties replaces the
 * order's item map with an empty one, loads the billing address and the plotter's organisation
 * through the two DAOs, and copies template, project and delivery kind from the template. Both
 * DAOs must be injected through the setters before any call. The lookup methods pass ids straight
 * through to the DAOs.
 */
package at.cdes.bo.order.plott;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.TemplatePropertyResolver;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.ProjectParticipationDAO;

import java.io.Serializable;
import java.util.HashMap;

public class ManualPlotOrderTemplatePropertyResolver implements TemplatePropertyResolver, Serializable {
	private static final long serialVersionUID = 2L;

	private ProjectParticipationDAO projectParticipationDAO;

	private OrderDAO orderDAO;

	@Override
	public PlottOrder resolveProperties(DocumentVersion version, PlottOrder order, PlottOrderTemplate template,
			boolean onlyItems) {
		order.setOrderItems(new HashMap<>());
		order.setBillingAddress(orderDAO.getOrderAddress(template.getBillingAddressId()));
		// The plotter id names a project participation; only that participation's organisation is
		// stored on the order.
		order.setPlotter(projectParticipationDAO.get(template.getPlotterId()).getOrganisation());

		order.setTemplate(template);
		order.setProject(template.getProject());

		order.setKindOfDelivery(template.getKindOfDelivery());

		return order;
	}

	private PlottOrder resolvePropertiesInner(DocumentVersion version, PlottOrder order, PlottOrderTemplate template) {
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
		// A null id returns null without querying the DAO.
		if (orderItemId == null) {
			return null;
		}
		return orderDAO.getPlottOrderItem(orderItemId);
	}

	@Override
	public String getName() {
		return "ManualPlotTemplate";
	}
}
