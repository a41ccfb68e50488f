/*
 * Document view that adds review cycle cell results and three release records, and derives the
 * current review cycle instance, cell instance and node instance from the document's last version.
 * Each derived getter reads the last version's actual node instance and climbs from node instance
 * to cell instance to review cycle instance. With no last version, only the review cycle instance
 * has a fallback, the object planner's; the cell and node getters return null.
 */
package at.cdes.bo.data.document;

import at.cdes.bo.data.cycle.ReviewCycleInstance;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;

import java.util.List;

public class DocumentsReviewCycleData extends DocumentImpl
{
	static final long serialVersionUID = 1L;

	/**
	 * Held as given by the setter; no code in this class fills or reads it.
	 */
	private List<ReviewCycleCellResult> cellResults;

	/**
	 * These release fields have no link to the derived getters below; they hold whatever their
	 * setters were given.
	 */
	private ReviewCycleInstanceRelease getActualReviewCycleInstanceRelease;
	private ReviewCycleCellInstanceRelease getActualReviewCycleCellInstanceRelease;
	private ReviewCycleNodeInstanceRelease getActualReviewCycleNodeInstanceRelease;

	public DocumentsReviewCycleData()
	{
	}

	public DocumentsReviewCycleData(DocumentImpl doc)
	{
		super(doc);
	}

	/**
	 * A last version whose node instance is null makes this throw NullPointerException; it does
	 * not fall back to the object planner.
	 */
	public ReviewCycleInstance getActualReviewCycleInstance()
	{
		DocumentVersion lastVersion = getLastDocumentVersion();
		if (lastVersion != null)
		{
			return lastVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance().getReviewCycleInstance();
		}
		else
		{
			return getObjectPlanner().getReviewCycleInstance();
		}
	}

	public ReviewCycleCellInstance getActualReviewCycleCellInstance()
	{
		DocumentVersion lastVersion = getLastDocumentVersion();
		if (lastVersion != null)
		{
			return lastVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance();
		}
		return null;
	}

	public ReviewCycleNodeInstanceImpl getActualReviewCycleNodeInstance()
	{
		DocumentVersion lastVersion = getLastDocumentVersion();
		if (lastVersion != null)
		{
			return lastVersion.getActualReviewCycleNodeInstance();
		}
		return null;
	}

	public List<ReviewCycleCellResult> getCellResults()
	{
		return cellResults;
	}

	public void setCellResults(List<ReviewCycleCellResult> cellResults)
	{
		this.cellResults = cellResults;
	}

	public ReviewCycleCellInstanceRelease getGetActualReviewCycleCellInstanceRelease()
	{
		return getActualReviewCycleCellInstanceRelease;
	}

	public void setGetActualReviewCycleCellInstanceRelease(ReviewCycleCellInstanceRelease getActualReviewCycleCellInstanceRelease)
	{
		this.getActualReviewCycleCellInstanceRelease = getActualReviewCycleCellInstanceRelease;
	}

	public ReviewCycleInstanceRelease getGetActualReviewCycleInstanceRelease()
	{
		return getActualReviewCycleInstanceRelease;
	}

	public void setGetActualReviewCycleInstanceRelease(ReviewCycleInstanceRelease getActualReviewCycleInstanceRelease)
	{
		this.getActualReviewCycleInstanceRelease = getActualReviewCycleInstanceRelease;
	}

	public ReviewCycleNodeInstanceRelease getGetActualReviewCycleNodeInstanceRelease()
	{
		return getActualReviewCycleNodeInstanceRelease;
	}

	public void setGetActualReviewCycleNodeInstanceRelease(ReviewCycleNodeInstanceRelease getActualReviewCycleNodeInstanceRelease)
	{
		this.getActualReviewCycleNodeInstanceRelease = getActualReviewCycleNodeInstanceRelease;
	}

}
