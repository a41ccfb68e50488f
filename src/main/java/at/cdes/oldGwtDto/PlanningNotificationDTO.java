/*
 * Describes one planning notification: a titled document with a numeric type code, a link, path
 * and filename, a network, a template, and three Integer-keyed maps of projects, orders and meta
 * informations. Both constructors make the three maps non-null, but the setters store whatever
 * they receive, including null. getUsedTags and getMetaInformation read the meta-information map,
 * check it for null, then dereference each entry's meta tag. The session upload id comes from the
 * HasSessionFileUpload contract and is set only through its setter.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlanningNotificationDTO implements Serializable, HasSessionFileUpload {

	private static final long serialVersionUID = -7716044995174406862L;

	/**
	 * Codes for the type field; setType accepts any int and nothing here checks it against these.
	 */
	public static int TYPE_TEMP_UPLOAD = -1;
	public static int TYPE_UPLOADED = 0;
	public static int TYPE_REFERENCED = 1;

	private Integer id;
	private String title;
	private String comment;
	/**
	 * Starts at 0, which equals TYPE_UPLOADED, when the no-argument constructor is used.
	 */
	private int type;
	private String sharepointLink;
	private String path;
	private String filename;
	private String sessionFileUploadId;
	private NetworkDTO network;
	private Map<Integer, ProjectDTO> projects;
	private Map<Integer, PlanningNotificationOrderDTO> planningNotificationOrders;
	private Map<Integer, PlanningNotificationMetaInformationDTO> planningNotificationMetaInformations;
	private PlanningNotificationTemplateDTO planningNotificationTemplate;

	/**
	 * Creates empty maps so callers can put entries straight away; every other reference field
	 * stays null and type is 0.
	 */
	public PlanningNotificationDTO() {
		this.projects = new HashMap<Integer, ProjectDTO>();
		this.planningNotificationOrders = new HashMap<Integer, PlanningNotificationOrderDTO>();
		this.planningNotificationMetaInformations = new HashMap<Integer, PlanningNotificationMetaInformationDTO>();
	}

	/**
	 * Stores the given maps by reference rather than copying them, so the caller and this object
	 * share them; sessionFileUploadId is not a parameter and stays null.
	 */
	public PlanningNotificationDTO(Integer id, String title, String comment, int type, String sharepointLink, String path, String filename, NetworkDTO network, Map<Integer, ProjectDTO> projects, Map<Integer, PlanningNotificationOrderDTO> planningNotificationOrders, Map<Integer, PlanningNotificationMetaInformationDTO> planningNotificationMetaInformations, PlanningNotificationTemplateDTO planningNotificationTemplate) {
		this.id = id;
		this.title = title;
		this.comment = comment;
		this.type = type;
		this.filename = filename;
		this.sharepointLink = sharepointLink;
		this.path = path;
		this.network = network;
		// A null map is replaced by an empty HashMap, so passing null for projects makes
		// getProjects().isEmpty() true.
		if (projects != null) {
			this.projects = projects;
		} else {
			this.projects = new HashMap<Integer, ProjectDTO>();
		}

		if (planningNotificationOrders != null) {
			this.planningNotificationOrders = planningNotificationOrders;
		} else {
			this.planningNotificationOrders = new HashMap<Integer, PlanningNotificationOrderDTO>();
		}

		if (planningNotificationMetaInformations != null) {
			this.planningNotificationMetaInformations = planningNotificationMetaInformations;
		} else {
			this.planningNotificationMetaInformations = new HashMap<Integer, PlanningNotificationMetaInformationDTO>();
		}

		this.planningNotificationTemplate = planningNotificationTemplate;
	}

	/**
	 * Builds a new map from tag id to tag over all meta informations, so entries sharing a tag id
	 * collapse to one and the last one iterated wins. Each stored meta information must have a
	 * non-null tag, since its id is read directly.
	 */
	public Map<Integer, MetaTagDTO> getUsedTags() {
		Map<Integer, MetaTagDTO> ret = new HashMap<Integer, MetaTagDTO>();

		if (planningNotificationMetaInformations != null) {
			for (PlanningNotificationMetaInformationDTO metaInfo : planningNotificationMetaInformations.values()) {
				ret.put(metaInfo.getPlanningNotificationMetaTag().getId(), metaInfo.getPlanningNotificationMetaTag());
			}
		}

		return ret;
	}

	/**
	 * Returns the first meta information whose tag name equals the given tag's name, or null when
	 * none matches or the map is null. Matching is by name, not id, and HashMap iteration order is
	 * unspecified, so with two entries of the same name either may be returned.
	 */
	public PlanningNotificationMetaInformationDTO getMetaInformation(MetaTagDTO tag) {
		if (planningNotificationMetaInformations != null) {
			for (Iterator<PlanningNotificationMetaInformationDTO> iterator = planningNotificationMetaInformations.values().iterator(); iterator.hasNext();) {
				PlanningNotificationMetaInformationDTO metaInfo = iterator.next();
				if (metaInfo.getPlanningNotificationMetaTag().getName().equals(tag.getName())) {
					return metaInfo;
				}
			}
		}

		return null;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the live map, so changes made through it alter this notification.
	 */
	public Map<Integer, PlanningNotificationOrderDTO> getPlanningNotificationOrders() {
		return planningNotificationOrders;
	}

	public void setPlanningNotificationOrders(Map<Integer, PlanningNotificationOrderDTO> planningNotificationOrders) {
		this.planningNotificationOrders = planningNotificationOrders;
	}

	public Map<Integer, PlanningNotificationMetaInformationDTO> getPlanningNotificationMetaInformations() {
		return planningNotificationMetaInformations;
	}

	/**
	 * May store null; getUsedTags then returns an empty map and getMetaInformation returns null.
	 */
	public void setPlanningNotificationMetaInformations(Map<Integer, PlanningNotificationMetaInformationDTO> planningNotificationMetaInformations) {
		this.planningNotificationMetaInformations = planningNotificationMetaInformations;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Map<Integer, ProjectDTO> getProjects() {
		return projects;
	}

	/**
	 * Unlike the constructors, keeps null as given instead of substituting an empty map.
	 */
	public void setProjects(Map<Integer, ProjectDTO> projects) {
		this.projects = projects;
	}

	public NetworkDTO getNetwork() {
		return network;
	}

	public void setNetwork(NetworkDTO network) {
		this.network = network;
	}

	public PlanningNotificationTemplateDTO getPlanningNotificationTemplate() {
		return planningNotificationTemplate;
	}

	public void setPlanningNotificationTemplate(PlanningNotificationTemplateDTO planningNotificationTemplate) {
		this.planningNotificationTemplate = planningNotificationTemplate;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSharepointLink() {
		return sharepointLink;
	}

	public void setSharepointLink(String sharepointLink) {
		this.sharepointLink = sharepointLink;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String getSessionFileUploadId() {
		return sessionFileUploadId;
	}

	@Override
	public void setSessionFileUploadId(String sessionFileUploadId) {
		this.sessionFileUploadId = sessionFileUploadId;
	}

}
