/*
 * Serializable value holder for one node instance of a review cycle: its cell and node names, free
 * flag, durations, position index, review type and the position DTOs belonging to it. Callers
 * either build it empty and fill it through setters, or fill it in one step through the full
 * constructor.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CELL-Node DTO
 */
public class ReviewCycleNodeInstanceDTO implements Serializable {
	private static final long serialVersionUID = 252404092921856843L;
	private Integer id;
	private Integer reviewCycleNodeId;
	private String cellName;
	private String nodeName;
	private boolean free;
	private int duration;// BRUTTODAUER // UINT
	private int durationMin;// NETTODAUER
	private int nodePosition;
	private int reviewType;
	/**
	 * Starts as an empty list, so getPositions returns null only after setPositions has been given
	 * null.
	 */
	private List<ReviewCycleNodePositionDTO> positions = new ArrayList<ReviewCycleNodePositionDTO>();

	public ReviewCycleNodeInstanceDTO() {
	}

	public ReviewCycleNodeInstanceDTO(Integer id, Integer reviewCycleNodeId, String cellName, String nodeName,
			boolean free, int duration, int durationMin, int nodePosition, int reviewType,
			List<ReviewCycleNodePositionDTO> positions) {
		this();
		this.id = id;
		this.reviewCycleNodeId = reviewCycleNodeId;
		this.cellName = cellName;
		this.nodeName = nodeName;
		this.free = free;
		this.duration = duration;
		this.durationMin = durationMin;
		this.nodePosition = nodePosition;
		this.reviewType = reviewType;
		// A null positions argument leaves the empty list in place; otherwise the elements are
		// copied into this object's own list, so later changes to the caller's list are not seen
		// here.
		if (positions != null)
			this.positions.addAll(positions);
	}

	public Integer getId() {
		return id;
	}

	public Integer getReviewCycleNodeId() {
		return reviewCycleNodeId;
	}

	public String getCellName() {
		return cellName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public boolean isFree() {
		return free;
	}

	public int getDuration() {
		return duration;
	}

	public int getDurationMin() {
		return durationMin;
	}

	public int getNodePosition() {
		return nodePosition;
	}

	public int getReviewType() {
		return reviewType;
	}

	public List<ReviewCycleNodePositionDTO> getPositions() {
		return positions;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setReviewCycleNodeId(Integer reviewCycleNodeId) {
		this.reviewCycleNodeId = reviewCycleNodeId;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

	public void setNodePosition(int nodePosition) {
		this.nodePosition = nodePosition;
	}

	public void setReviewType(int reviewType) {
		this.reviewType = reviewType;
	}

	/**
	 * Unlike the constructor, this stores the given list itself rather than copying it, so caller
	 * and object share it afterwards.
	 */
	public void setPositions(List<ReviewCycleNodePositionDTO> positions) {
		this.positions = positions;
	}
}
