/*
 * Abstract base for DTOs that carry a CDESContext and answer the HasCDESContext getters by
 * delegating to it. Each getter returns null when no context was given instead of failing, and
 * otherwise passes the context's value through unchanged. getCDESContext hands out the held
 * context object itself.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

/**
 * This DTO stores the context of the a user (OrganisationPerson, Network,
 * Project or SubProject)
 */
public abstract class ContextDTO implements Serializable, HasCDESContext {

	private static final long serialVersionUID = 7920912053135629538L;
	private CDESContext context;

	/**
	 * Private, so every subclass constructor must go through the public one and pass a context,
	 * which may still be null.
	 */
	private ContextDTO() {

	}

	public ContextDTO(CDESContext context) {
		this.context = context;
	}

	@Override
	public String getActiveOrganisationName() {
		// A null context makes all these delegating getters return null, the same as a context
		// whose field is unset.
		if (context == null)
			return null;
		return context.getActiveOrganisationName();
	}

	@Override
	public Integer getNetworkId() {
		if (context == null)
			return null;
		return context.getNetworkId();
	}

	@Override
	public String getNetworkName() {
		if (context == null)
			return null;
		return context.getNetworkName();
	}

	@Override
	public Integer getOrganisationPersonId() {
		if (context == null)
			return null;
		return context.getOrganisationPersonId();
	}

	@Override
	public String getPersonName() {
		if (context == null)
			return null;
		return context.getPersonName();
	}

	@Override
	public Integer getProjectId() {
		if (context == null)
			return null;
		return context.getProjectId();
	}

	@Override
	public String getProjectCode() {
		if (context == null)
			return null;
		return context.getProjectCode();
	}

	@Override
	public String getProjectName() {
		if (context == null)
			return null;
		return context.getProjectName();
	}

	@Override
	public Integer getSubProjectId() {
		if (context == null)
			return null;
		return context.getSubProjectId();
	}

	@Override
	public String getSubProjectCode() {
		if (context == null)
			return null;
		return context.getSubProjectCode();
	}

	@Override
	public String getSubProjectName() {
		if (context == null)
			return null;
		return context.getSubProjectName();
	}

	@Override
	public CDESContext getCDESContext() {
		return context;
	}
}
