package at.cdes.bo.data.cycle;

import at.cdes.bo.data.cycle.cell.ReviewCycleCellCodeNameComparator;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstancePositionComparator;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.project.SubProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Editable review cycle instance of a sub project. Its cell instances are held in a map
 * keyed by id; the sorted views copy the map values into a new list.
 */
public class ReviewCycleInstanceImpl implements ReviewCycleInstance {
	static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private ReviewCycle reviewCycle;
	private Map reviewCycleCellInstances;
	private SubProject subProject;
	private int changed;
	private int duration;
	private int durationMin;
	private int preDuration;
	private Label label;
	private boolean renderLabelOutside;

	public ReviewCycleInstanceImpl() {
	}

	/**
	 * Copies everything but the id. The cell-instance map is shared with the source, so a caller
	 * that wants its own cells replaces the map afterwards.
	 */
	public ReviewCycleInstanceImpl(ReviewCycleInstanceImpl cyc) {
		this.name = cyc.getName();
		this.description = cyc.getDescription();
		this.reviewCycle = cyc.getReviewCycle();
		this.reviewCycleCellInstances = cyc.getReviewCycleCellInstances();
		this.subProject = cyc.getSubProject();
		this.changed = cyc.getChanged();
		this.duration = cyc.getDuration();
		this.durationMin = cyc.getDurationMin();
		this.preDuration = cyc.getPreDuration();
		this.label = cyc.getLabel();
		this.renderLabelOutside = cyc.isRenderLabelOutside();
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ReviewCycle getReviewCycle() {
		return reviewCycle;
	}

	public void setReviewCycle(ReviewCycle reviewCycle) {
		this.reviewCycle = reviewCycle;
	}

	public Map getReviewCycleCellInstances() {
		return reviewCycleCellInstances;
	}

	public void setReviewCycleCellInstances(Map reviewCycleCellInstances) {
		this.reviewCycleCellInstances = reviewCycleCellInstances;
	}

	public SubProject getSubProject() {
		return subProject;
	}

	public void setSubProject(SubProject subProject) {
		this.subProject = subProject;
	}

	public int getChanged() {
		return changed;
	}

	public void setChanged(int changed) {
		this.changed = changed;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDurationMin() {
		return durationMin;
	}

	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

	public int getPreDuration() {
		return preDuration;
	}

	public void setPreDuration(int preDuration) {
		this.preDuration = preDuration;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	public boolean isRenderLabelOutside() {
		return renderLabelOutside;
	}

	public void setRenderLabelOutside(boolean renderLabelOutside) {
		this.renderLabelOutside = renderLabelOutside;
	}

	/**
	 * Returns a new list of the cell instances ordered by cell position; the map itself is not
	 * reordered. The map must be set.
	 */
	public List getReviewCycleCellInstancesSortedByPosition() {
		List ret = new ArrayList();
		ret.addAll(this.getReviewCycleCellInstances().values());
		Collections.sort(ret, new ReviewCycleCellInstancePositionComparator());
		return ret;
	}

	public Collection<ReviewCycleCellInstance> getReviewCycleCellInstancesSortedByCodeAndName() {
		List ret = new ArrayList();
		ret.addAll(this.getReviewCycleCellInstances().values());
		Collections.sort(ret, new ReviewCycleCellCodeNameComparator());
		return ret;
	}

	/**
	 * Linear scan for the cell instance of the given cell; null when there is no map or no match.
	 */
	public ReviewCycleCellInstance getReviewCycleCellInstanceByCellId(Integer cellId) {
		if (this.getReviewCycleCellInstances() == null) {
			return null;
		}
		Iterator iter = this.getReviewCycleCellInstances().values().iterator();
		while (iter.hasNext()) {
			ReviewCycleCellInstance inst = (ReviewCycleCellInstance) iter.next();
			if (inst.getReviewCycleCell().getId().equals(cellId)) {
				return inst;
			}
		}
		return null;
	}

	/**
	 * The default path: starts at the cell instance with the lowest position and follows the
	 * default leaving connection of each cell until a cell has none or its destination has no
	 * instance here.
	 */
	public List<ReviewCycleCellInstance> getReviewCycleCellInstancesDefault() {
		ArrayList<ReviewCycleCellInstance> ret = new ArrayList<ReviewCycleCellInstance>();
		Iterator it = this.getReviewCycleCellInstancesSortedByPosition().iterator();
		ReviewCycleCellInstance nextCellInst = it.hasNext() ? (ReviewCycleCellInstance) it.next() : null;
		while (nextCellInst != null) {
			ret.add(nextCellInst);
			Map leaving = nextCellInst.getReviewCycleCell().getLeavingConnections();
			nextCellInst = null;
			if (leaving == null) {
				break;
			}
			Iterator conns = leaving.values().iterator();
			while (conns.hasNext()) {
				ReviewCycleCellConnection connection = (ReviewCycleCellConnection) conns.next();
				if (connection.isDefaultConnection()) {
					nextCellInst = this.getReviewCycleCellInstanceByCellId(connection.getDestinationCell().getId());
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The hash comes from the id alone, to match equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!ReviewCycleInstanceImpl.class.isAssignableFrom(obj.getClass()))
			return false;
		final ReviewCycleInstanceImpl other = (ReviewCycleInstanceImpl) obj;
		// Two null ids are treated as equal.
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
