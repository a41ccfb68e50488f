package at.cdes.bo.data.task;

import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.object.ObjectPlanner;

/**
 * Base for tasks bound to a whole Document rather than a DocumentVersion. It holds the document,
 * the planner and the project participation id.
 */
public abstract class DocumentTask extends TaskBase {

	private Document document;

	private Integer projectParticipationId;
	
	private ObjectPlanner objectPlanner;


	/**
	 * Default constructor
	 */
	protected DocumentTask() {
		super();
	}

	/**
	 * Copy constructor
	 * @param task Task to copy
	 */
	protected DocumentTask(DocumentTask task) {
		// The copy shares the document and planner references with the source task; nothing is
		// cloned.
		super(task);
		document = task.getDocument();
		projectParticipationId = task.getProjectParticipationId();
		objectPlanner = task.getObjectPlanner();
	}

	/**
	 * Document
	 * @return Document
	 */
	public Document getDocument() {
		return document;
	}
	
	/**
	 * Document
	 * @param document Document
	 */
	public void setDocument(Document document) {
		this.document = document;
	}
	
	/**
	 * Object Planner
	 * @return Object Planner
	 */
	public ObjectPlanner getObjectPlanner() {
		return objectPlanner;
	}

	/**
	 * Object Planner
	 * @param objectPlanner Object Planner
	 */
	public void setObjectPlanner(ObjectPlanner objectPlanner) {
		this.objectPlanner = objectPlanner;
	}

	/**
	 * Project Participation Id
	 * @return Project Participation Id
	 */
	public Integer getProjectParticipationId() {
		return projectParticipationId;
	}

	/**
	 * Project Participation Id
	 * @param projectParticipationId Project Participation Id
	 */
	public void setProjectParticipationId(Integer projectParticipationId) {
		this.projectParticipationId = projectParticipationId;
	}

	
}
