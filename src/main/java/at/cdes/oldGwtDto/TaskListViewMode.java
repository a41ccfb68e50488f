/*
 * Fixed set of task list view modes; the constants are lower camel case, so name() returns them
 * exactly as written.
 */
package at.cdes.oldGwtDto;

public enum TaskListViewMode {
    myTasks, signatureFolder, doneTasks, surveillanceTasks,
    allTasks, responsibleTasks, proxyTasks
};
