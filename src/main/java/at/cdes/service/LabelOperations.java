package at.cdes.service;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.Label;
import at.cdes.bo.data.label.LabelContent;
import at.cdes.bo.data.label.SignatureTextField;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.preview.api.BoundingBoxWithAngle;
import at.cdes.preview.api.IMimeInputStream;
import at.cdes.service.exception.DuplicateEntryException;
import at.cdes.service.exception.MimeDRMError;
import at.cdes.service.exception.MimeHPGSError;
import at.cdes.service.exception.MimeSeekIOError;
import at.cdes.service.exception.MimeSeekTimeout;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.clazzes.util.lang.Pair;

/**
 * Extends Serializable, so implementing classes need serializable or transient fields.
 */
public interface LabelOperations extends Serializable {

	public Label getLabel(Integer labelId);

	public List getLabelsOfOrganisation(Integer organisationID,
			Integer reviewCycleId);
	
	/**
	 * The formatFDF methods return whole byte arrays in memory and declare IOException.
	 */
	public byte[] formatFDFSample(LabelContent content,Date date,Integer reviewCycleId) throws IOException;
	public byte[] formatFDFPreview(TemporaryDocumentVersion temporaryDocumentVersion,
			boolean respectUserUnit) throws IOException;
	public byte[] formatFDF(DocumentVersion documentVersion,
			boolean respectUserUnit) throws IOException;

	/**
	 * customTextFieldValues is a raw Pair list, so its element types are not checked.
	 */
	public byte[] formatFDFCustomLabel(DocumentVersion documentVersion, List<Pair> customTextFieldValues, List<TemporaryCustomTextField> customTextFields, boolean respectUserUnit) throws IOException;

	/**
	 * Both seekLabel overloads declare the same four Mime exceptions, one for a temporary version
	 * with a flag and one for a DocumentVersion.
	 */
	public TemporaryDocumentVersion seekLabel(
			TemporaryDocumentVersion version,
			boolean isTemporaryDocumentVersion) throws MimeSeekIOError,
			MimeSeekTimeout, MimeHPGSError, MimeDRMError;

    public DocumentVersion seekLabel(
            final DocumentVersion version) throws MimeSeekIOError,
            MimeSeekTimeout, MimeHPGSError, MimeDRMError;

    public BoundingBoxWithAngle getBoundingBox(
			DocumentVersion labeledDocumentVersion,
			boolean getLabelsBB);

	public List<BoundingBoxWithAngle> getPageBBoxes(final TemporaryDocumentVersion version, boolean isTemporaryDocumentVersion);
	
	/**
	 * Takes only a TemporaryDocumentVersion; there is no DocumentVersion overload.
	 */
	public boolean needToSeekLabel(TemporaryDocumentVersion version);

	public LabelContent getLabelOutsideContent(Integer documentId,
			boolean checkAlsoGlobal);

    /**
     * Interface methods are implicitly public, so this and the later ones without the modifier are
     * public too.
     */
    void delete(final Integer id);

    /**
     * Returns the referenced LabelContent object. Same as findById().
     * The LabelContent object must belong to the considered project.
     */
    public LabelContent getLabelContent(final Integer labelContentId);

    /**
     * Updates an existing LabelContent object.
     */
    public LabelContent updateLabelContent(LabelContent lc);

    /**
     * Delete the referenced LabelContent object. The references object must not
     * exist and the related Label object must not be marked as CANCELED.
     */
    public void deleteLabelContent(Integer labelContentId);

    /**
     * Inserts a new Label object. The Label object must belong to the
     * considered project.
     */
    public Label insertLabel(Label label);

    /**
     * Updates an existing Label object. The given Label object must belong to
     * the considered project and must not be canceled.
     */
    public Label updateLabel(Label label);

    /**
     * Inserts a new LabelContent object. The LabelContent object must belong to
     * the considered project. The referenced Label and Organisation object must
     * also belong to the project.
     * 
     */
    public LabelContent insertLabelContent(LabelContent content, Integer organisationId, Integer reviewCycleId,
                                           IMimeInputStream orig, IMimeInputStream preview);

    /**
     * Deleted ids come in three lists, one for each text field kind. With deletedKeysToAdd set, the
     * listed signature fields are copied instead of deleted; it is a boxed Boolean, but null throws
     * once such a field is found.
     */
    public LabelContent updateLabelContent2(LabelContent content, List<SignatureTextField> sts, List<DocumentVersionTextField> dupdates,
                                            List<FreeTextLabelTextField> fupdates, List<Integer> sdeletes, List<Integer> ddeletes,
                                            List<Integer> fdeletes, IMimeInputStream orig, IMimeInputStream labeledPreview,
                                            Boolean deletedKeysToAdd, Integer alternativeReviewCycleId);

    public void updateDefaultLabelContent(LabelContent defaultLabelContent);

    /**
     * Declares DuplicateEntryException, so a copy can fail on a duplicate.
     */
    public Label copyLabel(Integer labelId) throws DuplicateEntryException;

    void deleteDocumentTypeFromLabelContent(Integer attachedDocumentTypeId, Integer attachedLabelContentId);

    void updateAsBuiltUnchangedDestinationLabelContent(Integer attachedLabelContentId, boolean asBuiltUnchanged);

    void updateLabelContentRenderableOutside(Integer attachedLabelContentId, boolean renderableOutside);

    void deleteTextField(Integer textFieldId);

    /**
     * Moves one field by deltaX and deltaY; moveAllTextFields below moves all fields of a label
     * content.
     */
    void moveTextField(Integer textFieldId, Integer deltaX, Integer deltaY);

    void moveAllTextFields(Integer labelContentId, Integer deltaX, Integer deltaY);
}
