/*
 * Marks a step that exposes its project participation and lets callers read and set its comment.
 */
package at.cdes.bo.data.order;

import at.cdes.bo.data.project.ProjectParticipation;

public interface ProjectParticipationStep {

    ProjectParticipation getProjectParticipation();

    void setComment(String comment);
    
    String getComment();

}
