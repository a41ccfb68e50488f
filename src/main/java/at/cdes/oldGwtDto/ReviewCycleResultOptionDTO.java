/*
 * Carries one result option with its name, value and four flags; the full constructor sets every
 * field once and the getters return them as stored, with no setters.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * A result option of a review position, with whether the current user may choose it.
 */
public class ReviewCycleResultOptionDTO implements Serializable {

	private static final long serialVersionUID = 3268540908312084073L;

	private Integer id;
	private String name;
	private String description;
	private int value;
	/**
	 * True when the option finishes the review cycle cell.
	 */
	private boolean breakingResult;
	/**
	 * authorizationNeeded, authorized and disabled are stored side by side and not checked against
	 * each other here, so a combination such as authorized without authorizationNeeded passes
	 * through as given.
	 */
	private boolean authorizationNeeded;
	private boolean authorized;
	private boolean disabled;

	public ReviewCycleResultOptionDTO() {
	}

	/**
	 * Takes four booleans in a row, so putting them in the wrong order compiles without complaint.
	 */
	public ReviewCycleResultOptionDTO(Integer id, String name, String description, int value, boolean breakingResult, boolean authorizationNeeded, boolean authorized, boolean disabled) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.value = value;
		this.breakingResult = breakingResult;
		this.authorizationNeeded = authorizationNeeded;
		this.authorized = authorized;
		this.disabled = disabled;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getValue() {
		return value;
	}

	public boolean isBreakingResult() {
		return breakingResult;
	}

	public boolean isAuthorizationNeeded() {
		return authorizationNeeded;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
