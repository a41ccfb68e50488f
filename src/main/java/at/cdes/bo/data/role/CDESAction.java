package at.cdes.bo.data.role;

import at.cdes.bo.data.CdesDataObject;

import java.util.Map;

/**
 * A named action whose rules say which roles may perform it. The rules are kept as map values keyed by rule id.
 */
public class CDESAction implements CdesDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String description;
	private Integer readOnly;
	private Map<Integer, ActionRule> actionRules;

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

	public Integer getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Integer readOnly) {
		this.readOnly = readOnly;
	}

	public Map<Integer, ActionRule> getActionRules() {
		return actionRules;
	}

	public void setActionRules(Map<Integer, ActionRule> actionRules) {
		this.actionRules = actionRules;
	}

	/**
	 * Only the id counts, so two unsaved instances (null ids) are equal.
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
		if (!CDESAction.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final CDESAction other = (CDESAction) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}
}
