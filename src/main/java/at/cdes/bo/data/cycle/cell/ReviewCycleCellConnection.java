/*
 * Describes one directed connection from a source cell to a destination cell of a review cycle. It
 * carries rule and description text, parallel rule, format and user-interaction settings for part
 * A and part B, a position type, a default text, two document version status values and several
 * flags. It holds no logic beyond accessors, and equality and hash code rest on the id alone, as
 * in ReviewCycleCell. ReviewCycleCellConnectionComparator orders these objects by the position of
 * their destination cell.
 */
package at.cdes.bo.data.cycle.cell;

import at.cdes.bo.data.CdesDataObject;
import at.cdes.bo.data.cycle.ReviewCyclePositionType;

public class ReviewCycleCellConnection implements CdesDataObject {

    static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Free text that is stored and returned as is; this class does no parsing of any rule.
     */
    private String rule;
    private String description;
    /**
     * Both ends are plain references. The comparator dereferences destinationCell without a null
     * check, so any connection that gets sorted needs one set.
     */
    private ReviewCycleCell sourceCell;
    private ReviewCycleCell destinationCell;
    /**
     * The part A and part B fields come in matching triples of rule, format and user-interaction
     * flag, each set independently of the top-level rule.
     */
    private String partARule;
    private String partBRule;
    private String partAFormat;
    private String partBFormat;
    private boolean partAUserInteractionAllowed;
    private boolean partBUserInteractionAllowed;
    private boolean invalidateOldVersion;
    private boolean defaultConnection;
    private ReviewCyclePositionType reviewCyclePositionType;
    private String defaultText;
    /**
     * Both status values are boxed Integers and stay null until set, unlike the primitive flags,
     * which start as false on a new connection.
     */
    private Integer documentVersionStatus;
    private Integer documentVersionStatusSource;
    private boolean invalidationUploadPossible;
    /**
     * The invalidation and revision upload flags are independent, so both can be true at the same
     * time.
     */
    private boolean revisionUploadPossible;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ReviewCycleCell getDestinationCell() {
        return destinationCell;
    }

    public void setDestinationCell(ReviewCycleCell destinationCell) {
        this.destinationCell = destinationCell;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public ReviewCycleCell getSourceCell() {
        return sourceCell;
    }

    public void setSourceCell(ReviewCycleCell sourceCell) {
        this.sourceCell = sourceCell;
    }

    public boolean isInvalidateOldVersion() {
        return invalidateOldVersion;
    }

    public void setInvalidateOldVersion(boolean invalidateOldVersion) {
        this.invalidateOldVersion = invalidateOldVersion;
    }

    public String getPartARule() {
        return partARule;
    }

    public void setPartARule(String partARule) {
        this.partARule = partARule;
    }

    public boolean isPartAUserInteractionAllowed() {
        return partAUserInteractionAllowed;
    }

    public void setPartAUserInteractionAllowed(boolean partAUserInteractionAllowed) {
        this.partAUserInteractionAllowed = partAUserInteractionAllowed;
    }

    public String getPartBRule() {
        return partBRule;
    }

    public void setPartBRule(String partBRule) {
        this.partBRule = partBRule;
    }

    public boolean isPartBUserInteractionAllowed() {
        return partBUserInteractionAllowed;
    }

    public void setPartBUserInteractionAllowed(boolean partBUserInteractionAllowed) {
        this.partBUserInteractionAllowed = partBUserInteractionAllowed;
    }

    public String getPartAFormat() {
        return partAFormat;
    }

    public void setPartAFormat(String partAFormat) {
        this.partAFormat = partAFormat;
    }

    public String getPartBFormat() {
        return partBFormat;
    }

    public void setPartBFormat(String partBFormat) {
        this.partBFormat = partBFormat;
    }

    public boolean isDefaultConnection() {
        return defaultConnection;
    }

    public void setDefaultConnection(boolean defaultConnection) {
        this.defaultConnection = defaultConnection;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public ReviewCyclePositionType getReviewCyclePositionType() {
        return reviewCyclePositionType;
    }

    public void setReviewCyclePositionType(ReviewCyclePositionType reviewCyclePositionType) {
        this.reviewCyclePositionType = reviewCyclePositionType;
    }

    public Integer getDocumentVersionStatus() {
        return documentVersionStatus;
    }

    public void setDocumentVersionStatus(Integer documentVersionStatus) {
        this.documentVersionStatus = documentVersionStatus;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Accepts subclasses of ReviewCycleCellConnection. Two connections whose ids are both null
        // count as equal, so connections without ids cannot be told apart in sets or as map keys.
        if (ReviewCycleCellConnection.class.isAssignableFrom(obj.getClass()) == false)
            return false;
        final ReviewCycleCellConnection other = (ReviewCycleCellConnection) obj;
        if (getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!getId().equals(other.getId()))
            return false;
        return true;
    }

    public Integer getDocumentVersionStatusSource() {
        return documentVersionStatusSource;
    }

    public void setDocumentVersionStatusSource(Integer documentVersionStatusSource) {
        this.documentVersionStatusSource = documentVersionStatusSource;
    }

    public boolean isInvalidationUploadPossible() {
        return invalidationUploadPossible;
    }

    public void setInvalidationUploadPossible(boolean invalidationUploadPossible) {
        this.invalidationUploadPossible = invalidationUploadPossible;
    }

    public boolean isRevisionUploadPossible() {
        return revisionUploadPossible;
    }

    public void setRevisionUploadPossible(boolean revisionUploadPossible) {
        this.revisionUploadPossible = revisionUploadPossible;
    }

}
