/*
 * Checks whether an open review or cell-selection task still belongs to the document version's
 * current review-cycle node instance; every other task type, finished ones included, is accepted
 * with Boolean true.
 */
package at.cdes.bo.data.task;

public class TaskStateValidator implements TaskVisitor {

  /**
   * Compares ids by value: an actual id of 42 with a stored 42 gives true, a stored 41 or null
   * gives false, and a null actual id throws.
   */
  public Object visit(ReviewableTask task) {
    Integer id1 = task.getDocumentVersion().getActualReviewCycleNodeInstance().getId();
    Integer id2 = task.getReviewCycleNodeInstanceId();
    return id1.equals(id2);
  }

  /**
   * Same check as for reviewable tasks.
   */
  public Object visit(SelectCellConnectionTask task) {
    Integer id1 = task.getDocumentVersion().getActualReviewCycleNodeInstance().getId();
    Integer id2 = task.getReviewCycleNodeInstanceId();
    return id1.equals(id2);
  }

  public Object visit(ReviewableTaskDone task) {
    return true;
  }

  public Object visit(SelectCellConnectionTaskDone task) {
    return true;
  }

  public Object visit(ReviewCycleEntryTask task) {
    return true;
  }

  public Object visit(ReviewCycleEntryTaskDone task) {
    return true;
  }

  public Object visit(ReviewCyclePlottTask task) {
    return true;
  }

  public Object visit(ReviewCyclePlottTaskDone task) {
    return true;
  }

  public Object visit(OriginalDocumentTask task) {
    return true;
  }

  public Object visit(OriginalDocumentTaskDone task) {
    return true;
  }

  public Object visit(PlotOrderAcceptanceTask plotOrderAcceptanceTask) {
    return true;
  }

  public Object visit(PlotOrderAcceptanceTaskDone plotOrderAcceptanceTaskDone) {
    return true;
  }
}
