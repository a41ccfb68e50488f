/*
 * Holds one planning notification as a mutable bean: title, comment, owning network, a type code,
 * location strings, the template it uses and three Integer-keyed maps of projects, orders and meta
 * information. Every field starts null or zero and is set only through setters. The map setters
 * keep the caller's map and the getters return it as stored, so changes made through either side
 * are shared. Its id accessors implement CdesDataObject.
 */
package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.meta.PlanningNotificationMetaInformation;
import at.cdes.bo.data.network.Network;
import at.cdes.bo.data.project.Project;

import java.util.Map;

public class PlanningNotification implements CdesDataObject {

    private static final long serialVersionUID = 2378708185560822752L;

    /**
     * These are the values for the type field; a new instance has type 0, that is TYPE_UPLOADED,
     * until setType is called.
     */
    public static final int TYPE_UPLOADED = 0;
    public static final int TYPE_REFERENCED = 1;

    private Integer id;
    private String title;

    private String comment;

    private Network network;

    /**
     * The field is a plain int, so nothing here stops values other than TYPE_UPLOADED and
     * TYPE_REFERENCED from being stored.
     */
    private int type;
    private String sharepointLink;
    private String path;
    private String filename;

    private PlanningNotificationTemplate planningNotificationTemplate;

    /**
     * All three maps are null until set, so callers must check before iterating or adding.
     */
    private Map<Integer, Project> associatedProjects;

    private Map<Integer, PlanningNotificationOrder> planningNotificationOrders;

    private Map<Integer, PlanningNotificationMetaInformation> planningNotificationMetaInformations;

    /**
     * The id is an Integer and stays null on a new instance until setId assigns it.
     */
    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Map<Integer, PlanningNotificationOrder> getPlanningNotificationOrders() {
        return this.planningNotificationOrders;
    }

    /**
     * Stores the given map reference, so later edits to that map show through
     * getPlanningNotificationOrders.
     */
    public void setPlanningNotificationOrders(Map<Integer, PlanningNotificationOrder> planningNotificationOrders) {
        this.planningNotificationOrders = planningNotificationOrders;
    }

    public Map<Integer, PlanningNotificationMetaInformation> getPlanningNotificationMetaInformations() {
        return this.planningNotificationMetaInformations;
    }

    public void setPlanningNotificationMetaInformations(Map<Integer, PlanningNotificationMetaInformation> planningNotificationMetaInformations) {
        this.planningNotificationMetaInformations = planningNotificationMetaInformations;
    }

    public Network getNetwork() {
        return this.network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Only a reference to the template is held; its meta tags are reached through it and not
     * copied here.
     */
    public PlanningNotificationTemplate getPlanningNotificationTemplate() {
        return this.planningNotificationTemplate;
    }

    public void setPlanningNotificationTemplate(PlanningNotificationTemplate planningNotificationTemplate) {
        this.planningNotificationTemplate = planningNotificationTemplate;
    }

    public Map<Integer, Project> getAssociatedProjects() {
        return this.associatedProjects;
    }

    public void setAssociatedProjects(Map<Integer, Project> associatedProjects) {
        this.associatedProjects = associatedProjects;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSharepointLink() {
        return sharepointLink;
    }

    public void setSharepointLink(String sharepointLink) {
        this.sharepointLink = sharepointLink;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
