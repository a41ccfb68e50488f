/*
 * Carries one document's data as a serializable transfer object: its id, number and text fields,
 * start and end dates, duration, an int modified value, an invalidation flag, the object planner
 * it belongs to and the list of its versions. The version list is the only source of derived data.
 * getLastDocumentVersionId and getFirstDocumentVersionId each copy that list, order the copy with
 * the inner comparator by upload time and then id, and read one end of the order. The stored list
 * keeps its own order.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DocumentDTO implements Serializable {

	private static final long serialVersionUID = 4906921402150588697L;

	private Integer id;
    private Integer number;
    private String name;
    private String content;
    private String scale;
    private String comment;
    private Date startDate;
    private Date endDate;
    private Integer duration;
    private int modified;
    private boolean invalidated;
    private Integer asBuiltReferenceId;

    private ObjectPlannerDTO objectPlanner;
    /**
     * Starts as an empty list, so the constructor can append to it and the lookups work on a
     * document that has no versions.
     */
    private List<DocumentVersionDTO> documentVersions = new ArrayList<DocumentVersionDTO>();

    public DocumentDTO() {

    }

    /**
     * Copies the given versions into this object's own list, so later changes to the caller's list
     * don't reach this DTO; a null list leaves it empty.
     */
    public DocumentDTO(Integer id, Integer number, String name, String content, String scale, String comment, Date startDate, Date endDate, Integer duration, int modified, boolean invalidated, Integer asBuiltReferenceId, ObjectPlannerDTO objectPlanner, List<DocumentVersionDTO> documentVersions) {
        this();
        this.id = id;
        this.number = number;
        this.name = name;
        this.content = content;
        this.scale = scale;
        this.comment = comment;
        this.startDate = startDate;
        this.endDate = endDate;
        this.duration = duration;
        this.modified = modified;
        this.invalidated = invalidated;
        this.asBuiltReferenceId = asBuiltReferenceId;
        this.objectPlanner = objectPlanner;

        if(documentVersions != null) {
            this.documentVersions.addAll(documentVersions);
        }
    }

    public Integer getId() {
        return id;
    }

    public Integer getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

	public String getScale() {
		return scale;
	}

    public String getComment() {
        return comment;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getModified() {
        return modified;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public Integer getAsBuiltReferenceId() {
        return asBuiltReferenceId;
    }

    public ObjectPlannerDTO getObjectPlanner() {
        return objectPlanner;
    }

    /**
     * Returns the live list, so adding or removing through it changes this DTO.
     */
    public List<DocumentVersionDTO> getDocumentVersions() {
        return documentVersions;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

	public void setScale(String scale) {
		this.scale = scale;
	}

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public void setInvalidated(boolean invalidated) {
        this.invalidated = invalidated;
    }

    public void setAsBuiltReferenceId(Integer asBuiltReferenceId) {
        this.asBuiltReferenceId = asBuiltReferenceId;
    }

    public void setObjectPlanner(ObjectPlannerDTO objectPlanner) {
        this.objectPlanner = objectPlanner;
    }

    /**
     * Stores the given list itself rather than copying it as the constructor does.
     */
    public void setDocumentVersions(List<DocumentVersionDTO> documentVersions) {
        this.documentVersions = documentVersions;
    }

    /**
     * Example: version 5 uploaded at time 100 and version 7 at time 200 sort as [5, 7], so 7 is
     * last; if 7 carries reactivated version id 5, the result is 5. With no versions the result is
     * null.
     */
    public Integer getLastDocumentVersionId(){
        List<DocumentVersionDTO> ret = new ArrayList<DocumentVersionDTO>();
        ret.addAll(this.documentVersions);

        // Sorting a copy leaves the stored list in its own order.
        Collections.sort(ret,new DocumentVersionComparator());

        DocumentVersionDTO dv = ret.isEmpty()?null:ret.get(ret.size()-1);

        // Special case - if the latest document version has been reactivated, take the reactivated one.
        if(dv != null && dv.getReactivatedDocumentVersionId() != null){
            return dv.getReactivatedDocumentVersionId();
        }

        return dv == null ? null : dv.getId();
    }

    /**
     * Returns the id of the earliest-uploaded version, with the lower id winning a tie on upload
     * time, or null when there are no versions.
     */
    public Integer getFirstDocumentVersionId(){
        List<DocumentVersionDTO> ret = new ArrayList<DocumentVersionDTO>();
        ret.addAll(this.documentVersions);

        Collections.sort(ret, new DocumentVersionComparator());

        return ret == null || ret.isEmpty() ? null : ret.get(0).getId();
    }

    /**
     * Orders versions ascending by upload time and then by id, with null entries before all
     * others. Each non-null version needs a non-null upload date, and also a non-null id when two
     * dates are equal.
     */
    private class DocumentVersionComparator implements Comparator<DocumentVersionDTO> {
        @Override
        public int compare(DocumentVersionDTO o1, DocumentVersionDTO o2) {
            if(o1 == null){
                if(o2 == null){
                    return 0;
                } else{
                    return -1;
                }
            } else if(o2 == null){
                return 1;
            }

            // The difference is mapped to -1 or 1 below rather than cast to int, so a large gap
            // between the times keeps its sign.
            long res = o1.getUploaded().getTime() - o2.getUploaded().getTime();

            if(res == 0){
                return o1.getId().compareTo(o2.getId());
            } else if(res < 0){
                return -1;
            } else {
                return 1;
            }
        }
    }
}
