/*
 * Marker type without members for finished review tasks; visitors overload on it.
 */
package at.cdes.bo.data.task;

public interface ReviewableTaskDone extends DocumentVersionTask {
}
