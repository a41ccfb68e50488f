/*
 * Contract for an instance of a ReviewCycle tied to a SubProject. It holds a name, a description,
 * a label, a raw map of ReviewCycleCellInstance objects, integer durations and an int changed
 * value. Besides plain accessors it declares three list or collection views of the cell instances
 * and a lookup by cell id. The implementing class defines the ordering of those views.
 */
package at.cdes.bo.data.cycle;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.project.SubProject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Describes a review cycle instance.
 */
public interface ReviewCycleInstance extends CdesDataObject {

	public abstract String getName();

	public abstract void setName(String name);

	public abstract ReviewCycle getReviewCycle();

	public abstract void setReviewCycle(ReviewCycle reviewCycle);

	public abstract Map getReviewCycleCellInstances();

	public abstract void setReviewCycleCellInstances(
			Map reviewCycleCellInstances);

	public abstract SubProject getSubProject();

	public abstract void setSubProject(SubProject subProject);

	public abstract int getDuration();

	public abstract void setDuration(int duration);

	/**
	 * @return the durationMin
	 */
	public abstract int getDurationMin();

	/**
	 * @param durationMin
	 *            the durationMin to set
	 */
	public abstract void setDurationMin(int durationMin);

	public abstract int getPreDuration();

	public abstract void setPreDuration(int preDuration);

	public abstract Label getLabel();

	public abstract void setLabel(Label label);

	public abstract List<ReviewCycleCellInstance> getReviewCycleCellInstancesSortedByPosition();

	public abstract List<ReviewCycleCellInstance> getReviewCycleCellInstancesDefault();

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract Collection<ReviewCycleCellInstance> getReviewCycleCellInstancesSortedByCodeAndName();
	
	/**
	 * Declared to return one cell instance for the given cell id; what an unknown id yields
	 * depends on the implementing class.
	 */
	public abstract ReviewCycleCellInstance getReviewCycleCellInstanceByCellId(Integer cellId);
	
	public int getChanged();

	public void setChanged(int changed);
}
