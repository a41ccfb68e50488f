/*
 * Runs the life cycle of plot orders and original document orders: template upkeep, order
 * creation, step signing, task handling, deletion, statistics and copying into another subproject.
 * An order is stored first, through saveOrUpdatePlottOrder or saveOriginalDocumentOrder, which
 * also gives it a job number. Its request, acceptance, completion and received steps come from
 * generateOrderStep and are closed either by signOrderStep (digest plus signature) or by
 * finishOrderStep (digest only). After each step, TaskOperations marks the current task done and
 * creates the task for the next party. The only shared state is the set of collaborators injected
 * through the setters.
 */
package at.cdes.controller.actionhandler;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.mail.StatusEMailSnippet;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.order.JobNumberGenerator;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderAddressExtractorVisitorImpl;
import at.cdes.bo.data.order.OrderAddressVisitor;
import at.cdes.bo.data.order.OrderItem;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.OrderStepCopier;
import at.cdes.bo.data.order.OrderStepImpl;
import at.cdes.bo.data.order.OrganisationOrderStep;
import at.cdes.bo.data.order.OrganisationPersonOrderStep;
import at.cdes.bo.data.order.OrganisationPersonStep;
import at.cdes.bo.data.order.PlotOrderTemplateResolverRegistry;
import at.cdes.bo.data.order.ProjectParticipationOrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.orig.OriginalDocumentOrderItem;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.bo.data.order.plott.ReviewCycleNodeInstancePlottOrderListener;
import at.cdes.bo.data.order.plott.TemplatePropertyResolver;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.CDESSignature;
import at.cdes.bo.data.sec.DigestCalculatorType;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.OriginalDocumentTaskDone;
import at.cdes.bo.data.task.PlotOrderAcceptanceTask;
import at.cdes.bo.data.task.PlotOrderAcceptanceTaskDone;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.bo.data.task.ReviewCyclePlottTaskDone;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.bo.plot.BoundingBox;
import at.cdes.bo.plot.LengthCalculator;
import at.cdes.bo.plot.LengthUnit;
import at.cdes.bo.sec.digest.DigestCalculator;
import at.cdes.bo.sec.digest.DigestCalculatorException;
import at.cdes.bo.sec.digest.DigestCalculatorFactory;
import at.cdes.bo.sec.signature.SignatureCalculator;
import at.cdes.bo.sec.signature.SignatureCalculatorException;
import at.cdes.bo.sec.signature.SignatureCalculatorFactory;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.controller.helper.DataSourceHelper;
import at.cdes.db.dao.DigestCalculatorDAO;
import at.cdes.db.dao.EMailDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.OrderDAO;
import at.cdes.db.dao.OrganisationDAO;
import at.cdes.db.dao.OrganisationPersonDAO;
import at.cdes.db.dao.ProjectParticipationDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeListenerDAO;
import at.cdes.db.dao.SignatureDAO;
import at.cdes.db.dao.TaskDAO;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.preview.api.IOError;
import at.cdes.service.CertificateOperations;
import at.cdes.service.OrderOperations;
import at.cdes.service.PersonOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.service.exception.ActionException;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.NoCertificateException;
import at.cdes.service.exception.WrongPasswordException;
import at.cdes.util.TapestryI18nHelper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataSource;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state besides its injected collaborators. No setter or method checks a
 * collaborator for null, so every collaborator a called method uses has to be set before that
 * call.
 */
public class OrderOperationsImpl implements OrderOperations {

    private static final long serialVersionUID = 1L;
    private OrderDAO orderDAO;
    private TaskDAO taskDAO;
    private EMailDAO mailDAO;
    private TaskOperations taskOperations;
    private DigestCalculatorFactory digestCalculatorFactory;
    private SignatureCalculatorFactory signatureCalculatorFactory;
    private SignatureDAO signatureDAO;
    private DigestCalculatorDAO digestCalculatorDAO;
    /**
     * Maps a template's resolver name, as returned by getTemplateResolver, to the
     * TemplatePropertyResolver that fills plot orders and items from that template.
     */
    private PlotOrderTemplateResolverRegistry plotOrderTemplateResolverRegistry;
    /**
     * Supplies the job number that saveOrUpdatePlottOrder and saveOriginalDocumentOrder give to
     * each order when it is first saved.
     */
    private JobNumberGenerator jobNumberGenerator;
    private ReviewOperations reviewOperations;
    private PersonOperations personOperations;
    private CertificateOperations certificateOperations;
    private ObjectPlannerDAO objectPlannerDAO;
    private OrganisationPersonDAO organisationPersonDAO;
    private OrganisationDAO organisationDAO;
    private ProjectParticipationDAO projectParticipationDAO;
    /**
     * Stores uploaded original document files and deletes them by file name.
     */
    private UploadFileHandler uploadHandler;
    private ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO;
    private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

    private static final Logger logger = Logger.getLogger(OrderOperationsImpl.class);

    public PlottOrderTemplate getTemplate(Integer id) {
        return orderDAO.getPlottOrderTemplate(id);
    }

    /**
     * Saves a new template before its items, so the items can point to a stored template, then
     * writes each qualifying item and indexes it by its stored id. An item qualifies only if its
     * plot count is above zero and it either has a delivery address id or the template uses the
     * "ManualPlotTemplate" resolver. Items that do not qualify are neither written nor removed
     * from the template's map. With a null item list the template is returned right after the
     * optional first save, without the final update.
     */
    @SuppressWarnings( { "unchecked", "unused" })
    public PlottOrderTemplate saveOrUpdateTemplate(PlottOrderTemplate template, List items) {
        if (template.getId() == null) {
            orderDAO.savePlottOrderTemplate(template);

        }
        // A template loaded without items has a null map, and the put further down needs a map to
        // write into.
        if (template.getOrderItems() == null) {
            template.setOrderItems(new HashMap());
        }
        if (items == null) {
            return template;
        }

        for (int i = 0; i < items.size(); i++) {
            PlottOrderItemTemplate poi = (PlottOrderItemTemplate) items.get(i);
            // Only items without an order contract are tied to this template; an existing contract
            // is left as it is.
            if (poi.getOrderContract() == null) {
                poi.setOrderContract(template);
            }
            // Example: an item with count 0 is skipped. An item with count 2 and no delivery
            // address id is written only when the resolver name equals "ManualPlotTemplate".
            if (poi.getPlottProperties().getCount() > 0
                    && (poi.getDeliveryAddressId() != null || template.getTemplateResolver().equals("ManualPlotTemplate"))) {
                PlottOrderItemTemplate newItem = null;
                // A null or negative id counts as new. For example, an item with id -1 goes
                // through savePlottOrderItemTemplate, while id 0 or higher goes through an update.
                if (poi.getId() != null && poi.getId() >= 0) {
                    newItem = orderDAO.updatePlottOrderItemTemplate(poi);
                } else {
                    newItem = orderDAO.savePlottOrderItemTemplate(poi);
                }
                // The key is the id of the instance the DAO returned, so a newly saved item is
                // filed under its newly assigned id.
                template.getOrderItems().put(newItem.getId(), newItem);

                PlottProperties props = poi.getPlottProperties();
                poi.setPlottProperties(saveOrUpdatePlottProperties(props));
            }
        }

        // Callers should use the returned template, which is the DAO's updated instance, rather
        // than the argument.
        return orderDAO.updatePlottOrderTemplate(template);
    }

    /**
     * Deletes each item template together with its plot properties, then the template, and last
     * the template's billing address.
     */
    public void deleteTemplate(PlottOrderTemplate template) {
        if (template.getOrderItems() != null && !template.getOrderItems().isEmpty()) {
            @SuppressWarnings("unchecked")
            Collection<PlottOrderItemTemplate> coll = template.getOrderItems().values();

            for (PlottOrderItemTemplate item : coll) {
                deleteTemplateItem(item);
            }
        }
        // The billing address is loaded by id while the template still exists and is removed only
        // after the template has been deleted.
        OrderAddress oa = null;
        if (template.getBillingAddressId() != null) {
            oa = orderDAO.getOrderAddress(template.getBillingAddressId());
        }
        orderDAO.delete(template);
        if (oa != null) {
            orderDAO.deleteOrderAddress(oa);
        }
    }

    /**
     * Invalidates instead of deleting: items and template are flagged and updated, and nothing is
     * removed. It returns false and changes nothing while any review cycle node listener still
     * refers to the template.
     */
    public boolean updateInvalidateTemplate(PlottOrderTemplate template) {
        if (!template.getListeners().values().isEmpty()) {
            return false;
        }
        if (template.getOrderItems() != null && !template.getOrderItems().isEmpty()) {
            @SuppressWarnings("unchecked")
            Collection<PlottOrderItemTemplate> coll = template.getOrderItems().values();

            for (PlottOrderItemTemplate item : coll) {
                updateInvalidateTemplateItem(item);
            }
        }
        template.setInvalidated(true);
        orderDAO.updatePlottOrderTemplate(template);
        return true;
    }

    /**
     * Deletes every listener record of the template, then invalidates the template. Replacing the
     * listener map with an empty one is what lets the listener check in updateInvalidateTemplate
     * pass. Without that step the check would still see the deleted listeners, and an
     * ActionException would be thrown.
     */
    public void deleteTemplateWithReferences(Integer templateId) {
        PlottOrderTemplate template = getTemplate(templateId);
        Collection<ReviewCycleNodeInstancePlottOrderListener> listeners = template.getListeners().values();
        for (ReviewCycleNodeInstancePlottOrderListener listener : listeners) {
            reviewCycleNodeListenerDAO.delete(listener);
        }
        template.setListeners(new HashMap<Integer, ReviewCycleNodeInstancePlottOrderListener>());
        if (!updateInvalidateTemplate(template)) {
            throw new ActionException("Could not delete template!");
        }
    }

    /**
     * Builds one German-language message per listener, naming the review cycle node (its name
     * localised with "de") and the review cycle instance. A template without listeners gives an
     * empty list.
     */
    public List<String> getTemplateReferences(Integer plottOrderTemplateId) {
        List<String> refs = new ArrayList<String>();
        PlottOrderTemplate template = getTemplate(plottOrderTemplateId);
        Collection<ReviewCycleNodeInstancePlottOrderListener> listenerInstances = template.getListeners().values();
        for (ReviewCycleNodeInstancePlottOrderListener listener : listenerInstances) {
            refs.add("Zugewiesen als Vorlage f\u00fcr automatisch generierte Plotauftr\u00e4ge im Pr\u00fcfknoten '"
                    + TapestryI18nHelper.getLocaleString(listener.getReviewCycleNodeInstance().getReviewCycleNode().getName(),
                            "de") + "' aus dem Pr\u00fcfblatt '"
                    + listener.getReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance().getName() + "'");
        }
        return refs;
    }

    /**
     * Removes everything tied to a plot order, in this order: the review cycle plot tasks of the
     * acceptance step (open and done), the plot order acceptance tasks of the order (open and
     * done), each item with its properties and delivery address, the order itself, and finally its
     * acceptance and request steps.
     */
    @SuppressWarnings("unchecked")
    public void deletePlottOrder(PlottOrder order) {
        OrderStep osAcc = order.getAcceptance();
        OrderStep osReq = order.getRequest();
        // Both plot task lookups are keyed by the acceptance step's id, so an order without an
        // acceptance step skips them.
        ReviewCyclePlottTask pTask = osAcc != null ? taskOperations.getReviewCyclePlottTask(osAcc.getId()) : null;
        if (pTask != null) {
            taskOperations.removeTask(pTask.getId());
        }
        ReviewCyclePlottTaskDone pTaskDone = osAcc != null ? taskOperations.getReviewCyclePlottTaskDone(osAcc.getId()) : null;
        if (pTaskDone != null) {
            taskOperations.removeTask(pTaskDone.getId());
        }
        Collection<PlotOrderAcceptanceTask> pAcceptanceTasks = taskOperations.getPlottAcceptanceTasks(order.getId());
        for (PlotOrderAcceptanceTask pAcceptanceTask : pAcceptanceTasks) {
            taskOperations.removeTask(pAcceptanceTask.getId());
        }

        Collection<PlotOrderAcceptanceTaskDone> pAcceptanceTasksDone = taskOperations.getPlottAcceptanceTasksDone(order.getId());
        for (PlotOrderAcceptanceTaskDone pAcceptanceTaskDone : pAcceptanceTasksDone) {
            taskOperations.removeTask(pAcceptanceTaskDone.getId());
        }

        if (order.getOrderItems() != null && !order.getOrderItems().isEmpty()) {
            Collection<PlottOrderItem> items = order.getOrderItems().values();

            for (PlottOrderItem item : items) {
                deletePlottOrderItem(item);
            }
        }
        // The order row is deleted before the acceptance and request steps it refers to.
        orderDAO.delete(order);
        if (osAcc != null) {
            orderDAO.delete(osAcc);
        }
        if (osReq != null) {
            orderDAO.delete(osReq);
        }

        logger.info("PlottOrder [id=" + order.getId() + "] successfully deleted!");
    }

    /**
     * A null item is ignored. The item row is deleted before its properties and delivery address.
     */
    public void deletePlottOrderItem(PlottOrderItem item) {
        if (item == null) {
            return;
        }
        orderDAO.delete(item);
        if (item.getPlottProperties() != null) {
            orderDAO.deletePlottProperties(item.getPlottProperties());
        }
        if (item.getDeliveryAddress() != null) {
            orderDAO.deleteOrderAddress(item.getDeliveryAddress());
        }
    }

    /**
     * Finds the items of one document version and compares their number with the item count of the
     * order that the first found item belongs to. Example: if that order has 3 items and all 3
     * match, the whole order is deleted through deletePlottOrder, with its tasks and steps. If
     * only 2 match, just those 2 items are deleted and the order stays.
     */
    public void deletePlottOrderItemsByDocumentVersion(Integer documentVersionId) {
        List<PlottOrderItem> plottOrderItems = orderDAO.getPlotOrderItemsByDocumentVersion(documentVersionId);
        if (plottOrderItems != null && !plottOrderItems.isEmpty()) {
            PlottOrder plottOrder = plottOrderItems.iterator().next().getOrderContract();
            int numberOfOrdersItems = plottOrder.getOrderItems().size();
            int numberOfItemsToDelete = plottOrderItems.size();
            if (numberOfItemsToDelete == numberOfOrdersItems) {
                deletePlottOrder(plottOrder);
            } else {
                for (PlottOrderItem plottOrderItem : plottOrderItems) {
                    deletePlottOrderItem(plottOrderItem);
                }
            }
        }
    }

    /**
     * Lets the template's resolver fill a fresh order for the version (the false flag is passed as
     * the last argument), then hands it to generatePlottOrder, which stores it and signs the
     * request step. A wrong password comes back from the signing as a WrongPasswordException.
     */
    public PlottOrder generatePlottOrderFromTemplateSigned(PlottOrderTemplate template, ProjectParticipation plotter,
            ProjectParticipant signer, CDESCertificate cert, String password, DocumentVersion version)
            throws WrongPasswordException {

        PlottOrder order = new PlottOrder();
        TemplatePropertyResolver resolver = plotOrderTemplateResolverRegistry.lookupResolver(template.getTemplateResolver());
        order = resolver.resolveProperties(version, order, template, false);

        order = generatePlottOrder(order, plotter, signer, cert, password, version);

        return order;
    }

    /**
     * Adds to an open order of the same project and plotter organisation when one has the
     * template's billing address. Otherwise it creates a new order whose request step is owned by
     * the client's participation and finished with a digest but no signature. Either way the
     * resolver fills the order from the template, and a null result from the resolver makes the
     * method return null.
     */
    @SuppressWarnings("unchecked")
    public PlottOrder generatePlottOrderFromTemplate(PlottOrderTemplate template, ProjectParticipant client,
            ProjectParticipation plotter, DocumentVersion version) {
        TemplatePropertyResolver resolver = plotOrderTemplateResolverRegistry.lookupResolver(template.getTemplateResolver());

        PlottOrder order = null;

        Collection<PlottOrder> openPOs = getPlottOrdersByPlotter(template.getProject().getId(), plotter.getOrganisation().getId(),
                true);
        boolean orderFound = false;
        for (PlottOrder o : openPOs) {
            // Billing addresses are compared by id, and the first matching open order wins.
            if (o.getBillingAddress().getId().equals(template.getBillingAddressId())) {
                order = o;
                orderFound = true;
                break;
            }
        }

        // An empty list always leaves orderFound false, so the new-order branch is taken exactly
        // when no matching order was found.
        if (openPOs.isEmpty() || !orderFound) {
            order = new PlottOrder();
            order = resolver.resolveProperties(version, order, template, false);
            if (order == null) {
                return null;
            }
            order = saveOrUpdatePlottOrder(order);

            OrderStepImpl req = generateOrderStep(client.getParticipation());
            Network network = client.getParticipation().getProject().getNetwork();
            // The request step receives only a digest, no signature, so no certificate or password
            // is needed on this path.
            finishOrderStep(req, client, network);

            OrderStepImpl acc = generateOrderStep(plotter);
            order.setRequest(req);
            order.setAcceptance(acc);

            // The plotter's task is bound to the new acceptance step, which stays unfinished until
            // acceptPlottOrder signs it.
            taskOperations.generateReviewCyclePlottTask(version, order, acc, plotter, true);

            logger.info("Generated PlottOrder [template=" + template.getName() + "] [version=" + version.getName() + "]");

        } else {
            // Passing true tells the resolver that it is adding to the existing order found above
            // rather than filling a new one.
            order = resolver.resolveProperties(version, order, template, true);
            if (order == null) {
                return null;
            }
            order = saveOrUpdatePlottOrder(order);

            logger.info("PlottOrderItem added [orderJobNumber=" + order.getJobNumber() + "] [version=" + version.getName() + "]");
        }
        return order;
    }

    /**
     * Stores the order and its items, then creates a request step owned by the signer's
     * participation and signs it at once. The acceptance step owned by the plotter stays unsigned
     * until acceptPlottOrder. The order's item map must not be null, because
     * saveOrUpdatePlottOrder reads it first.
     */
    public PlottOrder generatePlottOrder(PlottOrder order, ProjectParticipation plotter, ProjectParticipant signer,
            CDESCertificate cert, String password, DocumentVersion version) throws WrongPasswordException {
        order = saveOrUpdatePlottOrder(order);

        OrderStepImpl req = generateOrderStep(signer.getParticipation());
        signOrderStep(req, signer, cert, password);

        OrderStepImpl acc = generateOrderStep(plotter);
        order.setRequest(req);
        order.setAcceptance(acc);

        taskOperations.generateReviewCyclePlottTask(version, order, acc, plotter, true);

        return order;
    }

    /**
     * A new order (null id) has its billing address saved and receives a job number before its
     * first save. After that, every item in the map has its delivery address and properties saved
     * or updated, is tied to the order and is saved. The item map is then rebuilt keyed by the ids
     * the DAO returned, and the order is merged.
     */
    @SuppressWarnings("unchecked")
    private PlottOrder saveOrUpdatePlottOrder(PlottOrder order) {
        // The items are read from the argument before savePlottOrder may return another instance,
        // so the loop works on the caller's items.
        Collection<PlottOrderItem> items = order.getOrderItems().values();

        if (order.getId() == null) {
            OrderAddress billingAddress = order.getBillingAddress();
            billingAddress = saveOrUpdateOrderAddress(billingAddress);
            order.setBillingAddress(billingAddress);

            order.setJobNumber(jobNumberGenerator.getJobNumber());
            order = orderDAO.savePlottOrder(order);
        }

        // The rebuilt map makes every key equal to its item's stored id, whatever keys the
        // caller's map used.
        Map newItems = new HashMap();
        for (PlottOrderItem item : items) {
            OrderAddress deliveryAddress = item.getDeliveryAddress();
            item.setDeliveryAddress(saveOrUpdateOrderAddress(deliveryAddress));

            PlottProperties props = item.getPlottProperties();
            item.setPlottProperties(saveOrUpdatePlottProperties(props));
            item.setOrderContract(order);
            PlottOrderItem newItem = orderDAO.savePlottOrderItem(item);
            newItems.put(newItem.getId(), newItem);
        }

        order.setOrderItems(newItems);
        orderDAO.updateMergePlottOrder(order);

        return order;
    }

    /**
     * Signs the acceptance step with the signer's certificate. When generateTask is true, it marks
     * the plotter's task done and creates a completion step owned by the signer's participation. A
     * new plot task for that completion step is created only when the acceptance step's accepted
     * mode is 1. The mode is not set here; it is read from the step as the caller left it. When
     * generateTask is false, the task argument is not used.
     */
    public PlottOrder acceptPlottOrder(PlottOrder order, ProjectParticipant signer, CDESCertificate cert, String password,
            ReviewCyclePlottTask task, boolean generateTask) throws WrongPasswordException {
        OrderStepImpl acc = order.getAcceptance();
        acc = signOrderStep(acc, signer, cert, password);
        orderDAO.updateOrderStep(acc);

        order.setAcceptance(acc);

        if (generateTask) {
            taskOperations.doReviewCyclePlottTask(task, acc);

            OrderStepImpl com = generateOrderStep(signer.getParticipation());

            order.setCompleted(com);

            if (acc.getAcceptedMode() == 1) {
                taskOperations.generateReviewCyclePlottTask(task.getDocumentVersion(), order, com, signer.getParticipation(), false);
            }
        }

        orderDAO.updatePlottOrder(order);
        return order;

    }

    /**
     * Returns null for steps without an order item id. Steps made by generateOrderStep carry one
     * only when a caller sets it, as completePlottOrder does for received steps.
     */
    public PlottOrderItem getPlottOrderItemByStep(OrderStep step) {
        Integer orderItemId = step.getOrderItemId();
        if (orderItemId == null) {
            return null;
        }
        return orderDAO.getPlottOrderItem(orderItemId);
    }

    public PlottOrderItem getPlottOrderItem(Integer itemId) {
        if (itemId == null) {
            return null;
        }
        return orderDAO.getPlottOrderItem(itemId);
    }

    /**
     * If acceptPlottOrder created a completion step, that step gets the mode and comment and is
     * signed. Otherwise the acceptance step is used as the completion step, and the mode and
     * comment arguments are not applied. The task is then marked done against that step.
     */
    @SuppressWarnings("unchecked")
    public PlottOrder completePlottOrder(Integer orderId, String comment, int acceptedMode, ProjectParticipant signer,
            CDESCertificate cert, String password, ReviewCyclePlottTask task) throws WrongPasswordException {
        Collection<ProjectParticipation> ppList = new ArrayList<ProjectParticipation>();
        PlottOrder order = getPlottOrder(orderId);
        OrderStepImpl com;
        if (order.getCompleted() != null) {
            com = order.getCompleted();
            com.setAcceptedMode(acceptedMode);
            com.setComment(comment);

            com = signOrderStep(com, signer, cert, password);
        } else {
            // On this path the acceptance step's own accepted mode decides both checks below.
            com = order.getAcceptance();
        }
        taskOperations.doReviewCyclePlottTask(task, com);

        order.setCompleted(com);

        // Unless the completion mode is 2, each item with a receiver id and a document version
        // that is neither invalidated nor deleted gets its own received step, tied to the item by
        // id.
        if (order.getCompleted().getAcceptedMode() != 2) {
            if (order.getReceived() == null) {
                order.setReceived(new HashMap());
            }
            Collection<PlottOrderItem> items = order.getOrderItems().values();
            for (PlottOrderItem item : items) {
                if (item.getReceiverId() != null && !item.getDocumentVersion().isInvalidatedOrDeleted()) {
                    ProjectParticipation pp = projectParticipationDAO.get(item.getReceiverId());
                    // Receivers are collected once each. Example: three items going to two
                    // participations give three received steps but two entries in ppList.
                    if (!ppList.contains(pp)) {
                        ppList.add(pp);
                    }
                    // The owner of the received step depends on the item's receiver type, while
                    // ppList always loads the receiver id as a project participation.
                    OrderStepImpl recOrderStep = generateOrderStep(resolveReceiverOfItem(item));
                    recOrderStep.setOrderItemId(item.getId());
                    orderDAO.updateOrderStep(recOrderStep);
                    order.getReceived().put(recOrderStep.getId(), recOrderStep);
                }
            }
        }
        orderDAO.updatePlottOrder(order);
        // Acceptance tasks for the collected participations are created only when the completion
        // step is finished and its mode is 1. Example: a signed completion with mode 1 creates
        // them; mode 2 produced no received steps and creates none.
        if (order.getCompleted() != null && order.getCompleted().getFinished() != null && order.getCompleted().getAcceptedMode() == 1) {
            taskOperations.generatePlotOrderAcceptanceTasks(task, ppList);
        }
        return order;
    }

    /**
     * For each selected received step, sets the comment and mode, resolves its item through the
     * order template's resolver, looks up the signer for the active organisation person in the
     * item's receiver participation, and signs the step. A missing certificate raises
     * NoCertificateException. Afterwards the acceptance tasks of the affected receivers are
     * checked.
     */
    @SuppressWarnings("unchecked")
    public PlottOrder receivePlottOrder(PlottOrder order, Collection<Integer> selectedStepIds, boolean deleteTask, String password,
            Integer activeOrganisationPersonId, String comment, int acceptedMode) throws WrongPasswordException {
        ProjectParticipant signer = null;
        Collection<Integer> ppIdList = new ArrayList<Integer>();
        for (Integer selectedStepId : selectedStepIds) {
            OrderStep step = orderDAO.getOrderStep(selectedStepId);
            step.setComment(comment);
            step.setAcceptedMode(acceptedMode);

            TemplatePropertyResolver resolver = plotOrderTemplateResolverRegistry.lookupResolver(order.getTemplate()
                    .getTemplateResolver());
            PlottOrderItem item = resolver.resolvePlottOrderItem(step.getOrderItemId());

            // Collects each receiver participation id once; only acceptance tasks of these
            // receivers are looked at below.
            if (!ppIdList.contains(item.getReceiverId())) {
                ppIdList.add(item.getReceiverId());
            }

            // The signer is looked up again for every step, because the selected steps may belong
            // to different receiver participations.
            signer = reviewOperations.getSignerByParticipation(activeOrganisationPersonId, item.getReceiverId());
            CDESCertificate cert = certificateOperations.getSignerCertificate(activeOrganisationPersonId, false);

            if (cert == null) {
                throw new NoCertificateException();
            }

            step = signOrderStep((OrderStepImpl) step, signer, cert, password);
            orderDAO.updateOrderStep((OrderStepImpl) step);
        }
        List<PlotOrderAcceptanceTask> allPlotOrderAcceptanceTasks = taskDAO.getPlotOrderAcceptanceTasksByPlotOrder(order.getId());

        for (PlotOrderAcceptanceTask plotOrderAcceptanceTask : allPlotOrderAcceptanceTasks) {
            Integer tasksPPId = plotOrderAcceptanceTask.getProjectParticipationId();
            // Acceptance tasks of receivers with no selected step are left as they are.
            if (ppIdList.contains(tasksPPId)) {
                boolean allStepsSigned = true;
                List<PlottOrderItem> ppItems = orderDAO.getAllOrderItemsOfReceiverAndPlottOrder(tasksPPId, order.getId());
                for (PlottOrderItem ppItem : ppItems) {
                    OrderStep ppOrderStep = orderDAO.getOrderStepByOrderItemId(ppItem.getId());
                    // A receiver's task can only be closed once every existing step of that
                    // receiver's items has a signature; items without a step do not block it.
                    // Example: items A (signed) and B (unsigned) keep the task open until B is
                    // signed in a later call.
                    if (ppOrderStep != null && ppOrderStep.getSignature() == null) {
                        allStepsSigned = false;
                        break;
                    }
                }
                // Even when every step is signed, the task is marked done only if deleteTask is
                // true.
                if (allStepsSigned) {
                    if (deleteTask) {
                        taskOperations.doPlotOrderAcceptanceTask(plotOrderAcceptanceTask);
                    }
                }
            }
        }

        return order;
    }

    /**
     * Creates and saves a step whose subtype follows the owner's runtime type: project
     * participation, organisation or organisation person, each with the current time as creation
     * date. Any other owner, null included, yields null and nothing is saved.
     */
    private OrderStepImpl generateOrderStep(Object owner) {
        if (owner instanceof ProjectParticipation) {
            ProjectParticipationOrderStep step = new ProjectParticipationOrderStep();
            step.setCreated(new Date(System.currentTimeMillis()));
            step.setProjectParticipation((ProjectParticipation) owner);
            return orderDAO.saveOrderStep(step);
        } else if (owner instanceof Organisation) {
            OrganisationOrderStep step = new OrganisationOrderStep();
            step.setCreated(new Date(System.currentTimeMillis()));
            step.setOrganisation((Organisation) owner);
            return orderDAO.saveOrderStep(step);
        } else if (owner instanceof OrganisationPerson) {
            OrganisationPersonOrderStep step = new OrganisationPersonOrderStep();
            step.setCreated(new Date(System.currentTimeMillis()));
            step.setOrganisationPerson((OrganisationPerson) owner);
            return orderDAO.saveOrderStep(step);
        }
        return null;
    }

    private OrderStepImpl signOrderStep(OrderStepImpl step, ProjectParticipant signer, CDESCertificate cert, String password)
            throws WrongPasswordException {
        // The finish time and signer are set before the digest is computed, so both are part of
        // the step that the digest calculator is given. A step of an organisation or organisation
        // person is signed by the participant's organisation person.
        step.setFinished(new Date(System.currentTimeMillis()));
        step.setSignerFromObject(step instanceof OrganisationPersonStep ? signer.getOrganisationPerson() : signer);

        // Digest and signature calculators are picked by the network of the signer's project
        // together with the step.
        Network network = signer.getParticipation().getProject().getNetwork();
        try {
            DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, step);
            // The stored calculator type is looked up by the calculator's class name and recorded
            // on the step, so the step shows which calculator produced its digest.
            DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());

            step.setDigestCalculatorType(t);
            step.setDigest(dig.getDigest(step));
            SignatureCalculator sig = signatureCalculatorFactory.getSignatureCalculator(network, step);
            // The signature covers the calculator's signable content of the step, which is
            // computed after the finish time, signer, calculator type and digest were set.
            // WrongPasswordException is not caught here and reaches the caller.
            CDESSignature sign = sig.createSignature(signer, dig.getSignableContent(step), cert, password);
            sign = signatureDAO.save(sign);

            step.setSignature(sign);
        } catch (DigestCalculatorException e) {
            throw new ActionException("A digest error occured", e);
        } catch (SignatureCalculatorException e) {
            throw new ActionException("A signature error occured", e);
        }

        // Digest and signature failures become ActionException above; on success the updated step
        // returned by the DAO is passed back.
        return orderDAO.updateOrderStep(step);
    }

    /**
     * Closes a step like signOrderStep but without a signature. The finisher is recorded as signer
     * as given, with no organisation person substitution, and the network comes from the caller
     * instead of from a signer. Digest failures become ActionException.
     */
    private void finishOrderStep(OrderStepImpl step, Object finisher, Network network) {
        step.setFinished(new Date(System.currentTimeMillis()));
        step.setSignerFromObject(finisher);
        try {
            DigestCalculator dig = digestCalculatorFactory.getDigestCalculator(network, step);
            DigestCalculatorType t = digestCalculatorDAO.get(dig.getClass().getName());

            step.setDigestCalculatorType(t);
            step.setDigest(dig.getDigest(step));
        } catch (DigestCalculatorException e) {
            throw new ActionException("A digest error occured", e);
        }

        orderDAO.updateOrderStep(step);
    }

    /**
     * A null address returns null; an address with a null id is saved, any other is updated.
     * Callers should keep the returned instance.
     */
    public OrderAddress saveOrUpdateOrderAddress(OrderAddress oa) {
        if (oa == null) {
            return null;
        }
        if (oa.getId() == null) {
            return orderDAO.saveOrderAddress(oa);
        } else {
            return orderDAO.updateOrderAddress(oa);
        }
    }

    /**
     * Same rule as for order addresses: null stays null, a null id means save, anything else means
     * update.
     */
    public PlottProperties saveOrUpdatePlottProperties(PlottProperties oa) {
        if (oa == null) {
            return null;
        }
        if (oa.getId() == null) {
            return orderDAO.savePlottProperties(oa);
        } else {
            return orderDAO.updatePlottProperties(oa);
        }
    }

    /**
     * Creates an original document order whose request step is owned by the person's organisation.
     * It then adds one item per organisation: every organisation in the given list plus the
     * person's own, which is appended to the caller's list. A null list is replaced by a new one.
     * If the own organisation is already listed, it receives two items.
     */
    public OriginalDocumentOrder requestOriginalDocumentOrderWithOthers(DocumentVersion version,
            OrganisationPerson organisationPerson, Collection<Organisation> otherOrganisations, String comment) {
        organisationPersonDAO.get(organisationPerson.getId());

        OriginalDocumentOrder order = requestOriginalDocumentOrder(version, organisationPerson, organisationPerson.getOrganisation(),
                comment);

        if (otherOrganisations == null) {
            otherOrganisations = new ArrayList<Organisation>();
        }
        otherOrganisations.add(organisationPerson.getOrganisation());

        for (Organisation organisation : otherOrganisations) {
            OriginalDocumentOrderItem item = new OriginalDocumentOrderItem();
            item.setDeliveryAddress(null);
            item.setDocumentVersion(version);
            item.setOrderContract(order);
            item.setReceiverId(organisation.getId());
            item.setReceiverType(OrderItem.ORGANISATIONRECEIVER);
            // Each item is saved with this order as contract but is not put into the order's item
            // map.
            orderDAO.saveOriginalDocumentOrderItem(item);
        }

        return order;
    }

    /**
     * The organisation person both owns and finishes the request step and is the single receiver
     * of the only item.
     */
    public OriginalDocumentOrder requestOriginalDocumentOrder(Integer documentVersionid, Integer organisationPersonId, String comment) {
        OrganisationPerson op = organisationPersonDAO.get(organisationPersonId);
        DocumentVersion dv = reviewOperations.getDocumentVersion(documentVersionid);

        OriginalDocumentOrder order = requestOriginalDocumentOrder(dv, op, op, comment);

        OriginalDocumentOrderItem item = new OriginalDocumentOrderItem();
        item.setDeliveryAddress(null);
        item.setDocumentVersion(dv);
        item.setOrderContract(order);
        item.setReceiverId(organisationPersonId);
        item.setReceiverType(OrderItem.ORGANISATIONPERSONRECEIVER);
        orderDAO.saveOriginalDocumentOrderItem(item);
        return order;
    }

    /**
     * Finds the planner through the released object planner of the subproject's active object list
     * and the document's object planner. That planner becomes the document owner and owns the
     * acceptance step, and the original document task is created for it. The request step is owned
     * by stepOwner and finished, with a digest only, on behalf of organisationPerson in the
     * network of the planner's project.
     */
    private OriginalDocumentOrder requestOriginalDocumentOrder(DocumentVersion version, OrganisationPerson organisationPerson,
            Object stepOwner, String comment) {
        OriginalDocumentOrder order = new OriginalDocumentOrder();

        SubProject sp = version.getDocument().getDocumentList().getSubProject();
        ReleasedObjectList objectList = sp.getActiveObjectList();

        // The document's object planner has to be an ObjectPlannerImpl, or this cast throws
        // ClassCastException.
        ObjectPlannerImpl objectPlanner = (ObjectPlannerImpl) version.getDocument().getObjectPlanner();
        ReleasedObjectPlanner releasedObjectPlanner = objectPlannerDAO.getReleasedObjectPlanner(objectList.getId(), objectPlanner
                .getId());

        ProjectParticipation planner = releasedObjectPlanner.getPlanner();

        order.setDocumentOwner(planner);

        order.setSubProject(sp);

        order = saveOriginalDocumentOrder(order);
        Network network = planner.getProject().getNetwork();
        OrderStepImpl req = generateOrderStep(stepOwner);
        finishOrderStep(req, organisationPerson, network);
        // The comment is set after finishOrderStep computed the digest, so the digest does not
        // cover it.
        req.setComment(comment);

        OrderStepImpl acc = generateOrderStep(planner);
        order.setRequest(req);
        order.setAcceptance(acc);

        taskOperations.generateOriginalDocumentTask(version, order, acc, planner, true);

        return order;
    }

    /**
     * Gives the order a job number and saves it, whatever its id. The items are read before the
     * save. An order without an item map returns right after saving; this is the case for orders
     * built by requestOriginalDocumentOrder. Otherwise each item's delivery address is saved or
     * updated, the item is saved, and the map is rebuilt under the stored ids.
     */
    @SuppressWarnings("unchecked")
    private OriginalDocumentOrder saveOriginalDocumentOrder(OriginalDocumentOrder order) {
        Collection<OriginalDocumentOrderItem> items = null;

        if (order.getOrderItems() != null) {
            items = order.getOrderItems().values();
        }

        order.setJobNumber(jobNumberGenerator.getJobNumber());
        order = orderDAO.saveOriginalDocumentOrder(order);

        if (items == null) {
            return order;
        }

        Map newItems = new HashMap();
        for (OriginalDocumentOrderItem item : items) {
            OrderAddress deliveryAddress = item.getDeliveryAddress();
            item.setDeliveryAddress(saveOrUpdateOrderAddress(deliveryAddress));
            item.setOrderContract(order);

            OriginalDocumentOrderItem newItem = orderDAO.saveOriginalDocumentOrderItem(item);
            newItems.put(newItem.getId(), newItem);
        }
        order.setOrderItems(newItems);
        orderDAO.updateOriginalDocumentOrder(order);
        return order;
    }

    /**
     * Sets the accepted mode and signs the acceptance step, then marks the planner's task done.
     * With mode 2 the order ends there, with no completion step. Any other mode creates a
     * completion step owned by the signer's participation and a new original document task for it.
     */
    @SuppressWarnings("unchecked")
    public OriginalDocumentOrder acceptOriginalDocumentOrder(OriginalDocumentOrder order, ProjectParticipant signer,
            OriginalDocumentTask task, CDESCertificate cert, String password, int acceptedMode) throws WrongPasswordException {
        OrderStepImpl acc = order.getAcceptance();
        acc.setFinished(new Date());
        acc.setAcceptedMode(acceptedMode);

        signOrderStep(acc, signer, cert, password);
        orderDAO.updateOrderStep(acc);

        order.setAcceptance(acc);
        taskOperations.doOriginalDocumentTask(task, acc);

        if (acceptedMode == 2) {
            return order;
        }

        OrderStepImpl com = generateOrderStep(signer.getParticipation());
        order.setCompleted(com);
        taskOperations.generateOriginalDocumentTask(task.getDocumentVersion(), order, com, signer.getParticipation(), false);

        return order;
    }

    /**
     * Signs each listed received step. The signer is looked up for the active organisation person
     * in the project of the item's order subproject. A missing certificate raises
     * NoCertificateException. The returned order is the argument, unchanged.
     */
    @SuppressWarnings("unchecked")
    public OriginalDocumentOrder receiveOriginalDocumentOrder(OriginalDocumentOrder order, Collection<Integer> steps, String password,
            Integer activeOrganisationPersonId) throws WrongPasswordException {
        for (Integer id : steps) {
            OrderStep step = orderDAO.getOrderStep(id);

            OriginalDocumentOrderItem item = resolveOriginalDocumentOrderItem(step.getOrderItemId());
            ProjectParticipant signer = reviewOperations.getSigner(activeOrganisationPersonId, item.getOrderContract().getSubProject().getProject().getId(), null);
            CDESCertificate cert = certificateOperations.getSignerCertificate(activeOrganisationPersonId, false);

            if (cert == null) {
                throw new NoCertificateException();
            }

            step = signOrderStep((OrderStepImpl) step, signer, cert, password);
            orderDAO.updateOrderStep((OrderStepImpl) step);
        }

        return order;
    }

    /**
     * Needs the completion step created by acceptOriginalDocumentOrder. It signs that step, marks
     * the task done, stores the uploaded file and records its file name. Then it creates a
     * received step and a status e-mail snippet for each item that has a receiver.
     */
    @SuppressWarnings("unchecked")
    public OriginalDocumentOrder completeOriginalDocumentOrder(OriginalDocumentOrder order, ProjectParticipant signer,
            CDESCertificate cert, String password, OriginalDocumentTask task, IMimeInputStream uploadFile)
            throws WrongPasswordException {
        try {
            OrderStepImpl com = order.getCompleted();

            com = signOrderStep(com, signer, cert, password);
            taskOperations.doOriginalDocumentTask(task, com);

            order.setCompleted(com);

            // The file is stored under the document version of the first item. The request methods
            // above give every item of an order the same version.
            OriginalDocumentOrderItem orderItem = order.getOrderItems().values().iterator().next();

            DataSource ds = DataSourceHelper.toDataSource(uploadFile);

            String fileName = uploadHandler.saveOriginalDocument(orderItem.getDocumentVersion(), ds.getName(), ds.getInputStream());
            order.setFileName(fileName);
        } catch (FileHandleException e) {
            throw new ActionException("Saving original document", e);
        } catch (IOException e) {
            throw new ActionException("Error getting InputStream of original document", e);
        } catch (IOError e) {
            throw new ActionException("Error getting InputStream of original document", e);
        } finally {
            // The upload stream is closed on every path, including failures; an error while
            // closing is only logged and does not replace an earlier exception.
            try {
                uploadFile.close();
            } catch (Throwable e) {
                logger.warn("IOError closing InputStream of original document", e);
            }
        }

        if (order.getReceived() == null) {
            order.setReceived(new HashMap());
        }

        // Items are iterated over a copied list, while the loop updates the same order on each
        // pass.
        ArrayList<OriginalDocumentOrderItem> items = new ArrayList(order.getOrderItems().values());
        for (OriginalDocumentOrderItem item : items) {
            if (item.getReceiverId() == null) {
                continue;
            }

            // The received step's owner follows the item's receiver type: an organisation person,
            // a participation or an organisation.
            OrderStepImpl rec = generateOrderStep(resolveReceiverOfItem(item));
            rec.setOrderItemId(item.getId());
            orderDAO.updateOrderStep(rec);

            order.getReceived().put(rec.getId(), rec);

            orderDAO.updateOriginalDocumentOrder(order);

            taskOperations.generateStatusEMailSnippetForOriginalDocumentOrderItem(item, StatusEMailSnippet.STATUS_ORIGINAL_DOCUMENT_VERSION_PROVIDED);
        }
        return order;
    }

    /**
     * Loads the receiver by id from the DAO that matches the item's receiver type. An unknown type
     * returns null without any lookup.
     */
    public Object resolveReceiverOfItem(OrderItem item) {
        Integer recId = item.getReceiverId();
        if (item.getReceiverType() == OrderItem.ORGANISATIONPERSONRECEIVER) {
            return organisationPersonDAO.get(recId);
        } else if (item.getReceiverType() == OrderItem.PROJECTPARTICIPATIONRECEIVER) {
            return projectParticipationDAO.get(recId);
        } else if (item.getReceiverType() == OrderItem.ORGANISATIONRECEIVER) {
            return organisationDAO.get(recId);
        }

        return null;
    }

    public void setOrderDAO(OrderDAO orderDAO) {
        this.orderDAO = orderDAO;
    }

    public void setTaskDAO(TaskDAO taskDAO) {
        this.taskDAO = taskDAO;
    }

    public void setMailDAO(EMailDAO mailDAO) {
        this.mailDAO = mailDAO;
    }

    public void setTaskOperations(TaskOperations taskOperations) {
        this.taskOperations = taskOperations;
    }

    public void setDigestCalculatorFactory(DigestCalculatorFactory digestCalculatorFactory) {
        this.digestCalculatorFactory = digestCalculatorFactory;
    }

    public void setSignatureCalculatorFactory(SignatureCalculatorFactory signatureCalculatorFactory) {
        this.signatureCalculatorFactory = signatureCalculatorFactory;
    }

    public void setSignatureDAO(SignatureDAO signatureDAO) {
        this.signatureDAO = signatureDAO;
    }

    public void setDigestCalculatorDAO(DigestCalculatorDAO digestCalculatorDAO) {
        this.digestCalculatorDAO = digestCalculatorDAO;
    }

    public void setPlotOrderTemplateResolverRegistry(PlotOrderTemplateResolverRegistry plotOrderTemplateResolverRegistry) {
        this.plotOrderTemplateResolverRegistry = plotOrderTemplateResolverRegistry;
    }

    public void setJobNumberGenerator(JobNumberGenerator jobNumberGenerator) {
        this.jobNumberGenerator = jobNumberGenerator;
    }

    public Collection getTemplatesOfProject(Integer projectId) {
        return orderDAO.getTemplatesOfProject(projectId);
    }

    public Collection getValidTemplatesOfProject(Integer projectId) {
        return orderDAO.getValidTemplatesOfProject(projectId);
    }

    public PlottOrderItemTemplate getTemplateItem(Integer id) {
        return orderDAO.getPlottOrderItemTemplate(id);
    }

    /**
     * Unlike saveOrUpdateTemplate, only a null id counts as new here. An item with id -1 is
     * therefore passed to the update.
     */
    public PlottOrderItemTemplate saveOrUpdateTemplateItem(PlottOrderItemTemplate oa) {
        if (oa == null) {
            return null;
        }
        if (oa.getId() == null) {
            return orderDAO.savePlottOrderItemTemplate(oa);
        } else {
            return orderDAO.updatePlottOrderItemTemplate(oa);
        }
    }

    /**
     * A null template is ignored. Its plot properties are deleted before the item row.
     */
    public void deleteTemplateItem(PlottOrderItemTemplate template) {
        if (template == null) {
            return;
        }
        if (template.getPlottProperties() != null) {
            orderDAO.deletePlottProperties(template.getPlottProperties());
        }
        orderDAO.delete(template);
    }

    /**
     * A null template is ignored; otherwise the item is only flagged invalidated and updated, not
     * removed.
     */
    public void updateInvalidateTemplateItem(PlottOrderItemTemplate template) {
        if (template == null) {
            return;
        }
        template.setInvalidated(true);
        orderDAO.updatePlottOrderItemTemplate(template);
    }

    public OrderAddress getOrderAddress(Integer id) {
        return orderDAO.getOrderAddress(id);
    }

    public List<OrderAddress> getOrderAddresses(Integer project_id, Integer type) {
        return orderDAO.getOrderAddresses(project_id, type);
    }

    public Collection getPlottOrders(Integer projectId) {
        return orderDAO.getPlottOrders(projectId);
    }

    /**
     * When unaccepted is true, the DAO is asked for the still unaccepted orders of that plotter
     * organisation; generatePlottOrderFromTemplate and generateManualPlottOrder use this to find
     * an order they can add to.
     */
    public Collection getPlottOrdersByPlotter(Integer projectId, Integer plotterOrgId, boolean unaccepted) {
        return orderDAO.getPlottOrdersByPlotter(projectId, plotterOrgId, unaccepted);
    }

    public PlottOrder getPlottOrder(Integer orderId) {
        return orderDAO.getPlottOrder(orderId);
    }

    public void setReviewOperations(ReviewOperations reviewOperations) {
        this.reviewOperations = reviewOperations;
    }

    public OrderStep getPlottOrderStepByOrderItemId(Integer id) {
        return orderDAO.getOrderStepByOrderItemId(id);
    }

    public void setProjectParticipationDAO(ProjectParticipationDAO projectParticipationDAO) {
        this.projectParticipationDAO = projectParticipationDAO;
    }

    public void setObjectPlannerDAO(ObjectPlannerDAO objectPlannerDAO) {
        this.objectPlannerDAO = objectPlannerDAO;
    }

    /**
     * A null item id returns null without a lookup.
     */
    public OriginalDocumentOrderItem resolveOriginalDocumentOrderItem(Integer orderItemId) {
        if (orderItemId == null) {
            return null;
        }
        return orderDAO.getOriginalDocumentOrderItem(orderItemId);
    }

    public void setOrganisationDAO(OrganisationDAO organisationDAO) {
        this.organisationDAO = organisationDAO;
    }

    public void setOrganisationPersonDAO(OrganisationPersonDAO organisationPersonDAO) {
        this.organisationPersonDAO = organisationPersonDAO;
    }

    public Collection<OriginalDocumentOrder> getOriginalDocumentOrders(Integer activeSubProjectId) {
        return orderDAO.getOriginalDocumentOrders(activeSubProjectId);
    }

    public void setUploadHandler(UploadFileHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    /**
     * Deletes the task's order with all its items and steps, then removes the task. The order must
     * have request and acceptance steps, as every order built by requestOriginalDocumentOrder has.
     */
    @SuppressWarnings("unchecked")
    public void deleteOriginalDocumentTask(OriginalDocumentTask task) {

        OriginalDocumentOrder order = task.getOrder();

        if (order.getOrderItems() != null) {
            Collection<OriginalDocumentOrderItem> items = order.getOrderItems().values();
            for (OriginalDocumentOrderItem item : items) {
                orderDAO.delete(item);
            }
        }
        // After the items are deleted, the order's map is cleared, so the order deleted below no
        // longer refers to them; the received map is cleared the same way.
        order.setOrderItems(null);

        orderDAO.delete(order.getAcceptance());
        if (order.getCompleted() != null) {
            orderDAO.delete(order.getCompleted());
        }

        if (order.getReceived() != null) {
            Collection<OrderStep> items = order.getReceived().values();
            for (OrderStep item : items) {
                orderDAO.delete(item);
            }
        }
        order.setReceived(null);

        orderDAO.delete(order.getRequest());
        orderDAO.delete(order);

        taskOperations.removeTask(task.getId());
    }

    /**
     * Checks the signer's password first and throws WrongPasswordException before anything is
     * written, even though the request step below is finished without a signature. If an open
     * order of the plotter has the template's billing address, the new items are added to it.
     * Otherwise a new order is built from the template, with a finished request step, an
     * acceptance step for the plotter and a task for it. Afterwards each template item's delivery
     * address id is cleared.
     */
    public PlottOrder generateManualPlottOrder(String comment, DocumentVersion docVersion, PlottOrderTemplate template,
            List<PlottOrderItemTemplate> items, ProjectParticipation plotter, Project project, ProjectParticipant signer,
            CDESCertificate cert, String password) throws WrongPasswordException {
        if (!personOperations.checkPersonPassword(signer.getOrganisationPerson().getPerson(), password)) {
            throw new WrongPasswordException();
        }

        Collection<PlottOrder> openPOs = getPlottOrdersByPlotter(project.getId(), plotter.getOrganisation().getId(), true);
        PlottOrder order = new PlottOrder();
        OrderAddressVisitor visitor = new OrderAddressExtractorVisitorImpl();

        boolean orderFound = false;
        for (PlottOrder o : openPOs) {
            if (o.getBillingAddress().getId().equals(template.getBillingAddressId())) {
                orderFound = true;
                order = o;
                break;
            }
        }

        // A true orderFound already implies a non-empty list, so this branch is taken exactly when
        // a matching open order exists.
        if (openPOs.size() != 0 && orderFound) {
            for (PlottOrderItemTemplate itemTempl : items) {
                PlottOrderItem newItem = new PlottOrderItem();
                newItem.setDocumentVersion(docVersion);
                newItem.setOrderContract(order);
                newItem.setInitiator(signer);

                // On this path the template item's delivery address id is used as an organisation
                // person id.
                OrganisationPerson receiverOrgPerson = organisationPersonDAO.get(itemTempl.getDeliveryAddressId());
                newItem.setReceiverOrganisationPerson(receiverOrgPerson);

                List<ProjectParticipation> deliveryParts =
                        projectParticipationDAO.getAllOfOrganisationPerson(project.getId(), receiverOrgPerson.getId());

                // The receiver is the participation whose main participant is that person, or else
                // the first participation found. Example: with two participations, where the
                // person is main participant only of the second, the second is chosen. An empty
                // list makes get(0) throw IndexOutOfBoundsException.
                ProjectParticipation receiverParticipation = null;
                for (ProjectParticipation deliveryPart : deliveryParts) {
                    if (deliveryPart.getMainParticipant().getOrganisationPerson().getId().equals(receiverOrgPerson.getId())) {
                        receiverParticipation = deliveryPart;
                        break;
                    }
                }
                if (receiverParticipation == null) {
                    receiverParticipation = deliveryParts.get(0);
                }

                newItem.setReceiverId(receiverParticipation.getId());
                newItem.setReceiverType(OrderItem.PROJECTPARTICIPATIONRECEIVER);

                // The visitor builds a delivery address from the organisation person, and that
                // address is stored as a new row for this item.
                OrderAddress address = organisationPersonDAO.get(itemTempl.getDeliveryAddressId()).accept(visitor);
                address = orderDAO.saveOrderAddress(address);
                newItem.setDeliveryAddress(address);

                // New properties are created for each item. Count, color, margin, mirroring, paper
                // quality and scale come from the template; the bounding box and user unit come
                // from the document version.
                PlottProperties destinationPP = new PlottProperties();
                PlottProperties sourcePP = itemTempl.getPlottProperties();
                destinationPP.setCount(sourcePP.getCount());
                destinationPP.setColor(sourcePP.getColor());
                destinationPP.setMargin(sourcePP.getMargin());
                destinationPP.setMirroring(sourcePP.isMirroring());
                destinationPP.setPaperQuality(sourcePP.getPaperQuality());
                destinationPP.setScale(sourcePP.getScale());

                destinationPP.setLlx(docVersion.getLlx());
                destinationPP.setLly(docVersion.getLly());
                destinationPP.setUrx(docVersion.getUrx());
                destinationPP.setUry(docVersion.getUry());
                destinationPP.setUserUnit(docVersion.getUserUnit());

                destinationPP = orderDAO.savePlottProperties(destinationPP);

                newItem.setPlottProperties(destinationPP);

                newItem = orderDAO.savePlottOrderItem(newItem);
                // The order's item map must already exist on an open order for this put to work.
                order.getOrderItems().put(newItem.getId(), newItem);
            }
            // An existing order's comment is replaced only by a non-empty comment, while a new
            // order always takes the given one.
            if (comment != null && comment.length() > 0) {
                order.setComment(comment);
            }
            // saveOrUpdatePlottOrder saves every item of the order again and rebuilds the map.
            order = saveOrUpdatePlottOrder(order);
        } else {
            order.setOrderItems(new HashMap());
            order.setBillingAddress(orderDAO.getOrderAddress(template.getBillingAddressId()));
            // The plotter organisation is taken from the participation named by the template's
            // plotter id, not from the plotter argument.
            order.setPlotter(projectParticipationDAO.get(template.getPlotterId()).getOrganisation());
            order.setTemplate(getTemplate(template.getId()));
            order.setProject(template.getProject());

            order.setKindOfDelivery(template.getKindOfDelivery());
            order.setComment(comment);
            // The order is saved before the items so it has an id and a job number when the items
            // point to it.
            order = saveOrUpdatePlottOrder(order);
            for (PlottOrderItemTemplate itemTempl : items) {
                PlottOrderItem newItem = new PlottOrderItem();
                newItem.setDocumentVersion(docVersion);
                newItem.setOrderContract(order);
                OrganisationPerson receiverOrgPerson = organisationPersonDAO.get(itemTempl.getDeliveryAddressId());
                newItem.setReceiverOrganisationPerson(receiverOrgPerson);

                List<ProjectParticipation> deliveryParts =
                        projectParticipationDAO.getAllOfOrganisationPerson(project.getId(), receiverOrgPerson.getId());

                ProjectParticipation receiverParticipation = null;
                for (ProjectParticipation deliveryPart : deliveryParts) {
                    if (deliveryPart.getMainParticipant().getOrganisationPerson().getId().equals(receiverOrgPerson.getId())) {
                        receiverParticipation = deliveryPart;
                        break;
                    }
                }
                if (receiverParticipation == null) {
                    receiverParticipation = deliveryParts.get(0);
                }
                newItem.setReceiverId(receiverParticipation.getId());

                newItem.setReceiverType(OrderItem.PROJECTPARTICIPATIONRECEIVER);
                newItem.setInitiator(signer);

                OrderAddress address = receiverOrgPerson.accept(visitor);
                address = orderDAO.saveOrderAddress(address);
                newItem.setDeliveryAddress(address);

                PlottProperties destinationPP = new PlottProperties();
                PlottProperties sourcePP = itemTempl.getPlottProperties();
                destinationPP.setCount(sourcePP.getCount());
                destinationPP.setColor(sourcePP.getColor());
                destinationPP.setMargin(sourcePP.getMargin());
                destinationPP.setMirroring(sourcePP.isMirroring());
                destinationPP.setPaperQuality(sourcePP.getPaperQuality());
                destinationPP.setScale(sourcePP.getScale());

                destinationPP.setLlx(docVersion.getLlx());
                destinationPP.setLly(docVersion.getLly());
                destinationPP.setUrx(docVersion.getUrx());
                destinationPP.setUry(docVersion.getUry());
                destinationPP.setUserUnit(docVersion.getUserUnit());

                destinationPP = orderDAO.savePlottProperties(destinationPP);

                newItem.setPlottProperties(destinationPP);

                newItem = orderDAO.savePlottOrderItem(newItem);
                order.getOrderItems().put(newItem.getId(), newItem);
            }

            order = saveOrUpdatePlottOrder(order);

            OrderStepImpl req = generateOrderStep(signer.getParticipation());
            Network network = project.getNetwork();
            // The request step is owned and finished by the signer's participation, with a digest
            // and no signature.
            finishOrderStep(req, signer.getParticipation(), network);

            OrderStepImpl acc = generateOrderStep(plotter);
            order.setRequest(req);
            order.setAcceptance(acc);

            taskOperations.generateReviewCyclePlottTask(docVersion, order, acc, plotter, true);
        }

        // Clears the delivery address id on every template item passed in, but writes only those
        // with a positive id; items with a null or non-positive id change only in memory.
        for (PlottOrderItemTemplate item : items) {
            item.setDeliveryAddressId(null);
            if (item.getId() != null && item.getId() > 0) {
                saveOrUpdateTemplateItem(item);
            }
        }

        return order;
    }

    /**
     * Keeps the open orders of the plotter in the project whose billing address id matches the
     * given address.
     */
    @SuppressWarnings("unused")
    public List<PlottOrder> getOpenPlottOrdersForInitiator(OrderAddress billingAddress, Organisation plotter, Project activeProject) {
        List openOrders = new ArrayList();
        final Collection<PlottOrder> orders = getPlottOrdersByPlotter(activeProject.getId(), plotter.getId(), true);
        for (PlottOrder order : orders) {
            if (order.getBillingAddress().getId().equals(billingAddress.getId())) {
                openOrders.add(order);
            }
        }
        return openOrders;
    }

    /**
     * Returns true when the participant still has an open item in a plot order of the project. An
     * order is skipped when its acceptance or completion mode is 2, or when it has received steps
     * and all of them are finished. Within the others, only items without a template or from the
     * manual template count, and only if both the receiver organisation person and the receiver
     * participation match.
     */
    public boolean existingOpenPlotOrdersForParticipant(ProjectParticipation participation, ProjectParticipant participant,
            Project project) {
        Collection<PlottOrder> orders = getPlottOrders(project.getId());
        OrganisationPerson orgPerson = participant.getOrganisationPerson();
        for (PlottOrder order : orders) {
            if ((order.getAcceptance() != null && order.getAcceptance().getAcceptedMode() == 2)
                    || (order.getCompleted() != null && order.getCompleted().getAcceptedMode() == 2)
                    || (order.getReceived() != null && order.getReceived().values().size() > 0 && getReceivedSigned(order) == order
                            .getReceived().values().size())) {
                continue;
            }
            Collection<PlottOrderItem> items = order.getOrderItems().values();
            for (PlottOrderItem item : items) {
                // items from templates other than the manual plot template are skipped
                if ((item.getTemplate() != null && !item.getTemplate().getOrderContract().getTemplateResolver().equals(
                        "ManualPlotTemplate"))) {
                    continue;
                }

                if (item.getReceiverOrganisationPerson() != null && item.getReceiverOrganisationPerson().getId().equals(orgPerson.getId())
                        && item.getReceiverId().equals(participation.getId())) {
                    // An order with no received steps at all counts as open for a matching item.
                    // Otherwise the item's own step decides. Example: two received steps, one
                    // finished, and the item's step unfinished gives true.
                    if (order.getReceived() == null || order.getReceived().size() == 0) {
                        return true;
                    } else {
                        OrderStep itemsStep = orderDAO.getOrderStepByOrderItemId(item.getId());
                        if (itemsStep != null && itemsStep.getFinished() == null) {
                            return true;
                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Counts the received steps that have a finish time, not the ones with a signature. Example:
     * three received steps, two finished, gives 2; a null map gives 0.
     */
    private int getReceivedSigned(PlottOrder order) {
        if (order.getReceived() == null) {
            return 0;
        }
        Collection<OrderStepImpl> steps = order.getReceived().values();
        int count = 0;
        for (OrderStepImpl step : steps) {
            if (step.getFinished() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks at the project's plot orders that touch the given subproject, skipping orders with an
     * acceptance or completion mode of 2. An order with a finished acceptance but no finished
     * completion makes the method return true at once. One that is not yet accepted is marked for
     * deletion, unless its items also span another subproject, which likewise returns true. Marked
     * orders are deleted only when the method returns false at the end; an early true return
     * deletes none.
     */
    public boolean deleteInvalidOrdersAndCheckForExistingOpenPlotOrdersForSubProject(SubProject subProject) {
        Collection<PlottOrder> orders = getPlottOrders(subProject.getProject().getId());

        List<PlottOrder> plotOrdersToDelete = new ArrayList<PlottOrder>();
        for (PlottOrder order : orders) {
            HashMap<Integer, SubProject> affectedSubProjects = new HashMap<Integer, SubProject>();
            boolean foundOpenOrderForSubProject = false;
            if ((order.getAcceptance() != null && order.getAcceptance().getAcceptedMode() == 2)
                    || (order.getCompleted() != null && order.getCompleted().getAcceptedMode() == 2)) {
                continue;
            }
            order.getReceived().values();
            Collection<PlottOrderItem> items = order.getOrderItems().values();
            for (PlottOrderItem item : items) {
                SubProject sp = item.getDocumentVersion().getDocument().getDocumentList().getSubProject();
                // Every item's subproject is recorded, including items after the first hit, so the
                // span check below sees all of them.
                affectedSubProjects.put(sp.getId(), sp);
                if (foundOpenOrderForSubProject || !sp.getId().equals(subProject.getId())) {
                    continue;
                }
                // Three cases for an item in the subproject: acceptance missing or unfinished
                // makes it deletable; acceptance and completion both finished means closed;
                // accepted but not completed falls through to return true.
                if ((order.getCompleted() != null && order.getCompleted().getFinished() != null)
                        || order.getAcceptance() == null || order.getAcceptance().getFinished() == null) {
                    // accepted and completed orders are not open
                    if (order.getAcceptance() != null && order.getAcceptance().getFinished() != null
                            && order.getCompleted() != null && order.getCompleted().getFinished() != null) {
                        continue;
                    }
                    foundOpenOrderForSubProject = true;
                    continue;
                }
                return true;
            }
            // Example: an unaccepted order whose items all lie in this subproject is deleted; if
            // one item lies in another subproject, the method returns true instead.
            if (foundOpenOrderForSubProject) {
                if (affectedSubProjects.size() > 1) {
                    return true;
                } else {
                    plotOrdersToDelete.add(order);
                }
            }
        }
        if (!plotOrdersToDelete.isEmpty()) {
            for (PlottOrder order : plotOrdersToDelete) {
                deletePlottOrder(order);
            }
        }
        return false;
    }

    public void setCertificateOperations(CertificateOperations certificateOperations) {
        this.certificateOperations = certificateOperations;
    }

    public void setPersonOperations(PersonOperations personOperations) {
        this.personOperations = personOperations;
    }

    /**
     * Returns false as soon as one template item's delivery address id names a participation that
     * excludes the subproject. Here the id is looked up as a project participation. Items without
     * an id, ids with no participation, and a template without items all allow a true result.
     */
    @SuppressWarnings("unchecked")
    public boolean checkHasOrderValidParticipantsInSubProject(Integer subProjectId, Integer plotOrderTemplateId) {
        PlottOrderTemplate template = getTemplate(plotOrderTemplateId);
        Collection<PlottOrderItemTemplate> items = template.getOrderItems().values();
        for (PlottOrderItemTemplate item : items) {
            if (item.getDeliveryAddressId() == null) {
                continue;
            }
            ProjectParticipation pp = projectParticipationDAO.get(item.getDeliveryAddressId());
            if (pp != null) {
                if (pp.getExcludedSubProjects().containsKey(subProjectId)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setReviewCycleNodeListenerDAO(ReviewCycleNodeListenerDAO reviewCycleNodeListenerDAO) {
        this.reviewCycleNodeListenerDAO = reviewCycleNodeListenerDAO;
    }

    /**
     * Groups plot order items completed in the date range by chromaticity and paper quality. Each
     * group keeps [item count, area in square meters]. Items of invalidated or deleted document
     * versions are skipped, as are items whose bounding box has no area. The result is an HTML
     * snippet with German labels: a section for each non-empty group, each with a subtotal,
     * followed by a grand total.
     */
    @SuppressWarnings("unchecked")
    public String getPlottOrderStatistics(List<Project> projects, Date from, Date until) {
        HashMap<String, Object[]> inColor = new HashMap<String, Object[]>(); // items plotted in color
        HashMap<String, Object[]> monochrome = new HashMap<String, Object[]>(); // items plotted monochrome
        HashMap<String, Object[]> likeTemplate = new HashMap<String, Object[]>(); // items with color set to likeTemplate

        for (Project p : projects) {
            Collection<PlottOrder> orders = orderDAO.getPlottOrdersByCompletionDate(p.getId(), from, until);
            for (PlottOrder order : orders) {
                Collection<PlottOrderItem> orderItems = order.getOrderItems().values();
                for (PlottOrderItem item : orderItems) {
                    if (item.getDocumentVersion().isInvalidated() || item.getDocumentVersion().isInvalidatedAll()
                            || item.getDocumentVersion().isDeleted()) {
                        continue;
                    }

                    // The count is the number of copies of the item, and it is the weight used
                    // both for the area and for the item count below.
                    int count = item.getPlottProperties().getCount();

                    BoundingBox bb = item.getPlottProperties();
                    if (LengthCalculator.getBBoxArea(bb, LengthUnit.METER) == null) {
                        continue;
                    }
                    // The area is the bounding box area times the count, unless the scale names a
                    // paper format; then the format's area times the count replaces it. Example: a
                    // box of 0.5 m² with count 3 gives 1.5; a format area of 0.6 m² gives 1.8
                    // instead.
                    double meters = LengthCalculator.getBBoxArea(bb, LengthUnit.METER) * count;
                    if (LengthCalculator.getPaperFormatSquareSize(item.getPlottProperties().getScale(), LengthUnit.METER) != null) {
                        meters = LengthCalculator.getPaperFormatSquareSize(item.getPlottProperties().getScale(), LengthUnit.METER)
                                * item.getPlottProperties().getCount();
                    }
                    Object[] stats = null;

                    // Any color value other than the monochrome and in-color constants falls into
                    // the like-template group.
                    switch (item.getPlottProperties().getColor()) {
                    case PlottProperties.CHROMATICITY_MONOCHROME:
                        stats = monochrome.get(item.getPlottProperties().getPaperQuality());
                        break;
                    case PlottProperties.CHROMATICITY_IN_COLOR:
                        stats = inColor.get(item.getPlottProperties().getPaperQuality());
                        break;
                    default: // likeTemplate
                        stats = likeTemplate.get(item.getPlottProperties().getPaperQuality());
                    }

                    // A paper quality seen for the first time in its group starts at count 0 and
                    // area 0.0.
                    if (stats == null) {
                        stats = new Object[2];
                        stats[0] = new Integer(0);
                        stats[1] = new Double(0);
                    }

                    stats[0] = (Integer) stats[0] + item.getPlottProperties().getCount();
                    stats[1] = (Double) stats[1] + meters;

                    // Putting the array back is needed for newly created arrays; an existing array
                    // was already updated in place.
                    switch (item.getPlottProperties().getColor()) {
                    case PlottProperties.CHROMATICITY_MONOCHROME:
                        monochrome.put(item.getPlottProperties().getPaperQuality(), stats);
                        break;
                    case PlottProperties.CHROMATICITY_IN_COLOR:
                        inColor.put(item.getPlottProperties().getPaperQuality(), stats);
                        break;
                    default: // likeTemplate
                        likeTemplate.put(item.getPlottProperties().getPaperQuality(), stats);
                    }
                }
            }
        }

        // With no countable item in any group, only a fixed German message is returned.
        if (inColor.isEmpty() && monochrome.isEmpty() && likeTemplate.isEmpty()) {
            return "Keine Plotauftr\u00e4ge gefunden.";
        }

        // Uses the default locale's number format with at most two fraction digits; in an English
        // locale, 1.456 prints as 1.46.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        String ret = "";
        int itemCount = 0;
        double metersCount = 0;
        int totalItemCount = 0;
        double totalMetersCount = 0;

        // Each group's running sums are reset before the group and added to the grand totals after
        // it; lines within a group follow the HashMap's iteration order.
        if (!inColor.isEmpty()) {
            itemCount = 0;
            metersCount = 0;
            ret += "<b>Plots in Farbe:</b><br/>";
            for (String paperQuality : inColor.keySet()) {
                Object[] stats = inColor.get(paperQuality);
                ret += paperQuality + " - St\u00fcckzahl: " + stats[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                        + formatter.format((Double) stats[1]) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/>";

                itemCount += (Integer) stats[0];
                metersCount += (Double) stats[1];
            }
            ret += "In Farbe gesamt - St\u00fcckzahl: " + itemCount + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                    + formatter.format(metersCount) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/><br/>";
            totalItemCount += itemCount;
            totalMetersCount += metersCount;
        }

        if (!monochrome.isEmpty()) {
            itemCount = 0;
            metersCount = 0;
            ret += "<b>Plots SW:</b><br/>";
            for (String paperQuality : monochrome.keySet()) {
                Object[] stats = monochrome.get(paperQuality);
                ret += paperQuality + " - St\u00fcckzahl: " + stats[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                        + formatter.format((Double) stats[1]) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/>";

                itemCount += (Integer) stats[0];
                metersCount += (Double) stats[1];
            }
            ret += "SW gesamt - St\u00fcckzahl: " + itemCount + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                    + formatter.format(metersCount) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/><br/>";
            totalItemCount += itemCount;
            totalMetersCount += metersCount;
        }

        if (!likeTemplate.isEmpty()) {
            itemCount = 0;
            metersCount = 0;
            ret += "<b>Plots wie Vorlage:</b><br/>";
            for (String paperQuality : likeTemplate.keySet()) {
                Object[] stats = likeTemplate.get(paperQuality);
                ret += paperQuality + " - St\u00fcckzahl: " + stats[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                        + formatter.format((Double) stats[1]) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/>";

                itemCount += (Integer) stats[0];
                metersCount += (Double) stats[1];
            }
            ret += "Wie Vorlage gesamt - St\u00fcckzahl: " + itemCount + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                    + formatter.format(metersCount) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER) + "<br/><br/>";

            totalItemCount += itemCount;
            totalMetersCount += metersCount;
        }

        ret += "<b>Plots gesamt:</b><br/>St\u00fcckzahl: " + totalItemCount + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Fl\u00e4che: "
                + formatter.format(totalMetersCount) + " " + LengthCalculator.getSquareUnitLabel(LengthUnit.METER);

        return ret;
    }

    /**
     * Marks each original document order completed before the date as outdated, deletes its file
     * and updates it. An exception from deleting a file stops the loop, and orders handled before
     * it keep their changes.
     */
    public void invalidateOriginalDocumentOrdersCompletedBeforeDate(Date completionDate) throws FileHandleException, IOException {
        List<OriginalDocumentOrder> ordersCompletedBeforeDate = orderDAO.getOriginalDocumentOrdersCompletedBeforeDate(completionDate);
        for (OriginalDocumentOrder order : ordersCompletedBeforeDate) {
            logger.info("Outdating OriginalDocumentOrder with id=[" + order.getId() + "]");
            order.setOutdated(true);
            uploadHandler.deleteOriginalDocumentOrderFile(order.getFileName());
            orderDAO.updateOriginalDocumentOrder(order);
        }
    }

    /**
     * Copies the source subproject's original document orders into the destination and duplicates
     * its open plot order items. The container's document version and review cycle id maps must
     * already map source ids to copy ids. The new order, order item and step ids are added to the
     * container.
     */
    public SubProjectCopyContainer insertCopiesOfOrdersForSubProject(SubProject sourceSubProject, SubProject destinationSubProject,
            SubProjectCopyContainer subProjectCopyContainer) {

        Collection<OriginalDocumentOrder> sourceOriginalDocumentOrders = getOriginalDocumentOrders(sourceSubProject.getId());
        // One iterator variable is reused for the received steps of each source order and is reset
        // to null at the start of each order.
        Iterator receivedIt;
        for (OriginalDocumentOrder sourceOrder : sourceOriginalDocumentOrders) {
            OriginalDocumentOrder destOrder = new OriginalDocumentOrder();
            destOrder.setDocumentOwner(sourceOrder.getDocumentOwner());
            destOrder.setFileName(sourceOrder.getFileName());
            destOrder.setJobNumber(sourceOrder.getJobNumber());
            destOrder.setOutdated(sourceOrder.isOutdated());
            destOrder.setSubProject(destinationSubProject);
            destOrder = orderDAO.saveOriginalDocumentOrder(destOrder);
            // Records source order id to copy id, and later item and step ids, in the container
            // for use by later copy steps.
            subProjectCopyContainer.getOriginalDocumentOrderIds().put(sourceOrder.getId(), destOrder.getId());

            destOrder.setOrderItems(new HashMap<Integer, OriginalDocumentOrderItem>());
            List<OriginalDocumentOrderItem> sourceItems = new ArrayList<OriginalDocumentOrderItem>(sourceOrder.getOrderItems().values());

            for (OriginalDocumentOrderItem sourceItem : sourceItems) {
                OriginalDocumentOrderItem destItem = new OriginalDocumentOrderItem();
                destItem.setDeliveryAddress(sourceItem.getDeliveryAddress());
                if (sourceItem.getDocumentVersion() != null) {
                    // The container has to map the source version id to a copied version id; an
                    // unmapped id passes null to getDocumentVersion.
                    destItem.setDocumentVersion(reviewOperations.getDocumentVersion(subProjectCopyContainer.getDocumentVersionIds()
                            .get(sourceItem.getDocumentVersion().getId())));
                }
                destItem.setFileName(sourceItem.getFileName());
                destItem.setOrderContract(destOrder);
                destItem.setReceiverId(sourceItem.getReceiverId());
                destItem.setReceiverType(sourceItem.getReceiverType());

                destItem = orderDAO.saveOriginalDocumentOrderItem(destItem);
                // Items are mapped before any step is copied, so received steps can be pointed at
                // the copied items further down.
                subProjectCopyContainer.getOrderItemIds().put(sourceItem.getId(), destItem.getId());

                destOrder.getOrderItems().put(destItem.getId(), destItem);
            }

            Map destReceivedSteps = new HashMap<Integer, OrderStepImpl>();

            receivedIt = null;
            if (sourceOrder.getReceived() != null && !sourceOrder.getReceived().isEmpty()) {
                receivedIt = sourceOrder.getReceived().values().iterator();
            }
            // steps 0-2: request, acceptance, completed; then all received steps
            OrderStepImpl sourceStep;
            // Missing request, acceptance or completion steps are skipped without ending the loop.
            // Example: request and acceptance present, no completion, two received steps: i=0 and
            // 1 are copied, 2 is skipped, 3 and 4 are copied, 5 breaks.
            for (int i = 0;; i++) {
                sourceStep = null;
                if (i == 0) {
                    sourceStep = sourceOrder.getRequest();
                } else if (i == 1) {
                    sourceStep = sourceOrder.getAcceptance();
                } else if (i == 2) {
                    sourceStep = sourceOrder.getCompleted();
                } else if (receivedIt != null && receivedIt.hasNext()) {
                    sourceStep = (OrderStepImpl) receivedIt.next();
                } else {
                    break;
                }

                if (sourceStep == null) {
                    continue;
                }
                logger.info("classname = " + sourceStep.getClass());

                OrderStepCopier orderStepCopier = new OrderStepCopier();
                // The copier visitor builds a new step of the same subtype as the source step.
                OrderStepImpl destStep = (OrderStepImpl) sourceStep.accept(orderStepCopier);

                if (sourceStep.getOrderItemId() != null) {
                    // The order item id is translated to the copied item's id; a step whose item
                    // was not copied gets null.
                    destStep.setOrderItemId(subProjectCopyContainer.getOrderItemIds().get(sourceStep.getOrderItemId()));
                }

                destStep = orderDAO.saveOrderStep(destStep);
                if (i == 0) {
                    destOrder.setRequest(destStep);
                } else if (i == 1) {
                    destOrder.setAcceptance(destStep);
                } else if (i == 2) {
                    destOrder.setCompleted(destStep);
                } else {
                    destReceivedSteps.put(destStep.getId(), destStep);
                }

                subProjectCopyContainer.getOriginalDocumentOrderOrderStepIds().put(sourceStep.getId(), destStep.getId());
            }

            destOrder.setReceived(destReceivedSteps);

            destOrder = orderDAO.updateOriginalDocumentOrder(destOrder);
        }

        // Open plot order items of the source subproject are duplicated. Each copy stays attached
        // to the source item's order contract, so it joins that existing order rather than a new
        // one.
        List<PlottOrderItem> sourceItems = orderDAO.getOpenPlotOrderItemsBySubProject(sourceSubProject.getProject().getId(),
                sourceSubProject.getId());
        for (PlottOrderItem sourceItem : sourceItems) {
            PlottOrderItem destItem = new PlottOrderItem();
            destItem.setDeliveryAddress(sourceItem.getDeliveryAddress());
            destItem.setDocumentVersion(reviewOperations.getDocumentVersion(subProjectCopyContainer.getDocumentVersionIds().get(
                    sourceItem.getDocumentVersion().getId())));
            destItem.setInitiator(sourceItem.getInitiator());
            // The release is found again through the mapped review cycle instance release id and
            // the review cycle node of the mapped node instance; both ids have to be in the
            // container.
            if (sourceItem.getNodeInstanceRelease() != null) {
                Integer rCycleInstanceRelId = subProjectCopyContainer.getReviewCycleInstanceReleaseIds().get(
                        sourceItem.getNodeInstanceRelease().getReviewCycleCellInstance().getReviewCycleInstance().getId());
                Integer rCycleNodeInstanceId = subProjectCopyContainer.getReviewCycleNodeInstanceImplIds().get(
                        sourceItem.getNodeInstanceRelease().getReviewCycleNodeInstance().getId());
                ReviewCycleNodeInstanceImpl rCycleNodeInstance = reviewOperations.getReviewCycleNodeInstance(rCycleNodeInstanceId);
                ReviewCycleNodeInstanceRelease rCycleNodeInstanceRel = reviewOperations.getReleasedReviewCycleNodeInstance3(
                        rCycleNodeInstance.getReviewCycleNode().getId(), rCycleInstanceRelId);
                destItem.setNodeInstanceRelease(rCycleNodeInstanceRel);
            }
            destItem.setOrderContract(sourceItem.getOrderContract());
            destItem.setPlottProperties(sourceItem.getPlottProperties());
            destItem.setReceiverId(sourceItem.getReceiverId());
            destItem.setReceiverOrganisationPerson(sourceItem.getReceiverOrganisationPerson());
            destItem.setReceiverType(sourceItem.getReceiverType());
            destItem.setTemplate(sourceItem.getTemplate());
            // The saved copy is neither added to the order's item map nor recorded in the
            // container.
            destItem = orderDAO.savePlottOrderItem(destItem);

        }

        return subProjectCopyContainer;
    }

    public void setReviewCycleNodeInstanceDAO(ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO) {
        this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
    }

    /**
     * An open original document task on the acceptance step is removed. Only when none exists are
     * the done tasks of the acceptance and completion steps removed instead. After that, all
     * steps, received steps, items, the stored file and the order are deleted.
     */
    @SuppressWarnings({ "unused", "unchecked" })
    public void deleteOriginalDocumentOrder(Integer orderId) {
        OriginalDocumentOrder order = orderDAO.getOriginalDocumentOrder(orderId);
        if (order.getAcceptance() != null) {
            OriginalDocumentTask originalDocumentTask = taskDAO.getOriginalDocumentTask(order.getAcceptance().getId());
            if (originalDocumentTask != null) {
                taskOperations.removeTask(originalDocumentTask.getId());
            } else {
                OriginalDocumentTaskDone acceptedDone = taskDAO.getOriginalDocumentTaskDone(order.getAcceptance().getId());
                if (acceptedDone != null) {
                    taskOperations.removeTask(acceptedDone.getId());
                }
                if (order.getCompleted() != null) {
                    OriginalDocumentTaskDone completedDone = taskDAO.getOriginalDocumentTaskDone(order.getCompleted().getId());
                    if (completedDone != null) {
                        taskOperations.removeTask(completedDone.getId());
                    }
                }
            }
        }
        if (order.getRequest() != null) {
            orderDAO.delete(order.getRequest());
        }
        if (order.getAcceptance() != null) {
            orderDAO.delete(order.getAcceptance());
        }
        if (order.getCompleted() != null) {
            orderDAO.delete(order.getCompleted());
        }
        if (order.getReceived() != null) {
            Collection<OrderStep> receivedSteps = order.getReceived().values();
            for (OrderStep step : receivedSteps) {
                orderDAO.delete(step);
            }
        }
        order.setReceived(null);
        if (order.getOrderItems() != null) {
            Map<Integer, OriginalDocumentOrderItem> orderItems = order.getOrderItems();
            for (OriginalDocumentOrderItem item : orderItems.values()) {
                orderDAO.delete(item);
            }
        }
        // A failure to delete the file is logged with the file name only and does not stop the
        // order from being deleted.
        if (order.getFileName() != null) {
            try {
                uploadHandler.deleteOriginalDocumentOrderFile(order.getFileName());
            } catch (Exception e) {
                logger.error("could not delete physical file of original document order, filename=[" + order.getFileName() + "]");
            }
        }
        orderDAO.delete(order);
    }
}
