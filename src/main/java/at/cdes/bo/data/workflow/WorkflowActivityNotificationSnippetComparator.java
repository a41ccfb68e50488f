package at.cdes.bo.data.workflow;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders notification snippets like WorkflowActivityComparator orders their activities. A null
 * snippet or activity sorts first.
 */
public class WorkflowActivityNotificationSnippetComparator implements Comparator, Serializable {
	static final long serialVersionUID = 1L;

	private final WorkflowActivityComparator activityComparator = new WorkflowActivityComparator();

	public int compare(Object o1, Object o2) {
		WorkflowActivity a1 = (o1 == null) ? null : ((WorkflowActivityNotificationSnippet) o1).getWorkflowActivity();
		WorkflowActivity a2 = (o2 == null) ? null : ((WorkflowActivityNotificationSnippet) o2).getWorkflowActivity();
		return activityComparator.compare(a1, a2);
	}
}
