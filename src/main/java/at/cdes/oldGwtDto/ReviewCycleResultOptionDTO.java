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
	private boolean authorizationNeeded;
	private boolean authorized;
	private boolean disabled;

	public ReviewCycleResultOptionDTO() {
	}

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

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isBreakingResult() {
		return breakingResult;
	}

	public void setBreakingResult(boolean breakingResult) {
		this.breakingResult = breakingResult;
	}

	public boolean isAuthorizationNeeded() {
		return authorizationNeeded;
	}

	public void setAuthorizationNeeded(boolean authorizationNeeded) {
		this.authorizationNeeded = authorizationNeeded;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
