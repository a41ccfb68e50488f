/*
 * Declares persistence operations for planning notification attachments: get by Integer id or by
 * Long key, listing by id, save, update, merge and delete.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.planningNotification.PlanningNotificationAttachment;

import java.io.Serializable;
import java.util.List;

/**
 * Extending Serializable makes every implementation Serializable, so its fields must also
 * serialize for that to succeed.
 */
public interface PlanningNotificationAttachmentDAO extends Serializable {
    PlanningNotificationAttachment get(Integer id);

    PlanningNotificationAttachment save(PlanningNotificationAttachment newAttachment);

    /**
     * merge and update both take and return an attachment, so the name alone chooses the
     * operation.
     */
    PlanningNotificationAttachment merge(PlanningNotificationAttachment attachment);

    PlanningNotificationAttachment update(PlanningNotificationAttachment attachment);

    void delete(PlanningNotificationAttachment delAttachment);

    List<PlanningNotificationAttachment> getAll(Integer id);

    /**
     * The key is a Long, separate from the Integer id used by get.
     */
    PlanningNotificationAttachment getByKey(Long key);
}
