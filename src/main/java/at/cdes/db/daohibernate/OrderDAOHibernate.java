/*
 * Persists and queries plot orders and their templates, items and item templates. It also handles
 * original-document orders and items, order addresses, plot properties and order steps, all
 * through the Hibernate session from HibernateDaoSupport. Save methods store the object, cast the
 * generated key to Integer and read the entity back. Update methods merge detached objects into
 * the session. Finders build Criteria queries where an optional id argument adds its join and
 * restriction only when it is not null. No method here begins or commits a transaction.
 */
package at.cdes.db.daohibernate;

import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.db.dao.OrderDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class OrderDAOHibernate extends HibernateDaoSupport implements OrderDAO, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Lists every PlottOrder, with no restriction and no ordering.
	 */
	@Override
	public List getAll() {
		Criteria crit = getSession().createCriteria(PlottOrder.class);

		return crit.list();
	}

	/**
	 * Session.get returns null when no PlottOrder has this id, unlike load, which hands out a
	 * proxy.
	 */
	@Override
	public PlottOrder getPlottOrder(Integer id) {
		return (PlottOrder) getSession().get(PlottOrder.class, id);
	}

	/**
	 * save returns the generated key, cast to Integer. The following get is answered from the
	 * session, so the caller normally gets back the instance just saved.
	 */
	@Override
	public PlottOrder savePlottOrder(PlottOrder p) {
		return getPlottOrder((Integer) getSession().save(p));
	}

	/**
	 * merge copies p's state onto the persistent instance, but the method hands back p itself,
	 * which stays detached from the session.
	 */
	@Override
	public PlottOrder updateMergePlottOrder(PlottOrder p) {
		getSession().merge(p);

		return p;
	}

	@Override
	public PlottOrder updatePlottOrder(PlottOrder p) {
		// The received steps are copied out before the merge so they can be put back into the
		// managed order that merge returns.
		ArrayList<OrderStepImpl> orderSteps = new ArrayList<OrderStepImpl>(p.getReceived().values());

		p = (PlottOrder) getSession().merge(p);

		// re-add the order steps collected before the merge
		for (OrderStepImpl os : orderSteps) {
			// Each step goes in under its own id. A step already mapped to that key is replaced,
			// and of two steps sharing an id only the later one remains.
			p.getReceived().put(os.getId(), os);
		}

		// update attaches the merged order together with the restored steps, so the session writes
		// them along with it.
		getSession().update(p);

		return p;
	}

	@Override
	public void delete(PlottOrder p) {
		getSession().delete(p);
	}

	@Override
	public PlottOrderTemplate getPlottOrderTemplate(Integer id) {
		return (PlottOrderTemplate) getSession().get(PlottOrderTemplate.class, id);
	}

	@Override
	public PlottOrderTemplate savePlottOrderTemplate(PlottOrderTemplate p) {
		return getPlottOrderTemplate((Integer) getSession().save(p));
	}

	@Override
	public PlottOrderTemplate updatePlottOrderTemplate(PlottOrderTemplate p) {
		getSession().merge(p);

		return p;
	}

	@Override
	public void delete(PlottOrderTemplate p) {
		getSession().delete(p);
	}

	@Override
	public PlottOrderItem getPlottOrderItem(Integer id) {
		return (PlottOrderItem) getSession().get(PlottOrderItem.class, id);
	}

	@Override
	public PlottOrderItem savePlottOrderItem(PlottOrderItem p) {
		return getPlottOrderItem((Integer) getSession().save(p));
	}

	@Override
	public PlottOrderItem updatePlottOrderItem(PlottOrderItem p) {
		getSession().merge(p);

		return p;
	}

	@Override
	public void delete(PlottOrderItem p) {
		getSession().delete(p);
	}

	@Override
	public PlottOrderItemTemplate getPlottOrderItemTemplate(Integer id) {
		return (PlottOrderItemTemplate) getSession().get(PlottOrderItemTemplate.class, id);
	}

	@Override
	public PlottOrderItemTemplate savePlottOrderItemTemplate(PlottOrderItemTemplate p) {
		return getPlottOrderItemTemplate((Integer) getSession().save(p));
	}

	@Override
	public PlottOrderItemTemplate updatePlottOrderItemTemplate(PlottOrderItemTemplate p) {
		getSession().merge(p);

		return p;
	}

	@Override
	public void delete(PlottOrderItemTemplate p) {
		getSession().delete(p);
	}

	@Override
	public OrderAddress saveOrderAddress(OrderAddress oa) {
		Integer id = (Integer) getSession().save(oa);

		return (OrderAddress) getSession().get(OrderAddress.class, id);
	}

	@Override
	public OrderAddress getOrderAddress(Integer id) {
		return (OrderAddress) getSession().get(OrderAddress.class, id);
	}

	@Override
	public void deleteOrderAddress(OrderAddress oa) {
		getSession().delete(oa);
	}

	@Override
	public PlottProperties savePlottProperties(PlottProperties oa) {
		Integer id = (Integer) getSession().save(oa);

		return (PlottProperties) getSession().get(PlottProperties.class, id);
	}

	@Override
	public PlottProperties updatePlottProperties(PlottProperties oa) {
		getSession().merge(oa);

		return oa;
	}

	@Override
	public void deletePlottProperties(PlottProperties props) {
		getSession().delete(props);
	}

	@Override
	public PlottProperties getPlottProperties(Integer id) {
		// load returns a proxy without querying. An unknown id only surfaces as an exception when
		// the proxy is first used.
		return (PlottProperties) getSession().load(PlottProperties.class, id);
	}

	@Override
	public OrderAddress updateOrderAddress(OrderAddress oa) {
		getSession().merge(oa);

		return oa;
	}

	@Override
	public OrderStepImpl saveOrderStep(OrderStepImpl os) {
		Integer id = (Integer) getSession().save(os);

		return (OrderStepImpl) getSession().get(OrderStepImpl.class, id);
	}

	@Override
	public OrderStepImpl updateOrderStep(OrderStepImpl os) {
		getSession().merge(os);

		return os;
	}

	/**
	 * The project join is inner, so templates without a project never match. No validity filter is
	 * applied here, unlike getValidTemplatesOfProject.
	 */
	@Override
	public Collection getTemplatesOfProject(Integer projectId) {
		return getSession().createCriteria(PlottOrderTemplate.class).createCriteria("project")
				.add(Restrictions.idEq(projectId)).list();
	}

	@Override
	public Collection getValidTemplatesOfProject(Integer projectId) {
		Criteria crit = getSession().createCriteria(PlottOrderTemplate.class);

		// Keeps only templates whose invalidated flag is false.
		crit.add(Restrictions.like("invalidated", false));
		crit.createCriteria("project").add(Restrictions.idEq(projectId));

		return crit.list();
	}

	@Override
	public OrderStepImpl getOrderStep(Integer id) {
		return (OrderStepImpl) getSession().get(OrderStepImpl.class, id);
	}

	@Override
	public Collection getPlottOrders(Integer projectId) {
		Criteria crit = getSession().createCriteria(PlottOrder.class);

		// A null projectId skips the project join and returns plot orders of all projects.
		if (projectId != null) {
			crit.createCriteria("project").add(Restrictions.idEq(projectId));
		}

		return crit.list();
	}

	@Override
	public Collection getPlottOrdersByPlotter(Integer projectId, Integer plotterOrgId, boolean unaccepted) {
		Criteria crit = getSession().createCriteria(PlottOrder.class);

		if (projectId != null) {
			crit.createCriteria("project").add(Restrictions.idEq(projectId));
		}

		if (plotterOrgId != null) {
			crit.createCriteria("plotter").add(Restrictions.idEq(plotterOrgId));
		}

		// With unaccepted set, an order qualifies only if it has an acceptance whose finished
		// value is still null. Orders that never got an acceptance are left out.
		if (unaccepted) {
			crit.add(Restrictions.isNotNull("acceptance"));

			crit.createCriteria("acceptance").add(Restrictions.isNull("finished"));
		}

		// Highest job numbers come first, whatever combination of filters is used.
		crit.addOrder(Order.desc("jobNumber"));

		return crit.list();
	}

	@Override
	public OrderStepImpl getOrderStepByOrderItemId(Integer id) {
		Criteria crit = getSession().createCriteria(OrderStepImpl.class);

		crit.add(Restrictions.eq("orderItemId", id));

		// uniqueResult gives null when no step carries this orderItemId and throws when more than
		// one does.
		return (OrderStepImpl) crit.uniqueResult();
	}

	/**
	 * Runs the same copy, merge, restore and update sequence as updatePlottOrder, on the received
	 * steps of an original-document order.
	 */
	@Override
	public OriginalDocumentOrder updateOriginalDocumentOrder(OriginalDocumentOrder order) {
		ArrayList<OrderStepImpl> orderSteps = new ArrayList<OrderStepImpl>(order.getReceived().values());

		order = (OriginalDocumentOrder) getSession().merge(order);

		// re-add the order steps collected before the merge
		for (OrderStepImpl os : orderSteps) {
			order.getReceived().put(os.getId(), os);
		}

		getSession().update(order);

		return order;
	}

	@Override
	public OriginalDocumentOrderItem getOriginalDocumentOrderItem(Integer orderItemId) {
		return (OriginalDocumentOrderItem) getSession().get(OriginalDocumentOrderItem.class, orderItemId);
	}

	@Override
	public OriginalDocumentOrder getOriginalDocumentOrder(Integer orderId) {
		return (OriginalDocumentOrder) getSession().get(OriginalDocumentOrder.class, orderId);
	}

	@Override
	public OriginalDocumentOrderItem saveOriginalDocumentOrderItem(OriginalDocumentOrderItem item) {
		Integer id = (Integer) getSession().save(item);

		return (OriginalDocumentOrderItem) getSession().get(OriginalDocumentOrderItem.class, id);
	}

	@Override
	public OriginalDocumentOrder saveOriginalDocumentOrder(OriginalDocumentOrder order) {
		Integer id = (Integer) getSession().save(order);

		return (OriginalDocumentOrder) getSession().get(OriginalDocumentOrder.class, id);
	}

	@Override
	public Collection<OriginalDocumentOrder> getOriginalDocumentOrders(Integer activeSubProjectId) {
		Criteria crit = getSession().createCriteria(OriginalDocumentOrder.class);

		if (activeSubProjectId != null) {
			crit.createCriteria("subProject").add(Restrictions.idEq(activeSubProjectId));
		}

		// Outdated orders are excluded whether or not a sub project is given.
		crit.add(Restrictions.eq("outdated", Boolean.FALSE));

		return (Collection<OriginalDocumentOrder>) crit.list();
	}

	@Override
	public void delete(OrderStep item) {
		getSession().delete(item);
	}

	@Override
	public void delete(OriginalDocumentOrderItem item) {
		getSession().delete(item);
	}

	@Override
	public void delete(OriginalDocumentOrder item) {
		getSession().delete(item);
	}

	/**
	 * Gets the order addresses, optionally restricted to a type.
	 *
	 * @param projectId the project id (not used as a restriction)
	 * @param type the type
	 *
	 * @return the order addresses
	 */
	@Override
	public List<OrderAddress> getOrderAddresses(Integer projectId, Integer type) {
		Criteria crit = getSession().createCriteria(OrderAddress.class);

		if (type != null) {
			crit.add(Restrictions.eq("type", type));
		}

		return crit.list();
	}

	@Override
	public List getPlottOrderItemsReferencingTemplateItem(Integer plottOrderTemplateItemId) {

		Criteria crit = getSession().createCriteria(PlottOrderItem.class);
		// Matches items whose template association carries the given id.
		crit.createCriteria("template").add(Restrictions.idEq(plottOrderTemplateItemId));

		return crit.list();
	}

	@Override
	public List getAllOrderItemsOfReceiverAndPlottOrder(Integer projectParticipationId, Integer orderId) {

		Criteria crit = getSession().createCriteria(PlottOrderItem.class);

		crit.add(Restrictions.like("receiverId", projectParticipationId));

		// A null orderId leaves the order unrestricted, so this receiver's items across all plot
		// orders are returned.
		if (orderId != null) {
			crit.createCriteria("orderContract").add(Restrictions.idEq(orderId));
		}

		return crit.list();
	}

	@Override
	public List getPlottOrdersByCompletionDate(Integer projectId, Date from,
			Date until) {

		Criteria crit = getSession().createCriteria(PlottOrder.class);

		if (projectId != null) {
			crit.createCriteria("project").add(Restrictions.idEq(projectId));
		}

		// Both bounds are inclusive; for example, a from date alone gives finished >= from. The
		// completed join is made only when a bound is given, so with both null, orders without a
		// completion are returned too.
		if (from != null && until != null)
			crit.createCriteria("completed").add(Restrictions.ge("finished", from))
		    .add(Restrictions.le("finished", until));
		else if (from != null && until == null)
			crit.createCriteria("completed").add(Restrictions.ge("finished", from));

		else if (from == null && until != null)
			crit.createCriteria("completed").add(Restrictions.le("finished", until));

		return crit.list();
	}

	@Override
	public List getOriginalDocumentOrdersCompletedBeforeDate(Date completionDate) {

		Criteria crit = getSession().createCriteria(OriginalDocumentOrder.class);

			// le is inclusive, so orders finished exactly at completionDate are included as well.
			crit.createCriteria("completed").add(Restrictions.le("finished", completionDate));

			crit.add(Restrictions.eq("outdated", Boolean.FALSE));

		return crit.list();
	}

	@Override
	public List getOpenPlotOrderItemsBySubProject(Integer projectId,
			Integer subProjectId) {

		// Collects items whose plot order belongs to the project and whose acceptance is created
		// but unsigned. Each item's document version must lead, via document and document list, to
		// the sub project.
		Criteria itemCrit = getSession().createCriteria(PlottOrderItem.class);

		Criteria orderCrit = itemCrit.createCriteria("orderContract");
		orderCrit.createCriteria("project").add(Restrictions.idEq(projectId));
		// Both conditions apply to the same acceptance row: created must be set and signature
		// missing.
		orderCrit.createCriteria("acceptance").add(Restrictions.isNull("signature")).add(Restrictions.isNotNull("created"));

		itemCrit.createCriteria("documentVersion").createCriteria("document").createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));

		return itemCrit.list();
	  }

	  @Override
	  public List getPlotOrderItemsByDocumentVersion(Integer documentVersionId) {

		  Criteria itemCrit = getSession().createCriteria(PlottOrderItem.class);

		  // Returns every plot order item that references this document version, with no ordering.
		  itemCrit.createCriteria("documentVersion").add(Restrictions.idEq(documentVersionId));

		  return itemCrit.list();
	  }

}
