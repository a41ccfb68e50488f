/*
 * Holds a named planning-notification template with its id, a comment, a global-template flag and
 * a map of meta tags keyed by Integer; every accessor reads or writes one field directly.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.Map;

public class PlanningNotificationTemplateDTO implements Serializable {


	/**
	 * Fixed serialization version id; it has to stay unchanged for instances serialized under it
	 * to remain readable.
	 */
	private static final long serialVersionUID = 5544864661816442803L;
	
	private Integer id;
	private String name;
	private Map <Integer, MetaTagDTO> metaTags;
	private String comment;
	private boolean globalTemplate;
	
	/**
	 * Private and not called by the shown code, hence the suppressed warning; reflective
	 * instantiation can still use it, which leaves all fields null or false.
	 */
	@SuppressWarnings("unused")
	private PlanningNotificationTemplateDTO() { };
	
	public PlanningNotificationTemplateDTO(Integer id, String name, Map<Integer, MetaTagDTO> metaTags, String comment, boolean globalTemplate) {
		super();
		this.id = id;
		this.name = name;
		// The caller's map is stored as given, not copied, so both sides see later changes.
		this.metaTags = metaTags;
		this.comment = comment;
		this.globalTemplate = globalTemplate;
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
	public Map<Integer, MetaTagDTO> getMetaTags() {
		return metaTags;
	}
	public void setMetaTags(Map<Integer, MetaTagDTO> metaTags) {
		this.metaTags = metaTags;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isGlobalTemplate() {
		return globalTemplate;
	}

	public void setGlobalTemplate(boolean globalTemplate) {
		this.globalTemplate = globalTemplate;
	}

}
