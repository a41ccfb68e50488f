/*
 * Carries one comment option for transfer; the full constructor sets all fields and the getters
 * return them unchanged, with no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * An option for commenting in a review. name is localized.
 */
public class ReviewCycleCommentOptionDTO implements Serializable {

	private static final long serialVersionUID = 2845145067812534001L;

	private Integer id;
	private String name;
	/**
	 * value is a plain int and finishCell a boolean, so they read as 0 and false when the
	 * no-argument constructor is used.
	 */
	private int value;
	private boolean finishCell;

	public ReviewCycleCommentOptionDTO() {
	}

	public ReviewCycleCommentOptionDTO(Integer id, String name, int value, boolean finishCell) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.finishCell = finishCell;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public boolean isFinishCell() {
		return finishCell;
	}
}
