/*
 * Finds the project a task belongs to by walking from its object planner through the object,
 * object list and sub-project to the project, the same way for every task type. The result is
 * typed Object, as accept returns it, and any null link along the chain throws a
 * NullPointerException.
 */
package at.cdes.bo.data.task;

public class TaskProjectResolver implements TaskVisitor {
  /**
   * Among the overloads here, ReviewTask and ReviewTaskDone arrive through the ReviewableTask and
   * ReviewableTaskDone versions, since their accept passes this with its own class type and those
   * interfaces are its closest matches.
   */
  public Object visit(ReviewableTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(SelectCellConnectionTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(ReviewableTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(SelectCellConnectionTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(ReviewCycleEntryTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(ReviewCycleEntryTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(ReviewCyclePlottTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(ReviewCyclePlottTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(OriginalDocumentTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(OriginalDocumentTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(PlotOrderAcceptanceTask task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }

  public Object visit(PlotOrderAcceptanceTaskDone task) {
    return task.getObjectPlanner().getObject().getObjectList().getSubProject().getProject();
  }
}
