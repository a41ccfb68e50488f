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
			Integer networkId);
	
	/**
	 * The formatFDF methods return whole byte arrays in memory and declare IOException.
	 */
	public byte[] formatFDFSample(LabelContent content,Date date,Integer signerID) throws IOException;
	public byte[] formatFDFPreview(TemporaryDocumentVersion temporaryDocumentVersion,
			boolean addSignature) throws IOException;
	public byte[] formatFDF(DocumentVersion temporaryDocumentVersion,
			boolean addSignature) throws IOException;

	/**
	 * docUsage is a raw Pair list, so its element types are not checked.
	 */
	public byte[] formatFDFCustomLabel(DocumentVersion temporaryDocumentVersion, List<Pair> docUsage, List<TemporaryCustomTextField> userDefinedUsage, boolean isSigned) throws IOException;

	/**
	 * Both seekLabel overloads declare the same four Mime exceptions, one for a temporary version
	 * with a preview flag and one for a DocumentVersion.
	 */
	public TemporaryDocumentVersion seekLabel(
			TemporaryDocumentVersion version,
			boolean generatePreview) throws MimeSeekIOError,
			MimeSeekTimeout, MimeHPGSError, MimeDRMError;

    public DocumentVersion seekLabel(
            final DocumentVersion version) throws MimeSeekIOError,
            MimeSeekTimeout, MimeHPGSError, MimeDRMError;

    /**
     * ignoreArtworkReviewLabel has the same meaning in getPageBBoxes below.
     */
    public BoundingBoxWithAngle getBoundingBox(
			DocumentVersion labeledDocumentVersion,
			boolean ignoreArtworkReviewLabel);

	public List<BoundingBoxWithAngle> getPageBBoxes(final TemporaryDocumentVersion version, boolean ignoreArtworkReviewLabel);
	
	/**
	 * Takes only a TemporaryDocumentVersion; there is no DocumentVersion overload.
	 */
	public boolean needToSeekLabel(TemporaryDocumentVersion version);

	public LabelContent getLabelOutsideContent(Integer labelId,
			boolean arArOfRawLabelDoc);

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
    public LabelContent insertLabelContent(LabelContent content, Integer labelId, Integer organisationId,
                                           IMimeInputStream tattooData, IMimeInputStream preview);

    /**
     * Deleted ids come in three lists, one for each text field kind; existingPreview is a boxed
     * Boolean, so null is allowed.
     */
    public LabelContent updateLabelContent2(LabelContent content, List<SignatureTextField> sts, List<DocumentVersionTextField> dvts,
                                            List<FreeTextLabelTextField> furs, List<Integer> deletedTextFieldIds, List<Integer> deletedUserTextFieldIds,
                                            List<Integer> deletedFreeTextFieldIds, IMimeInputStream newContent, IMimeInputStream labeledPreview,
                                            Boolean existingPreview, Integer organisationPersonId);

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
     * Moves one field; moveAllTextFields below moves all of them between two label contents.
     */
    void moveTextField(Integer textFieldId, Integer organisationPersonId, Integer attachedLabelContentId);

    void moveAllTextFields(Integer from, Integer to, Integer idOfLabelToMove);
}
