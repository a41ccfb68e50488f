package at.cdes.bo.data.cycle;

import at.cdes.bo.data.HashedObject;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellCodeNameComparator;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstancePositionComparator;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Released copy of a review cycle instance. It has a connection to a sub
 * project and to the review cycle instance it was created from.
 */
public class ReviewCycleInstanceRelease implements ReviewCycleInstance,
        HashedObject {
    /**
     * The Constant serialVersionUID.
     */
    static final long serialVersionUID = 1L;

    /**
     * The id.
     */
    private Integer id;

    private int duration;

    private int durationMin;

    private int preDuration;

    private String name;

    private ReviewCycle reviewCycle;

    /**
     * Values are read as ReviewCycleCellInstance by the lookup and sort methods. Nothing in this
     * class reads the keys.
     */
    private Map reviewCycleCellInstances;

    private int changed;

    private SubProject subProject;

    /** The review cycle instance this release was created from. */
    private ReviewCycleInstance reviewCycleInstance;

    /**
     * The digest.
     */
    private String digest;

    private DigestCalculatorType digestCalculatorType;

    private ReleasedObjectList objectList;

    private Label label;

    private String description;

    /**
     * Instantiates a new review cycle instance release.
     */
    public ReviewCycleInstanceRelease() {

    }

    /**
     * Instantiates a new review cycle instance release.
     *
     * @param cyc the cyc
     */
    public ReviewCycleInstanceRelease(ReviewCycleInstance cyc) {
        // Takes name, cycle, sub project, durations, label and description from the source
        // instance. The cell-instance map starts as a new, empty map, so the release holds no cell
        // instances until the map is filled or replaced.
        this.name = cyc.getName();
        this.reviewCycle = cyc.getReviewCycle();
        this.reviewCycleCellInstances = new HashMap();
        this.changed = cyc.getChanged();
        this.subProject = cyc.getSubProject();
        // Keeps the link back to the instance this release was made from. The constructor needs a
        // non-null source.
        this.reviewCycleInstance = cyc;
        this.duration = cyc.getDuration();
        this.durationMin = cyc.getDurationMin();
        this.preDuration = cyc.getPreDuration();
        this.label = cyc.getLabel();
        this.description = cyc.getDescription();
    }

    /**
     * Gets the name.
     *
     * @return name
     */
    @Override
    public String getName() {

        return name;

    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    @Override
    public void setName(String name) {

        this.name = name;

    }

    /**
     * Gets the changed.
     *
     * @return changed
     */
    @Override
    public int getChanged() {

        return this.changed;

    }

    /**
     * Sets the changed.
     *
     * @param changed the new changed
     */
    @Override
    public void setChanged(int changed) {

        this.changed = changed;

    }

    /**
     * Gets the id.
     *
     * @return id
     */
    @Override
    public Integer getId() {

        return id;

    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    @Override
    public void setId(Integer id) {

        this.id = id;

    }

    /**
     * Gets the review cycle.
     *
     * @return reviewCycle
     */
    @Override
    public ReviewCycle getReviewCycle() {

        return this.reviewCycle;

    }

    /**
     * Sets the review cycle.
     *
     * @param reviewCycle the new review cycle
     */
    @Override
    public void setReviewCycle(ReviewCycle reviewCycle) {

        this.reviewCycle = reviewCycle;

    }

    /**
     * Gets the review cycle cell instances.
     *
     * @return reviewCycleCellInstances
     */
    @Override
    public Map getReviewCycleCellInstances() {

        return this.reviewCycleCellInstances;

    }

    /**
     * Sets the review cycle cell instances.
     *
     * @param reviewCycleCellInstances the new review cycle cell instances
     */
    @Override
    public void setReviewCycleCellInstances(Map reviewCycleCellInstances) {

        this.reviewCycleCellInstances = reviewCycleCellInstances;

    }

    /**
     * Gets the sub project.
     *
     * @return subProject
     */
    @Override
    public SubProject getSubProject() {

        return this.subProject;

    }

    /**
     * Sets the sub project.
     *
     * @param subProject the new sub project
     */
    @Override
    public void setSubProject(SubProject subProject) {

        this.subProject = subProject;

    }

    /**
     * Gets the review cycle instance.
     *
     * @return reviewCycleInstance
     */
    public ReviewCycleInstance getReviewCycleInstance() {

        return this.reviewCycleInstance;

    }

    /**
     * Sets the review cycle instance.
     *
     * @param reviewCycleInstance the new review cycle instance
     */
    public void setReviewCycleInstance(ReviewCycleInstance reviewCycleInstance) {

        this.reviewCycleInstance = reviewCycleInstance;

    }

    @Override
    public void setDigest(String hash) {

        this.digest = hash;

    }

    @Override
    public DigestCalculatorType getDigestCalculatorType() {

        return this.digestCalculatorType;

    }

    @Override
    public void setDigestCalculatorType(DigestCalculatorType digestCalculatorType) {
        this.digestCalculatorType = digestCalculatorType;
    }

    @Override
    public String getDigest() {

        return this.digest;

    }

    public ReleasedObjectList getObjectList() {
        return objectList;
    }

    public void setObjectList(ReleasedObjectList objectList) {
        this.objectList = objectList;
    }

    @Override
    public int getDuration() {

        return duration;

    }

    @Override
    public void setDuration(int duration) {

        this.duration = duration;

    }

    @Override
    public int getDurationMin() {

        return durationMin;

    }

    @Override
    public void setDurationMin(int durationMin) {

        this.durationMin = durationMin;

    }

    @Override
    public int getPreDuration() {

        return preDuration;

    }

    @Override
    public void setPreDuration(int preDuration) {

        this.preDuration = preDuration;

    }

    @Override
    public Label getLabel() {

        return label;

    }

    @Override
    public void setLabel(Label label) {

        this.label = label;

    }

    /**
     * Gets the review cycle cell instances sorted by position.
     *
     * @return the review cycle cell instances sorted by position
     */
    @Override
    public List getReviewCycleCellInstancesSortedByPosition() {
        // Sorts a new list so that the map itself is never reordered. Unlike
        // getReviewCycleCellInstanceByCellId, this needs a non-null map.
        List ret = new ArrayList();
        ret.addAll(this.getReviewCycleCellInstances().values());
        Collections.sort(ret, new ReviewCycleCellInstancePositionComparator());
        return ret;
    }

    @Override
    public String getDescription() {

        return description;

    }

    @Override
    public void setDescription(String description) {

        this.description = description;

    }

    /*
     * (non-Javadoc)
     *
     * @see at.cdes.bo.data.cycle.ReviewCycleInstance#
     * getReviewCycleCellInstancesSortedByCodeAndName()
     */
    @Override
    public Collection<ReviewCycleCellInstance> getReviewCycleCellInstancesSortedByCodeAndName() {
        // Same copy-then-sort approach as the position order, ordered by cell code and name
        // instead.
        List ret = new ArrayList();
        ret.addAll(this.getReviewCycleCellInstances().values());
        Collections.sort(ret, new ReviewCycleCellCodeNameComparator());
        return ret;
    }

    @Override
    public ReviewCycleCellInstance getReviewCycleCellInstanceByCellId(Integer cellId) {
        // A release with no map yet has no cell instances, so it returns null instead of failing.
        if (this.getReviewCycleCellInstances() == null) {
            return null;
        }
        Iterator iter = this.getReviewCycleCellInstances().values().iterator();
        while (iter.hasNext()) {
            ReviewCycleCellInstance inst = (ReviewCycleCellInstance) iter.next();
            // A linear scan that returns the first instance whose cell id matches, or null when
            // none does. Each instance must have a cell with a non-null id.
            if (inst.getReviewCycleCell().getId().equals(cellId)) {
                return inst;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes on the id only, to agree with equals. Id 5 gives 31 * 1 + 5 = 36; a null id gives
        // 31. The id should not change while the object sits in a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { // check if obj and this is the same object
            return true;
        }

        if (obj == null) { // check if object is null
            return false;
        }

        // Subclass instances pass this check as well, since the test is isAssignableFrom and not
        // class equality.
        if (!ReviewCycleInstanceRelease.class.isAssignableFrom(obj.getClass())) { // check
            // if
            // types
            // are equal
            return false;
        }
        ReviewCycleInstanceRelease other = (ReviewCycleInstanceRelease) obj;

        // Ids alone decide equality, so two releases that both have a null id count as equal.
        if (this.getId() == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!this.getId().equals(other.getId())) {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see at.cdes.bo.data.cycle.ReviewCycleInstance#
     * getReviewCycleCellInstancesDefault()
     */
    @Override
    public List<ReviewCycleCellInstance> getReviewCycleCellInstancesDefault() {
        // Builds the default path. It starts at the cell instance with the lowest position and
        // keeps following the default leaving connection of each cell. The path ends when a cell
        // has no leaving connections or no default connection, or when the destination cell has no
        // instance in this release. An empty map gives an empty list.
        ArrayList<ReviewCycleCellInstance> ret = new ArrayList<ReviewCycleCellInstance>();
        Iterator<ReviewCycleCellInstance> cellInstances = this
                .getReviewCycleCellInstancesSortedByPosition().iterator();
        ReviewCycleCellInstance nextCellInst = null;

        if (cellInstances != null && cellInstances.hasNext()) {
            nextCellInst = cellInstances.next();
        }

        while (nextCellInst != null) {
            ret.add(nextCellInst);

            Iterator leavingConnections = (nextCellInst.getReviewCycleCell()
                    .getLeavingConnections() != null ? nextCellInst
                    .getReviewCycleCell().getLeavingConnections().values()
                    .iterator() : null);
            // Cleared first, so that the walk stops unless a default connection supplies the next
            // instance.
            nextCellInst = null;

            while (leavingConnections != null && leavingConnections.hasNext()) {
                ReviewCycleCellConnection connection = (ReviewCycleCellConnection) leavingConnections
                        .next();

                if (connection.isDefaultConnection()) {
                    nextCellInst = this
                            .getReviewCycleCellInstanceByCellId(connection
                                    .getDestinationCell().getId());
                    // Only the first default connection found is followed, in the iteration order
                    // of the connection map.
                    break;
                }
            }
        }

        return ret;
    }
}
