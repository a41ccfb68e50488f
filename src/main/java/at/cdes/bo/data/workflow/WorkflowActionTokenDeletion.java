/*
 * An action that adds no fields to WorkflowAction, so only its type distinguishes it.
 */
package at.cdes.bo.data.workflow;

public class WorkflowActionTokenDeletion extends WorkflowAction {

	private static final long serialVersionUID = 2213411704654081568L;

}
