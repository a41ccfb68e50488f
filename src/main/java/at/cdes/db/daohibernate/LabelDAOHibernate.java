package at.cdes.db.daohibernate;

import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.TextField;
import at.cdes.db.dao.LabelDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * Diese Klasse greift via Hibernate auf die Persistenzebene zu. Hier stehen alle
 * CRUD-Methoden für Labels
 */
public class LabelDAOHibernate
    extends HibernateDaoSupport implements LabelDAO {

    /**
     * get returns null for an unknown id, unlike the load-based lookups.
     */
    public Label getLabel(Integer id) {
        return (Label) getSession().get(Label.class, id);
    }

    public Label saveLabel(Label l) {
        return getLabel((Integer) getSession().save(l));
    }

    /**
     * merge leaves l detached, and the returned object is the argument rather than the persistent
     * copy.
     */
    public Label updateLabel(Label l) {
        getSession().merge(l);
        return l;
    }

    public TextField getTextField(Integer id) {
        return (TextField) getSession().get(TextField.class, id);
    }

    public TextField saveTextField(TextField t) {
        return getTextField((Integer) getSession().save(t));
    }

    public TextField updateTextField(TextField t) {
        getSession().merge(t);
        return t;
    }

    @SuppressWarnings("unchecked")
    public List getAllLabels(Integer organisationId) {
        Criteria crit = getSession().createCriteria(Label.class);
        crit.createCriteria("organisation").add(Restrictions.idEq(organisationId));
        List ret = new ArrayList();
        ret = crit.list();
        return ret;
    }

    @SuppressWarnings("unchecked")
    public List getLabelsWithoutReference(Integer organisationId) {
        Criteria crit = getSession().createCriteria(Label.class);
        crit.createCriteria("organisation").add(Restrictions.idEq(organisationId));
        // Only active labels that have no review cycle are returned.
        crit.add(Restrictions.isNull("reviewCycle"));
        crit.add(Restrictions.eq("active", true));
        List ret = new ArrayList();
        ret = crit.list();
        return ret;
    }

    @SuppressWarnings("unchecked")
    public List getAllLabels(Integer organisationId, Integer reviewCycleId) {
        // Both are inner joins, so labels without a review cycle never appear here.
        Criteria crit = getSession().createCriteria(Label.class);
        crit.createCriteria("organisation").add(Restrictions.idEq(organisationId));
        crit.createCriteria("reviewCycle").add(Restrictions.idEq(reviewCycleId));
        return crit.list();
    }

    public void deleteTextField(TextField field) {
        getSession().delete(field);
    }

    public void deleteLabel(Label label) {
        getSession().delete(label);
    }

    public LabelContent getLabelContent(Integer id) {
        return (LabelContent) getSession().load(LabelContent.class, id);
    }


    /**
     * Inserts a new LabelContent into the database
     *
     * @param labelContent the LabelContent as an in-memory representation of the LabelContent object
     *
     * @return the created LabelContent object as it has been stored in the database
     */
    public LabelContent saveLabelContent(LabelContent labelContent) {
        return getLabelContent((Integer) this.getSession().save(labelContent));
    }

    /**
     * Merges the given LabelContent into the current session
     *
     * @param labelContent the LabelContent to be merged
     *
     * @return the persistent LabelContent returned by the merge
     */
    public LabelContent mergeLabelContent(LabelContent labelContent) {
        // Unlike the other update methods, this returns the persistent copy produced by merge, not
        // the argument.
        labelContent = (LabelContent) this.getSession().merge(labelContent);
        return labelContent;
    }

    /**
     * Updates a LabelContent. To create a new LabelContent, use
     * {@link #saveLabelContent(at.cdes.bo.data.label.LabelContent)}
     *
     * @param labelContent the LabelContent as an in-memory LabelContent object
     *
     * @return the updated LabelContent as it has been stored in the database
     */
    public LabelContent updateLabelContent(LabelContent labelContent) {
        // update reattaches this very instance and throws if the session already holds another
        // instance with the same id. The following get then returns this same instance from the
        // session.
        this.getSession().update(labelContent);
        return (LabelContent) this.getSession().get(LabelContent.class, labelContent.getId());

    }

    /**
     * Deletes the given LabelContent in the database
     *
     * @param labelContent the LabelContent object to be deleted
     */
    public void deleteLabelContent(LabelContent labelContent) {
        getSession().delete(labelContent);
    }

    /**
     * Retrieves the default language LabelContent for the given Label
     *
     * @param label a Label object
     *
     * @return the default language LabelContent for the given Label <code>label</code>
     */
    public LabelContent getDefaultLabelContent(Label label) {
        // At most one default content per label is expected. None gives null, and more than one
        // makes uniqueResult throw. label must not be null.
        Criteria crit = this.getSession().createCriteria(LabelContent.class);
        crit.createCriteria("label").add(Restrictions.idEq(label.getId()));
        crit.add(Restrictions.eq("defaultLabelContent", true));
        return (LabelContent) crit.uniqueResult();
    }

}
