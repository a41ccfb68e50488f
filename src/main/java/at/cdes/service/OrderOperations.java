package at.cdes.service;

import at.cdes.bo.data.certificate.CDESCertificate;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.order.OrderAddress;
import at.cdes.bo.data.order.OrderStep;
import at.cdes.bo.data.order.orig.OriginalDocumentOrder;
import at.cdes.bo.data.order.plott.PlottOrder;
import at.cdes.bo.data.order.plott.PlottOrderItem;
import at.cdes.bo.data.order.plott.PlottOrderItemTemplate;
import at.cdes.bo.data.order.plott.PlottOrderTemplate;
import at.cdes.bo.data.order.plott.PlottProperties;
import at.cdes.bo.data.organisation.Organisation;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.task.OriginalDocumentTask;
import at.cdes.bo.data.task.ReviewCyclePlottTask;
import at.cdes.controller.apiHelper.SubProjectCopyContainer;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.service.exception.FileHandleException;
import at.cdes.service.exception.WrongPasswordException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Extending Serializable makes every implementation Serializable. Any field an implementation
 * holds must itself be serializable or transient, or serialization fails at runtime.
 */
public interface OrderOperations extends Serializable {

    public PlottOrderTemplate getTemplate(Integer templateID);

    public PlottOrderTemplate saveOrUpdateTemplate(PlottOrderTemplate template, List plottOrderItemTemplates);

    public void deleteTemplate(PlottOrderTemplate template);

    public void deletePlottOrder(PlottOrder plottOrder);

    public void deletePlottOrderItem(PlottOrderItem item);

    /**
     * Deletes all plottorderitems associated to one document version.
     *
     * @param id document version id
     */
    public void deletePlottOrderItemsByDocumentVersion(Integer id);


    boolean updateInvalidateTemplate(PlottOrderTemplate plottOrderTemplate);

    /**
     * The signed variant takes participation before participant, while the unsigned variant on the
     * next line takes them the other way round. The two types differ, so a swapped pair fails to
     * compile instead of being silently mixed up.
     */
    public PlottOrder generatePlottOrderFromTemplateSigned(PlottOrderTemplate template, ProjectParticipation plotter, ProjectParticipant participant, CDESCertificate certificate, String password, DocumentVersion documentVersion) throws WrongPasswordException;

    public PlottOrder generatePlottOrderFromTemplate(PlottOrderTemplate template, ProjectParticipant client, ProjectParticipation plotter, DocumentVersion documentVersion);

    /**
     * Uses the same argument order as the signed template variant, participation before
     * participant.
     */
    public PlottOrder generatePlottOrder(PlottOrder plottOrder, ProjectParticipation plotter, ProjectParticipant participant, CDESCertificate certificate, String password, DocumentVersion documentVersion) throws WrongPasswordException;

    /**
     * The generateTask flag closes the plot task and starts the completion step. The call is
     * signed with a certificate and a password, and WrongPasswordException is checked.
     */
    public PlottOrder acceptPlottOrder(PlottOrder plottOrder, ProjectParticipant participant, CDESCertificate certificate, String password, ReviewCyclePlottTask task, boolean generateTask) throws WrongPasswordException;

    /**
     * Here the order is addressed by Integer id, while accept and receive take the PlottOrder
     * itself. acceptedMode is a primitive int, so it can never be null.
     */
    public PlottOrder completePlottOrder(Integer plottOrderID, String comment, int acceptedMode, ProjectParticipant participant, CDESCertificate certificate, String password, ReviewCyclePlottTask task) throws WrongPasswordException;

    /**
     * Receiving identifies the participant by Integer id and takes a password without a
     * certificate. The deleteTask flag closes the acceptance task once all steps are signed, and
     * acceptedMode is a primitive int.
     */
    public PlottOrder receivePlottOrder(PlottOrder plottOrder, Collection<Integer> selectedStepIds, boolean deleteTask, String password, Integer activeOrganisationPersonId, String comment, int acceptedMode) throws WrongPasswordException;

    public PlottOrderItem getPlottOrderItemByStep(OrderStep step);

    public PlottOrderItem getPlottOrderItem(Integer plottOrderItemId);

    /**
     * @param projectID
     * @return Collection of all existing templates of one project
     */
    public Collection getTemplatesOfProject(Integer projectID);

    /**
     * @param projectID
     * @return Collection of all valid templates of one project
     */
    public Collection getValidTemplatesOfProject(Integer projectID);

    public PlottOrderItemTemplate getTemplateItem(Integer id);

    public PlottOrderItemTemplate saveOrUpdateTemplateItem(PlottOrderItemTemplate templateItem);

    public void deleteTemplateItem(PlottOrderItemTemplate templateItem);

    public void updateInvalidateTemplateItem(PlottOrderItemTemplate templateItem);

    public OrderAddress getOrderAddress(Integer id);

    public OrderAddress saveOrUpdateOrderAddress(OrderAddress orderAddress);

    public PlottProperties saveOrUpdatePlottProperties(PlottProperties plottProperties);

    public Collection getPlottOrders(Integer projectID);

    /**
     * The boolean chooses which plotter id the lookup matches, and its name states the two
     * alternatives.
     */
    public Collection getPlottOrdersByPlotter(Integer projectId, Integer plotterOrgId, boolean unaccepted);

    public PlottOrder getPlottOrder(Integer id);

    public OrderStep getPlottOrderStepByOrderItemId(Integer orderItemId);

    /**
     * Two Integer ids of the same type sit side by side, so a swapped pair still compiles. Keep
     * the declared order.
     */
    public OriginalDocumentOrder requestOriginalDocumentOrder(Integer id, Integer organisationPersonId, String comment);

    public OriginalDocumentOrder requestOriginalDocumentOrderWithOthers(DocumentVersion documentVersion, OrganisationPerson orderingPerson, Collection<Organisation> organisations, String comment);

    /**
     * acceptedMode is a primitive int and cannot be null. The step is signed with a certificate and a
     * password.
     */
    public OriginalDocumentOrder acceptOriginalDocumentOrder(OriginalDocumentOrder originalDocumentOrder, ProjectParticipant participant, OriginalDocumentTask task, CDESCertificate certificate, String password, int acceptedMode) throws WrongPasswordException;

    /**
     * Completion carries the document content as an IMimeInputStream, alongside the signing
     * arguments.
     */
    public OriginalDocumentOrder completeOriginalDocumentOrder(OriginalDocumentOrder originalDocumentOrder, ProjectParticipant participant, CDESCertificate certificate, String password, OriginalDocumentTask task, IMimeInputStream uploadFile) throws WrongPasswordException;

    public OriginalDocumentOrder receiveOriginalDocumentOrder(OriginalDocumentOrder originalDocumentOrder, Collection<Integer> steps, String password, Integer activeOrganisationPersonId) throws WrongPasswordException;

    Collection<OriginalDocumentOrder> getOriginalDocumentOrders(Integer activeSubProjectId);

    public void deleteOriginalDocumentTask(OriginalDocumentTask task);

    List<OrderAddress> getOrderAddresses(Integer projectId, Integer type);

    public PlottOrder generateManualPlottOrder(String comment, DocumentVersion documentVersion, PlottOrderTemplate plottOrderTemplate, List<PlottOrderItemTemplate> plottOrderItemTemplates, ProjectParticipation plotter, Project project, ProjectParticipant participant, CDESCertificate certificate, String password) throws WrongPasswordException;

    List<PlottOrder> getOpenPlottOrdersForInitiator(OrderAddress billingAddress, Organisation plotter, Project project);

    boolean existingOpenPlotOrdersForParticipant(ProjectParticipation participation, ProjectParticipant participant, Project project);

    boolean checkHasOrderValidParticipantsInSubProject(Integer targetSubProjectId, Integer plotOrderTemplateId);

    /**
     * returns a list documenting all changes that need to be made in order to delete the template.
     *
     * @param templateId
     */
    List<String> getTemplateReferences(Integer templateId);

    /**
     * Deletes a template together with all its items. Also deletes invalidates plotOrderitems ordered by this template.
     *
     * @param templateId
     */
    void deleteTemplateWithReferences(Integer templateId);

    /**
     * Get a summary of ordering statistics of plot orders,
     * where manual orders are relevant too for original document orders
     * @param projects list of projects to be included in the statisitcs
     * @param fromDate the start date
     */
    String getPlottOrderStatistics(List<Project> projects, Date fromDate, Date toDate);

    /**
     * Checks if there exist open plot orders for the subproject which will be deleted.
     * If there are still open orders, delete all invalid ones otherwise do nothing.
     * @param subProject
     * @return true, if there exist open plot orders
     */
    boolean deleteInvalidOrdersAndCheckForExistingOpenPlotOrdersForSubProject(SubProject subProject);

    /**
     * This job will invalidate all orders completed before the given completionDate and still have the final documentPartFile uuid set.
     * Also, the document part file is deleted.
     * @param completionDate
     * @throws FileHandleException
     */
    void invalidateOriginalDocumentOrdersCompletedBeforeDate(Date completionDate) throws FileHandleException, IOException;

    /**
     * Creates a copy of all existing documentOrders for the children of the targetProject.
     */
    SubProjectCopyContainer insertCopiesOfOrdersForSubProject(SubProject sourceSubProject, SubProject targetSubProject, SubProjectCopyContainer subProjectCopyContainer);

    void deleteOriginalDocumentOrder(Integer docOrderId);
}
