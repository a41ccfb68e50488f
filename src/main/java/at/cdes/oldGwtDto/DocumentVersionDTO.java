/*
 * Describes one uploaded version of a document as a serializable transfer object. It holds the
 * version label parts, names, comment, upload date, and links by id to revised, reactivated and
 * as-built-reference versions and to the owning document. It also holds an int status, several
 * flags, the current review cycle node instance, lists of version statements, node results and
 * invalidation results, and an upload result. DocumentDTO orders its versions by this class's
 * upload date and id, and prefers reactivatedDocumentVersionId when picking the last one.
 * getVersionString is the only derived value; everything else is stored and returned as given.
 */
package at.cdes.oldGwtDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocumentVersionDTO implements Serializable {

	private static final long serialVersionUID = 6339827042900408387L;

	private Integer id;
    /**
     * The version label is stored in three pieces, which getVersionString joins as part A, then
     * the separator, then part B.
     */
    private String versionPartA;
    private String versionPartB;
    private String versionSeparator;
    private String name;
    private String alternativeName;
    private String comment;
    /**
     * DocumentDTO orders versions by this date, so any version sorted there needs it set.
     */
    private Date uploaded;
    private Integer revisedDocumentVersionId;
    /**
     * When this is set on a document's latest version, DocumentDTO.getLastDocumentVersionId
     * returns this id in place of the version's own id.
     */
    private Integer reactivatedDocumentVersionId;
    private Integer asBuiltReferenceId;
    private Integer documentId;
    private int status;
    private boolean invalidatedSubProject;
    private boolean filetypeSupportedForPreview;

    private ReviewCycleNodeInstanceDTO actualNodeInstance;
    /**
     * The three lists start empty, so the constructors can append to them and callers get an empty
     * list rather than null when nothing was supplied.
     */
    private List<VersionStatementDTO> versionStatements = new ArrayList<VersionStatementDTO>();
    private List<ReviewCycleNodeResultDTO> nodeResults = new ArrayList<ReviewCycleNodeResultDTO>();
    /**
     * Set only through the full constructor or setUploadResult; the shorter constructor leaves it
     * null.
     */
    private UploadResultDTO uploadResult;
    private List<ReviewCyclePositionResultDTO> invalidationResults = new ArrayList<ReviewCyclePositionResultDTO>();

    /**
     * A flag kept alongside the asBuiltReferenceId field; the class sets the two independently and
     * derives neither from the other.
     */
    private boolean asBuiltReference;


    private boolean comparable;

    /**
     * Not a constructor argument, so it stays false until setHasSignedRedlings is called.
     */
    private boolean hasSignedRedlings;
    private boolean unchangedAsBuiltVersion;

    public DocumentVersionDTO() {

    }

    /**
     * Delegates to the full constructor with null for the upload result and the invalidation
     * results, so the upload result stays null and the invalidation list stays empty.
     */
    public DocumentVersionDTO(Integer id, String versionPartA, String versionPartB, String versionSeparator, String name, String alternativeName, String comment, Date uploaded, Integer revisedDocumentVersionId, Integer reactivatedDocumentVersionId, Integer asBuiltReferenceId, Integer documentId, int status, boolean invalidatedSubProject, boolean filetypeSupportedForPreview, ReviewCycleNodeInstanceDTO actualNodeInstance, List<VersionStatementDTO> versionStatements, boolean asBuiltReference, boolean comparable, boolean unchangedAsBuiltVersion) {
        this(id,versionPartA,versionPartB,versionSeparator,name,alternativeName,comment,uploaded,revisedDocumentVersionId,reactivatedDocumentVersionId,asBuiltReferenceId,documentId,status,invalidatedSubProject,filetypeSupportedForPreview,actualNodeInstance,versionStatements,null,null,asBuiltReference,comparable,unchangedAsBuiltVersion);
    }

    /**
     * Copies the statement and invalidation lists into this object's own lists, skipping each one
     * when it is null; nodeResults is not filled here and remains empty.
     */
    public DocumentVersionDTO(Integer id, String versionPartA, String versionPartB, String versionSeparator, String name, String alternativeName, String comment, Date uploaded, Integer revisedDocumentVersionId, Integer reactivatedDocumentVersionId, Integer asBuiltReferenceId, Integer documentId, int status, boolean invalidatedSubProject, boolean filetypeSupportedForPreview, ReviewCycleNodeInstanceDTO actualNodeInstance, List<VersionStatementDTO> versionStatements, UploadResultDTO uploadResult,List<ReviewCyclePositionResultDTO> invalidationResults, boolean asBuiltReference, boolean comparable, boolean unchangedAsBuiltVersion) {
        this();
        this.id = id;
        this.versionPartA = versionPartA;
        this.versionPartB = versionPartB;
        this.versionSeparator = versionSeparator;
        this.name = name;
        this.alternativeName = alternativeName;
        this.comment = comment;
        this.uploaded = uploaded;
        this.revisedDocumentVersionId = revisedDocumentVersionId;
        this.reactivatedDocumentVersionId = reactivatedDocumentVersionId;
        this.asBuiltReferenceId = asBuiltReferenceId;
        this.documentId = documentId;
        this.status = status;
        this.invalidatedSubProject = invalidatedSubProject;
        this.filetypeSupportedForPreview = filetypeSupportedForPreview;
        this.actualNodeInstance = actualNodeInstance;

        if(versionStatements != null) {
            this.versionStatements.addAll(versionStatements);
        }

        this.uploadResult = uploadResult;
        if(invalidationResults != null) {
            this.invalidationResults.addAll(invalidationResults);
        }
        this.asBuiltReference = asBuiltReference;
        this.comparable = comparable;
        this.unchangedAsBuiltVersion = unchangedAsBuiltVersion;
    }

    public Integer getId() {
        return id;
    }

    public String getVersionPartA() {
        return versionPartA;
    }

    public String getVersionPartB() {
        return versionPartB;
    }

    public String getVersionSeparator() {
        return versionSeparator;
    }

    public String getName() {
        return name;
    }

    public String getAlternativeName() {
        return alternativeName;
    }

    public String getComment() {
        return comment;
    }

    public Date getUploaded() {
        return uploaded;
    }

    public Integer getRevisedDocumentVersionId() {
        return revisedDocumentVersionId;
    }

    public Integer getReactivatedDocumentVersionId() {
        return reactivatedDocumentVersionId;
    }

    public Integer getAsBuiltReferenceId() {
        return asBuiltReferenceId;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public int getStatus() {
        return status;
    }

    public ReviewCycleNodeInstanceDTO getActualNodeInstance() {
        return actualNodeInstance;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setVersionPartA(String versionPartA) {
        this.versionPartA = versionPartA;
    }

    public void setVersionPartB(String versionPartB) {
        this.versionPartB = versionPartB;
    }

    public void setVersionSeparator(String versionSeparator) {
        this.versionSeparator = versionSeparator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlternativeName(String alternativeName) {
        this.alternativeName = alternativeName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUploaded(Date uploaded) {
        this.uploaded = uploaded;
    }

    public void setRevisedDocumentVersionId(Integer revisedDocumentVersionId) {
        this.revisedDocumentVersionId = revisedDocumentVersionId;
    }

    public void setReactivatedDocumentVersionId(Integer reactivatedDocumentVersionId) {
        this.reactivatedDocumentVersionId = reactivatedDocumentVersionId;
    }

    public void setAsBuiltReferenceId(Integer asBuiltReferenceId) {
        this.asBuiltReferenceId = asBuiltReferenceId;
    }

    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setActualNodeInstance(ReviewCycleNodeInstanceDTO actualNodeInstance) {
        this.actualNodeInstance = actualNodeInstance;
    }

    /**
     * Returns the live list, so changes through it alter this DTO; setVersionStatements installs
     * the caller's list itself without copying it.
     */
    public List<VersionStatementDTO> getVersionStatements() {
        return versionStatements;
    }

    public void setVersionStatements(List<VersionStatementDTO> versionStatements) {
        this.versionStatements = versionStatements;
    }

    /**
     * Replaces the list reference; passing null makes getNodeResults return null.
     */
    public void setNodeResults(List<ReviewCycleNodeResultDTO> nodeResults) {
        this.nodeResults = nodeResults;
    }

    public List<ReviewCycleNodeResultDTO> getNodeResults() {
        return nodeResults;
    }

    public boolean isInvalidatedSubProject() {
        return invalidatedSubProject;
    }

    public void setInvalidatedSubProject(boolean invalidatedSubProject) {
        this.invalidatedSubProject = invalidatedSubProject;
    }

    public boolean isFiletypeSupportedForPreview() {
        return filetypeSupportedForPreview;
    }

    public void setFiletypeSupportedForPreview(boolean filetypeSupportedForPreview) {
        this.filetypeSupportedForPreview = filetypeSupportedForPreview;
    }

    /**
     * Concatenates the three label parts without trimming. For example, parts "A", "." and "02"
     * give "A.02", and a null part appears as the text null.
     */
    public String getVersionString() {
        return versionPartA + versionSeparator + versionPartB;
    }

    public UploadResultDTO getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(UploadResultDTO uploadResult) {
        this.uploadResult = uploadResult;
    }

    public List<ReviewCyclePositionResultDTO> getInvalidationResults() {
        return invalidationResults;
    }

    /**
     * Installs the given list itself, unlike the constructor, which copies.
     */
    public void setInvalidationResults(List<ReviewCyclePositionResultDTO> invalidationResults) {
        this.invalidationResults = invalidationResults;
    }


    public boolean isAsBuiltReference() {
        return asBuiltReference;
    }

    public void setAsBuiltReference(boolean asBuiltReference) {
        this.asBuiltReference = asBuiltReference;
    }

    public boolean isComparable() {
        return comparable;
    }

    public void setComparable(boolean comparable) {
        this.comparable = comparable;
    }

    public boolean isHasSignedRedlings() {
        return hasSignedRedlings;
    }

    public void setHasSignedRedlings(boolean hasSignedRedlings) {
        this.hasSignedRedlings = hasSignedRedlings;
    }

    public boolean isUnchangedAsBuiltVersion() {
        return unchangedAsBuiltVersion;
    }

    public void setUnchangedAsBuiltVersion(boolean unchangedAsBuiltVersion) {
        this.unchangedAsBuiltVersion = unchangedAsBuiltVersion;
    }
}
