package at.cdes.bo.data;

import java.io.Serializable;

/**
 * One cell of a MatrixEditMap, addressed by x and y id, with the id of the entry it stands for.
 */
public class MatrixEditItem implements Serializable {
	static final long serialVersionUID = 1L;

	private Integer xId;
	private Integer yId;
	private Integer id;
	private boolean selected;
	private boolean disabled;

	public MatrixEditItem(Integer xId, Integer yId, Integer id, boolean selected, boolean disabled) {
		this.xId = xId;
		this.yId = yId;
		this.id = id;
		this.selected = selected;
		this.disabled = disabled;
	}

	public Integer getXId() {
		return xId;
	}

	public Integer getYId() {
		return yId;
	}

	public Integer getId() {
		return id;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
