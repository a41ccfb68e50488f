/*
 * Declares persistence operations for orders and their parts: plot orders, templates, items and
 * item templates, plot properties, order steps, order addresses, and original document orders with
 * their items. Most types have get, save, update and delete, the delete often as an overload
 * chosen by the argument's declared type. Queries filter by project, plotter, receiver, template
 * item, document version, sub-project and completion dates. Most results are raw Lists or
 * Collections, so callers cast their elements.
 */
package at.cdes.db.dao;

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

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface OrderDAO {

    /**
     * Returns a raw List with no filter argument.
     */
    List getAll();

    PlottOrder getPlottOrder(Integer orderId);

    PlottOrder savePlottOrder(PlottOrder order);

    /**
     * PlottOrder has two update operations with the same parameter type, so only the method name
     * picks which one runs.
     */
    PlottOrder updateMergePlottOrder(PlottOrder order);

    PlottOrder updatePlottOrder(PlottOrder order);

    /**
     * There are seven delete overloads, for PlottOrder, PlottOrderTemplate, PlottOrderItem,
     * PlottOrderItemTemplate, OrderStep, OriginalDocumentOrderItem and OriginalDocumentOrder, each
     * picked at compile time by the argument's declared type.
     */
    void delete(PlottOrder order);

    PlottOrderTemplate getPlottOrderTemplate(Integer orderTemplateId);

    PlottOrderTemplate savePlottOrderTemplate(PlottOrderTemplate orderTemplate);

    PlottOrderTemplate updatePlottOrderTemplate(PlottOrderTemplate orderTemplate);

    void delete(PlottOrderTemplate orderTemplate);

    PlottOrderItem getPlottOrderItem(Integer orderItemId);

    PlottOrderItem savePlottOrderItem(PlottOrderItem orderItem);

    PlottOrderItem updatePlottOrderItem(PlottOrderItem orderItem);

    void delete(PlottOrderItem orderItem);

    PlottOrderItemTemplate getPlottOrderItemTemplate(Integer orderItemTemplateId);

    PlottOrderItemTemplate savePlottOrderItemTemplate(PlottOrderItemTemplate orderItemTemplate);

    PlottOrderItemTemplate updatePlottOrderItemTemplate(PlottOrderItemTemplate orderItemTemplate);

    void delete(PlottOrderItemTemplate orderItemTemplate);

    /**
     * Order addresses and plot properties use named methods (saveOrderAddress,
     * deletePlottProperties and so on) instead of the overloaded delete.
     */
    OrderAddress updateOrderAddress(OrderAddress address);

    PlottProperties savePlottProperties(PlottProperties prop);

    PlottProperties updatePlottProperties(PlottProperties prop);

    void deletePlottProperties(PlottProperties prop);

    PlottProperties getPlottProperties(Integer id);

    /**
     * Order step save, update and get use OrderStepImpl, while the delete overload takes
     * OrderStep.
     */
    OrderStepImpl saveOrderStep(OrderStepImpl orderStep);

    OrderStepImpl updateOrderStep(OrderStepImpl orderStep);

    Collection getTemplatesOfProject(Integer projectId);

    /**
     * Has the same signature as getTemplatesOfProject, so the method name alone selects the
     * valid-only variant.
     */
    Collection getValidTemplatesOfProject(Integer projectId);

    OrderAddress saveOrderAddress(OrderAddress address);

    OrderAddress getOrderAddress(Integer orderAddressId);

    void deleteOrderAddress(OrderAddress address);

    OrderStepImpl getOrderStep(Integer orderStepId);

    Collection getPlottOrders(Integer projectId);

    /**
     * projectId comes before plotterOrgId, and since both are Integer, a swap compiles silently.
     */
    Collection getPlottOrdersByPlotter(Integer projectId, Integer plotterOrgId, boolean unaccepted);

    OrderStepImpl getOrderStepByOrderItemId(Integer orderItemId);

    OriginalDocumentOrder updateOriginalDocumentOrder(OriginalDocumentOrder order);

    OriginalDocumentOrderItem getOriginalDocumentOrderItem(Integer id);

    OriginalDocumentOrderItem saveOriginalDocumentOrderItem(OriginalDocumentOrderItem item);

    OriginalDocumentOrder saveOriginalDocumentOrder(OriginalDocumentOrder order);

    /**
     * A typed Collection of OriginalDocumentOrder, unlike the raw Collections returned by the
     * plot-order queries.
     */
    Collection<OriginalDocumentOrder> getOriginalDocumentOrders(Integer activeSubProjectId);

    OriginalDocumentOrder getOriginalDocumentOrder(Integer orderId);

    void delete(OrderStep step);

    void delete(OriginalDocumentOrderItem item);

    void delete(OriginalDocumentOrder order);

    /**
     * Both are Integer, with projectId first and type second.
     */
    List getOrderAddresses(Integer projectId, Integer type);

    List getPlottOrderItemsReferencingTemplateItem(Integer templateItemId);

    /**
     * receiverId comes before orderId, and since both are Integer, a swap compiles silently.
     */
    List getAllOrderItemsOfReceiverAndPlottOrder(Integer receiverId, Integer orderId);

    /**
     * start comes before end and both are java.util.Date, so a swapped range still compiles.
     */
    List getPlottOrdersByCompletionDate(Integer projectId, Date start, Date end);

    /**
     * Takes only a date with no project id.
     */
    List getOriginalDocumentOrdersCompletedBeforeDate(Date date);

    /**
     * projectId comes before subProjectId, and since both are Integer, a swap still compiles.
     */
    List getOpenPlotOrderItemsBySubProject(Integer projectId, Integer subProjectId);

    List getPlotOrderItemsByDocumentVersion(Integer documentVersionId);
}
