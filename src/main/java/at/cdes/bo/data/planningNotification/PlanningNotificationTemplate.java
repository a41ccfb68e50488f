/*
 * A mutable bean for a planning notification template, holding an id, name, comment, a global flag
 * and an Integer-keyed map of meta tags, all set through setters.
 */
package at.cdes.bo.data.planningNotification;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.meta.MetaTag;

import java.util.Map;

public class PlanningNotificationTemplate implements CdesDataObject {

    private static final long serialVersionUID = 3264688240033700513L;

    private Integer id;

    private String name;

    private String comment;
    /**
     * Defaults to false on a new instance.
     */
    private boolean globalTemplate;

    private Map<Integer, MetaTag> metaTags;

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, MetaTag> getMetaTags() {
        return this.metaTags;
    }

    /**
     * Keeps the caller's map as it is, and getMetaTags returns that same map; it is null until
     * this is called.
     */
    public void setMetaTags(Map<Integer, MetaTag> metaTags) {
        this.metaTags = metaTags;
    }

    public boolean isGlobalTemplate() {
        return this.globalTemplate;
    }

    public void setGlobalTemplate(boolean globalTemplate) {
        this.globalTemplate = globalTemplate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
