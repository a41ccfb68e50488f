/*
 * Declares one visit overload per task class, in six open and done pairs, each returning an
 * untyped Object for the caller to cast.
 */
package at.cdes.bo.data.task;

/**
 * 
 * Visitor pattern for tasks.
 * 
 *
 */
public interface TaskVisitor {
	
	/**
	 * Java picks the overload by the argument's compile-time type, so pass the concrete task type.
	 */
	Object visit(ReviewableTask visitee);
	Object visit(SelectCellConnectionTask visitee);
	Object visit(ReviewableTaskDone visitee);
	Object visit(SelectCellConnectionTaskDone visitee);
	Object visit(ReviewCycleEntryTask visitee);
	Object visit(ReviewCycleEntryTaskDone visitee);
	Object visit(ReviewCyclePlottTask visitee);
	Object visit(ReviewCyclePlottTaskDone visitee);
	Object visit(OriginalDocumentTask visitee);
	Object visit(OriginalDocumentTaskDone visitee);
	Object visit(PlotOrderAcceptanceTask visitee);
	Object visit(PlotOrderAcceptanceTaskDone visitee);
	
}
