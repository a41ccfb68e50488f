/*
 * Carries one object planner entry as a serializable transfer object: its id, code and area, the
 * review cycle instance it uses by id and by name, the planner participant, an inactive flag, an
 * int modified value, an as-built reference id and the ObjectDTO it belongs to. DocumentDTO holds
 * one of these per document. There is no derived data here; values are stored and returned as
 * given.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;

public class ObjectPlannerDTO implements Serializable {

	private static final long serialVersionUID = 2249926019443260871L;

    private Integer id;
    private String code;
    private String area;
    /**
     * The review cycle instance is kept both as an id and as a name. The class doesn't keep the
     * two in step, so setting one leaves the other unchanged.
     */
    private Integer reviewCycleInstanceId;
    private String reviewCycleInstanceName;
    private ProjectParticipantDTO planner;
    private boolean inactive;
    private int modified;
    private Integer asBuiltReferenceId;

    private ObjectDTO object;

    public ObjectPlannerDTO() {

    }

    /**
     * Assigns every argument as given, without copying the planner or object and without null
     * checks. The no-argument constructor instead leaves all references null, inactive false and
     * modified 0.
     */
    public ObjectPlannerDTO(Integer id, String code, String area, Integer reviewCycleInstanceId, String reviewCycleInstanceName, ProjectParticipantDTO planner, boolean inactive, int modified,Integer asBuiltReferenceId, ObjectDTO object) {
        this.id = id;
        this.code = code;
        this.area = area;
        this.reviewCycleInstanceId = reviewCycleInstanceId;
        this.reviewCycleInstanceName = reviewCycleInstanceName;
        this.planner = planner;
        this.inactive = inactive;
        this.modified = modified;
        this.asBuiltReferenceId = asBuiltReferenceId;
        this.object = object;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getArea() {
        return area;
    }

    public Integer getReviewCycleInstanceId() {
        return reviewCycleInstanceId;
    }

    public String getReviewCycleInstanceName() {
        return reviewCycleInstanceName;
    }

    public ProjectParticipantDTO getPlanner() {
        return planner;
    }

    public boolean isInactive() {
        return inactive;
    }

    public int getModified() {
        return modified;
    }

    public Integer getAsBuiltReferenceId() {
        return asBuiltReferenceId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setReviewCycleInstanceId(Integer reviewCycleInstanceId) {
        this.reviewCycleInstanceId = reviewCycleInstanceId;
    }

    public void setReviewCycleInstanceName(String reviewCycleInstanceName) {
        this.reviewCycleInstanceName = reviewCycleInstanceName;
    }

    public void setPlanner(ProjectParticipantDTO planner) {
        this.planner = planner;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public void setAsBuiltReferenceId(Integer asBuiltReferenceId) {
        this.asBuiltReferenceId = asBuiltReferenceId;
    }

    public ObjectDTO getObject() {
        return object;
    }

    public void setObject(ObjectDTO object) {
        this.object = object;
    }
}
