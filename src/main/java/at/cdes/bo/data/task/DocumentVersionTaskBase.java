package at.cdes.bo.data.task;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.object.ObjectPlanner;

import java.util.Calendar;

/**
 * abstract version of the task, see also TaskBase. This
 * task is related to a DocumentVersion
 *
 */
public abstract class DocumentVersionTaskBase extends TaskBase implements
		DocumentVersionTask {

	private DocumentVersion documentVersion;

	private Integer projectParticipationId;

	// Deadlines
	private Calendar minimalDeadline;

	private Calendar nodeOptimalDeadline;

	private Calendar optimalDeadline;

	private Calendar overallEndDate;

	private int minDeltaT;

	// Urgency of the review
	private int urgency;
	
	private ObjectPlanner objectPlanner;


	/**
	 * Default Constructor
	 */
	protected DocumentVersionTaskBase() {
		super();
		// Urgency starts at 0 here; the copy constructor takes it from the source instead.
		urgency = 0;
	}

	/**
	 * Copy Constructor
	 * @param task Task to copy
	 */
	protected DocumentVersionTaskBase(DocumentVersionTask task) {
		// Accepts any DocumentVersionTask, not only subclasses of this class. When the source is a
		// DocumentVersionTaskBase, the Calendar and other references are shared, so changing a
		// deadline object in place affects both tasks.
		super(task);
		minimalDeadline = task.getMinimalDeadline();
		nodeOptimalDeadline = task.getNodeOptimalDeadline();
		optimalDeadline = task.getOptimalDeadline();
		overallEndDate = task.getOverallEndDate();
		minDeltaT = task.getMinDeltaT();
		urgency = task.getUrgency();
		documentVersion = task.getDocumentVersion();
		projectParticipationId = task.getProjectParticipationId();
		objectPlanner = task.getObjectPlanner();
	}

	public DocumentVersion getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(DocumentVersion documentVersion) {
		this.documentVersion = documentVersion;
	}

	public int getMinDeltaT() {
		return minDeltaT;
	}

	public void setMinDeltaT(int minDeltaT) {
		this.minDeltaT = minDeltaT;
	}

	/**
	 * Minimal Deadline
	 * @return Minimal Deadline
	 */
	public Calendar getMinimalDeadline() {
		return minimalDeadline;
	}

	/**
	 * Minimal Deadline
	 * @param minimalDeadline Minimal Deadline
	 */
	public void setMinimalDeadline(Calendar minimalDeadline) {
		this.minimalDeadline = minimalDeadline;
	}

	/**
	 * Node Optimal Deadline
	 * @return Node Optimal Deadline
	 */
	public Calendar getNodeOptimalDeadline() {
		return nodeOptimalDeadline;
	}

	/**
	 * Node Optimal Deadline
	 * @param nodeOptimalDeadline Node Optimal Deadline
	 */
	public void setNodeOptimalDeadline(Calendar nodeOptimalDeadline) {
		this.nodeOptimalDeadline = nodeOptimalDeadline;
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
	 * Optimal Deadline
	 * @return Optimal Deadline
	 */
	public Calendar getOptimalDeadline() {
		return optimalDeadline;
	}

	/**
	 * Optimal Deadline
	 * @param optimalDeadline Optimal Deadline
	 */
	public void setOptimalDeadline(Calendar optimalDeadline) {
		this.optimalDeadline = optimalDeadline;
	}

	/**
	 * Overall End Date
	 * @return Overall End Date
	 */
	public Calendar getOverallEndDate() {
		return overallEndDate;
	}

	/**
	 * Overall End Date
	 * @param overallEndDate Overall End Date
	 */
	public void setOverallEndDate(Calendar overallEndDate) {
		this.overallEndDate = overallEndDate;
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

	/**
	 * Urgency
	 * @return Urgency
	 */
	public int getUrgency() {
		return urgency;
	}

	/**
	 * Urgency
	 * @param urgency Urgency
	 */
	public void setUrgency(int urgency) {
		this.urgency = urgency;
	}

	/**
	 * The contractual deadline has no field of its own. It is the end date from TaskBase, so
	 * setEndDate and setContractualDeadline change the same value.
	 */
	public Calendar getContractualDeadline() {
		return getEndDate();
	}

	public void setContractualDeadline(Calendar c) {
		setEndDate(c);
	}
}
