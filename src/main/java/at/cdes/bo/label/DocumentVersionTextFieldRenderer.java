/*
 * Renders the text fields on a document version's label as rich-text FDF objects, with one visit
 * overload per field type. The constructor fixes the version, the label offset and scale, and the
 * DAOs, and these fields are only set there. Each visit reads the version and DAO lookups, decides
 * whether and what to draw, and hands a rich-text tree plus a slot index and slot count to the
 * inherited renderFDFObject. Signature fields first pick which version holds the signatures
 * (current, as-built reference or released source version) and then give one slot to each matching
 * review position. Document version fields substitute ${...} placeholders and may embed an upload
 * signature block.
 */
package at.cdes.bo.label;

import at.cdes.api.voc.DocumentVersionStatus;
import at.cdes.bo.cycle.EvaluationException;
import at.cdes.bo.cycle.ReviewCycleCellConnectionEvaluator;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.label.BoldRichTextItem;
import at.cdes.bo.data.label.CDataRichTextItem;
import at.cdes.bo.data.label.DocumentVersionTextField;
import at.cdes.bo.data.label.FreeTextLabelTextField;
import at.cdes.bo.data.label.ParagraphRichTextItem;
import at.cdes.bo.data.label.RichTextItemContainer;
import at.cdes.bo.data.label.SignatureTextField;
import at.cdes.bo.data.label.TemporaryCustomTextField;
import at.cdes.bo.data.label.TextField;
import at.cdes.bo.data.number.DocumentNumberPart;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ObjectPlannerPosition;
import at.cdes.bo.data.object.ReleasedCDESObject;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.person.OrganisationPerson;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.sec.TabSession;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.document.DocumentVersionHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.util.ImplContextHelper;
import at.cdes.util.TapestryI18nHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.clazzes.util.lang.Pair;
import org.xnap.commons.i18n.I18n;

/**
 * The field type decides which visit overload runs; any field can return without drawing anything
 * when it does not apply to this version.
 */
public class DocumentVersionTextFieldRenderer extends AbstractTextFieldRenderer {

	static Logger logger = Logger.getLogger(DocumentVersionTextFieldRenderer.class);

	/**
	 * Version whose label is being rendered; every visit reads names, dates, status and
	 * review-cycle position from it.
	 */
	private DocumentVersion documentVersion;
	/**
	 * Substituted for ${tracker_url} only when non-null; otherwise that placeholder stays in the
	 * text.
	 */
	private String appUrl;
	/**
	 * Name/value pairs for TemporaryCustomTextField, matched by field name, with the first
	 * matching pair winning.
	 */
	private List<Pair<String, String>> customTextFieldValues;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;

	/**
	 * Decides whether a cell connection's rule accepts the source cell result before a previous
	 * version's signatures are shown.
	 */
	private ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator;
	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
    private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	private ObjectPlannerDAO objectPlannerDAO;

	private DocumentDAO documentDAO;

	public DocumentVersionTextFieldRenderer(String appUrl, DocumentVersion documentVersion, double xoff, double yoff, boolean respectUserUnit, ReviewCyclePositionResultDAO reviewCyclePositionResultDAO,
			ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO,
			ReviewCycleCellConnectionEvaluator reviewCycleCellConnectionEvaluator, ReviewCycleEntryResultDAO reviewCycleEntryResultDAO, ReviewCycleInstanceDAO reviewCycleInstanceDAO,
			ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO, ReviewCycleNodeResultDAO reviewCycleNodeResultDAO, ObjectPlannerDAO objectPlannerDAO, DocumentDAO documentDAO, List customTextFieldValues) {
		// The version's own label offset is added to the caller's offset, e.g. label X offset 10
		// and xoff 5 give 15; a null label offset leaves xoff unchanged, and the scale is the
		// version's user unit only when respectUserUnit is set, else 1.0.
		super(((documentVersion.getLabelXOffset() == null) ? xoff : documentVersion.getLabelXOffset() + xoff),
		      ((documentVersion.getLabelYOffset() == null) ? yoff : documentVersion.getLabelYOffset() + yoff), (respectUserUnit ? documentVersion.getUserUnit() : 1.0d));
		this.documentVersion = documentVersion;
		this.appUrl = appUrl;
		this.reviewCyclePositionResultDAO = reviewCyclePositionResultDAO;
		this.reviewCycleCellConnectionResultDAO = reviewCycleCellConnectionResultDAO;
		this.reviewCycleCellConnectionEvaluator = reviewCycleCellConnectionEvaluator;
		this.reviewCycleEntryResultDAO = reviewCycleEntryResultDAO;
		this.reviewCycleInstanceDAO = reviewCycleInstanceDAO;
		this.reviewCycleNodeInstanceDAO = reviewCycleNodeInstanceDAO;
		this.reviewCycleNodeResultDAO = reviewCycleNodeResultDAO;
		this.objectPlannerDAO = objectPlannerDAO;
		this.documentDAO = documentDAO;
		this.customTextFieldValues = customTextFieldValues;
	}

	/**
	 * Chooses the document version whose review of the field's node is shown, finds the review
	 * positions of that node instance, picks a layout from the field size and signature count, and
	 * draws one slot per position, signed or not.
	 */
	@Override
	public void visit(SignatureTextField field) throws IOException {
		TabSession tabSession = ImplContextHelper.getTabSession();
		I18n i18n = I18nFactory.getI18n(tabSession.getLocale());

		// These flags record which fallback branch chose fieldsDocumentVersion and only change the
		// header text later.
		boolean isAsBuiltReference = false;
		boolean isTextFieldOfPreviousReleasedVersion = false;
		// Cleared first so the field only carries the previous-version mark when this call sets it
		// again further down.
		field.setFromPriviousVersion(false);
		DocumentVersion fieldsDocumentVersion = documentVersion; // only this documentVersion must be set here, the else branch of this condition is for showing old signatures of textfields which have been part of an older released version of this document where the textfield was signed and not changed so it is not part of the actual documentVersion
		if (field.getReviewCycleNode() == null)
			return; // do nothing for no reviewFlow
		// Case selection by cell id: if the field's cell is the version's current cell, the
		// version itself is used and this block is skipped.
		if (!fieldsDocumentVersion.getActualReviewCycleNode().getReviewCycleCell().getId().equals(field.getReviewCycleNode().getReviewCycleCell().getId())) {
			// Second case: the as-built reference currently sits in the field's cell, so its
			// signatures are shown and the header gets its name.
			if (fieldsDocumentVersion.getAsBuiltReference() != null && fieldsDocumentVersion.getAsBuiltReference().getActualReviewCycleNode().getReviewCycleCell().getId()
					.equals(field.getReviewCycleNode().getReviewCycleCell().getId())) {
				isAsBuiltReference = true;
				fieldsDocumentVersion = fieldsDocumentVersion.getAsBuiltReference();
			} else {
				// Third case looks for a connection whose destination is this version, so the
				// signatures of the version it came from can be shown.
				ReviewCycleCellConnectionResult cellConnectionResult = reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(fieldsDocumentVersion.getId());
				Project project = fieldsDocumentVersion.getDocument().getDocumentList().getSubProject().getProject();
				// Only taken when the project allows result options on labels, such a connection
				// exists and this version's status equals RELEASEDPOSITIV; otherwise nothing is
				// drawn.
				if (project.isAllowedResultOptionOnLabel()
						&& (cellConnectionResult != null && fieldsDocumentVersion.getStatus() == (DocumentVersionStatus.RELEASEDPOSITIV.getValue()))) {
					DocumentVersion sourceDocumentVersion = cellConnectionResult.getSourceDocumentVersion();
					// The source version must currently sit in the field's cell, otherwise its
					// signatures do not belong to this field.
					if (!sourceDocumentVersion.getActualReviewCycleNode().getReviewCycleCell().getId().equals(field.getReviewCycleNode().getReviewCycleCell().getId()))
						return;
					ReviewCycleCellResult sourceReviewCycleCellResult = cellConnectionResult.getSourceReviewCycleCellResult();
					boolean connectionRuleOk = false;
					// An EvaluationException is printed and nothing is rendered, as for a
					// failing rule.
					try {
						connectionRuleOk = reviewCycleCellConnectionEvaluator.evaluateConnectionByResultAndRule(sourceReviewCycleCellResult, cellConnectionResult.getRule());
						if (!connectionRuleOk) // do nothing for bad connectionrules
							return;
					} catch (EvaluationException e) {
						e.printStackTrace();
						return;
					}
					// All later lookups use the source version, and the header gets the comparison
					// prefix.
					fieldsDocumentVersion = sourceDocumentVersion;
					isTextFieldOfPreviousReleasedVersion = true;
				} else
					return; // do nothing for not rendering previous released versions
			}
		}
		ReviewCycleNode fieldsNode = field.getReviewCycleNode();
		ReviewCycleCell fieldsCell = fieldsNode.getReviewCycleCell();

		// The node result may be null, for example when the review is still open or was cancelled.
		ReviewCycleNodeResult nodeResult = reviewCycleNodeResultDAO.get(fieldsNode, fieldsDocumentVersion);
		ReleasedObjectList activeObjectList = null;
		if (nodeResult != null) { // find objectlist of the node departure, it may differ from the one of the document version or has not been even set if the review has been cancelled/still open
			activeObjectList = (ReleasedObjectList) nodeResult.getActiveObjectListOfDocumentDeparture();
		}
		if (activeObjectList == null) // need to fall back to the version's document's list
			activeObjectList = fieldsDocumentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList();
		// The released object planner is keyed by the object list id and the document's planner
		// id; when none is found the whole rendering block is skipped.
		ObjectPlannerImpl op = (ObjectPlannerImpl) fieldsDocumentVersion.getDocument().getObjectPlanner();
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(activeObjectList.getId(), op.getId());
		if (rop != null) {
			ReviewCycleNodeInstanceRelease rcniRel = reviewCycleNodeInstanceDAO.getReleased(rop.getReviewCycleInstance().getId(), fieldsNode.getId());
			logger.info("trying to get getRelevantReviewCyclePositions for rcniRel = " + rcniRel + " ReviewCycleInstanceId = " + rop.getReviewCycleInstance().getId() + " fieldsNodeId = "
					+ fieldsNode.getId() + " for fieldsDocumentVersionId = " + fieldsDocumentVersion.getId());
			ReviewCycleNodeInstanceImpl rcni = null;
			// With no released node instance the unreleased one of the planner's review cycle
			// instance is tried; with neither, nothing is drawn.
			if (rcniRel == null) {
				rcni = reviewCycleNodeInstanceDAO.getUnreleased(op.getReviewCycleInstance(), fieldsNode);
				logger.info("rcniRel is null! trying to get getRelevantReviewCyclePositions for rcni = " + rcni + " ReviewCycleInstanceId = " + op.getReviewCycleInstance().getId()
						+ " fieldsNodeId = " + fieldsNode.getId() + " for fieldsDocumentVersionId = " + fieldsDocumentVersion.getId());
			}
			if (rcniRel == null && rcni == null) {
				logger.info("rcniRel and rcni are null! skipping renedering SignatureTextField for fieldsDocumentVersionId = " + fieldsDocumentVersion.getId());
				return;
			}
			// The released instance is preferred when both could apply.
			List<ReviewCyclePosition> relevantReviewCyclePositions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions((rcniRel != null ? rcniRel : rcni), fieldsDocumentVersion);

			// count the signatures sharing this field to choose the layout
			int n = 0;
			// Counts positions whose realm shows signatures on labels and which match the field: a
			// realm-bound field needs equal non-null sequences, an unbound field needs a null
			// realm sequence.
			for (ReviewCyclePosition pos : relevantReviewCyclePositions)
				if (pos.getRealm().isSignatureOnLabel()
						&& (field.isUsedForRealm() && pos.getRealm().getLabelTextFieldSeq() != null && field.getRealmSequence() != null
								&& pos.getRealm().getLabelTextFieldSeq().equals(field.getRealmSequence())
								|| !field.isUsedForRealm() && field.getRealmSequence() == null))
					n++;
			// With no matching signature slot there is nothing to lay out.
			if (n == 0) {
				return;
			}

			boolean outputReduced = false;
			boolean outputTiny = false;
			boolean horizontalSeparation = false;

			double fieldWidth = field.getUrx() - field.getLlx();
			double fieldHeight = field.getUry() - field.getLly();
			// Slots sit side by side when the field is wider than 1.1 times its height or there is
			// only one, e.g. 200 wide and 100 high gives 200 > 110, so horizontal.
			if (fieldWidth > 1.1 * fieldHeight || n == 1) {
				horizontalSeparation = true;
			}

			// Reduced output for several slots in a narrow space: stacked with height under 50, or
			// side by side with width under 150, e.g. two slots in a 120 by 100 field.
			if ((n > 1)
					&& ((!horizontalSeparation && (fieldHeight < 50))
							|| (horizontalSeparation && (fieldWidth < 150)))) {
				outputReduced = true;
			}

			// Tiny output depends only on height, even for a single slot.
			if (fieldHeight < 20) {
				outputTiny = true;
			}

			// i is the slot index passed to the renderer and runs from 0 to the number of drawn
			// positions minus one.
			int i = 0;
			for (ReviewCyclePosition pos : relevantReviewCyclePositions)
				if (pos.getRealm().isSignatureOnLabel())
					if ((!field.isUsedForRealm() || pos.getRealm().getLabelTextFieldSeq() == null || field.getRealmSequence() == null || pos.getRealm().getLabelTextFieldSeq().equals(field
							.getRealmSequence()))
							&& (field.isUsedForRealm() || field.getRealmSequence() != null || field.isNodeRefUnique())) {
						// The result is looked up for this realm, node, chosen version and
						// participation; a missing result or one without a signature yields a
						// placeholder slot.
						ReviewCyclePositionResult positionResult = reviewCyclePositionResultDAO.get(pos.getRealm(), fieldsNode, fieldsDocumentVersion, pos.getProjectParticipation(), null);
						if (positionResult != null && positionResult.getSignature() != null) {
							OrganisationPerson orgPerson = positionResult.getProjectParticipant().getOrganisationPerson();
							// Reviewer text, e.g. "Jane Roe, Acme (Design)", with the unit in
							// brackets only when it is non-empty.
							String reviewer = orgPerson.getPerson().getCommonName() + ", " + orgPerson.getOrganisation().getName();
							if (orgPerson.getOrganisationalUnitName() != null && orgPerson.getOrganisationalUnitName().length() > 0)
								reviewer += " (" + orgPerson.getOrganisationalUnitName() + ")";
							String restxt;
							// Result option value 1 with a non-empty realm label text shows that
							// label text; any other case shows the localized option name.
							if (positionResult.getReviewCycleResultOption().getValue() == 1 && positionResult.getRealm().getLabelText() != null
									&& positionResult.getRealm().getLabelText().length() > 0)
								restxt = TapestryI18nHelper.getLocalizedString(positionResult.getRealm().getLabelText());
							else
								restxt = TapestryI18nHelper.getLocalizedString(positionResult.getReviewCycleResultOption().getName());

							String fieldsHeader = TapestryI18nHelper.getLocalizedString(fieldsNode.getName());
							String fieldsCellName = TapestryI18nHelper.getLocalizedString(fieldsCell.getName());
							String fieldsTrailer = null;

							// As-built header, e.g. node "Check" and version "A01" give "Check
							// [A01]".
							if (isAsBuiltReference)
								fieldsHeader = fieldsHeader + " [" + fieldsDocumentVersion.getName() + "]";
							// Previous-version header puts the translated "vgl" token, the cell
							// name and the node header in front, and marks the field as coming
							// from a previous version.
							if (isTextFieldOfPreviousReleasedVersion) {
								fieldsHeader = i18n.tr("vgl") + ". " + fieldsCellName + " - " + fieldsHeader;
								field.setFromPriviousVersion(true);
							}

							// The trailer is always null here; i and n place this signature within
							// the field using the flags chosen above.
							this.renderSignatureTextFieldInternal(field, positionResult.getResultDate(), restxt, reviewer, positionResult.getDigest(), fieldsHeader, fieldsTrailer, i, n, outputReduced, outputTiny);
						} else {
							// Unsigned positions still take their slot, showing only the node name
							// with "c.des" as author and the upload date.
							RichTextItemContainer root = new RichTextItemContainer();
							String nodeName = TapestryI18nHelper.getLocalizedString(fieldsNode.getName());
							root.addItem(new ParagraphRichTextItem(new CDataRichTextItem(nodeName + "\r")));
							super.renderFDFObject(field, nodeName, "c.des", fieldsDocumentVersion.getUploaded(), root, i, n);
						}
						// Incremented for signed and unsigned positions alike, so each accepted
						// position keeps its own slot.
						i++;
					}
		}
	}

	/**
	 * Fills the field's template with values of this version, its document, project, subproject
	 * and released object, then draws it as plain text or as an upload signature block.
	 */
	@Override
	public void visit(DocumentVersionTextField field) throws IOException {
		// A field bound to a review cycle is drawn only when the version's current cell belongs to
		// that same cycle.
		if ((field.getReviewCycle() != null) && (!this.documentVersion.getActualReviewCycleNode().getReviewCycleCell().getReviewCycle().getId().equals(field.getReviewCycle().getId()))) {
			return;  // do nothing
		}
		// The zone offset is part of ${uploaded}; the upload signature date below has none.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Locale locale = DocumentVersionHelper.getProjectLocaleFromDocumentVersion(documentVersion);
		I18n i18n = I18nFactory.getI18n(locale);

		String cdata;

		Project project = this.documentVersion.getDocument().getDocumentList().getSubProject().getProject();
		SubProject subProject = this.documentVersion.getDocument().getDocumentList().getSubProject();
		String documentName = "";

		ReleasedDocument relDocument = null;
		// prefer the document name from the active released document list
		ReleasedDocumentList lastRelDocumentList = subProject.getActiveDocumentList();
		// Without an active released document list, or without the document in it, the document's
		// own name is used.
		if (lastRelDocumentList != null) {
			relDocument = documentDAO.getReleased(this.documentVersion.getDocument().getId(), lastRelDocumentList.getId());
		}

		if (relDocument != null) {
			documentName = relDocument.getName();
		} else {
			documentName = this.documentVersion.getDocument().getName();
		}

		Collection<DocumentNumberPart> parts = project.getDocumentNumberPartGroup().getPartsSortedByPosition();
		String seperator = "";
		// Keeps the separator of the last number part whose rule contains "document.part"; with no
		// such part it stays empty.
		for (DocumentNumberPart part : parts) {
			if (part.getRule().contains("document.part")) {
				seperator = part.getSeperator();
			}
		}

		// Version part A counts only when non-null and non-empty, which decides whether it and the
		// separator are appended.
		boolean hasVersionPartA = false;
		if (this.documentVersion.getVersionPartA() != null && this.documentVersion.getVersionPartA().length() > 0)
			hasVersionPartA = true;

		// String.replace swaps every occurrence, so each placeholder may appear several times in
		// the template.
		cdata = field.getContent();
		cdata = cdata.replace("${name}", this.documentVersion.getName());
		cdata = cdata.replace("${nameWithoutVersion}", documentName);
		// E.g. name "X-100", separator "-" and part A "B" give "X-100-B"; with no part A it is
		// just "X-100".
		cdata = cdata.replace("${nameWithoutVersionPartB}", documentName + (hasVersionPartA ? seperator + this.documentVersion.getVersionPartA() : ""));
		cdata = cdata.replace("${version_status}", DocumentTranslator.getTextFieldStatusStamp(i18n, this.documentVersion.getStatus()));
		cdata = cdata.replace("${version_parta}", hasVersionPartA ? this.documentVersion.getVersionPartA() : "");
		cdata = cdata.replace("${version_partb}", this.documentVersion.getVersionPartB());

		// Same planner lookup as for signatures, but always on the subproject's active object
		// list.
		ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(this.documentVersion.getDocument().getDocumentList().getSubProject().getActiveObjectList().getId(), this.documentVersion.getDocument()
		        .getObjectPlanner().getId());
		ReleasedCDESObject objectRel = null;
		if (rop != null) {
			objectRel = (ReleasedCDESObject) rop.getObject();
		}
		// Object placeholders become empty when no released planner or object is found.
		if (cdata.contains("${object_code}")) {
			cdata = cdata.replace("${object_code}", objectRel != null ? objectRel.getCode() : "");
		}
		if (cdata.contains("${object_name}")) {
			cdata = cdata.replace("${object_name}", objectRel != null ? objectRel.getName() : "");
		}

		cdata = cdata.replace("${alt_name}", (this.documentVersion.getAlternativeName() != null) ? this.documentVersion.getAlternativeName() : "");
		cdata = cdata.replace("${comment}", (this.documentVersion.getComment() != null) ? this.documentVersion.getComment() : "");
		cdata = cdata.replace("${uploaded}", df.format(this.documentVersion.getUploaded()));
		if (this.appUrl != null) cdata = cdata.replace("${tracker_url}", this.appUrl);

		// Uses the version's own as-built reference, else the last version of the document's
		// as-built reference, else an empty string.
		if (cdata.contains("${as_built_name}")) {
			if (this.documentVersion.getAsBuiltReference() != null) {
				cdata = cdata.replace("${as_built_name}", this.documentVersion.getAsBuiltReference().getName());
			} else {
				DocumentImpl asBuiltDoc = ((DocumentImpl) this.documentVersion.getDocument()).getAsBuiltReference();
				DocumentVersion lastVersion = asBuiltDoc != null ? asBuiltDoc.getLastDocumentVersion() : null;
				cdata = cdata.replace("${as_built_name}", lastVersion != null ? lastVersion.getName() : "");
			}
		}

		// Project and subproject placeholders are only replaced when the text contains "project"
		// or "subProject", which every such placeholder does.
		if (cdata.contains("project") || cdata.contains("subProject")) {
			cdata = cdata.replace("${project_code}", project.getCode());
			cdata = cdata.replace("${project_name}", project.getName());

			cdata = cdata.replace("${principal_project}", (project.getPrincipalProject() != null) ? project.getPrincipalProject() : "");
			cdata = cdata.replace("${project_stretch}", (project.getStretchName() != null) ? project.getStretchName() : "");
			cdata = cdata.replace("${project_route}", (project.getRouteName() != null) ? project.getRouteName() : "");
			cdata = cdata.replace("${project_kms}", (project.getKms() != null) ? project.getKms() : "");
			cdata = cdata.replace("${subProject_code}", subProject.getCode());
			cdata = cdata.replace("${subProject_name}", subProject.getName());
		}

		// Object type renders as code, a space and name, e.g. "BR Bridge".
		cdata = cdata.replace("${object_type}", (objectRel != null && objectRel.getObjectType() != null) ? objectRel.getObjectType().getCode() + ' ' + objectRel.getObjectType().getName() : "");
		cdata = cdata.replace("${object_kms}", (objectRel != null && objectRel.getKms() != null) ? objectRel.getKms() : "");

		cdata = cdata.replace("${document_title}", TapestryI18nHelper.getLocalizedString(this.documentVersion.getDocument().getContent()));
		cdata = cdata.replace("${scale}", this.documentVersion.getDocument().getScale());

		// Position of the upload signature token, taken after all other substitutions, so it
		// refers to the final text.
		int idx = cdata.indexOf("${upload_sig}");

		// A template that ends up empty draws nothing.
		if (cdata.length() <= 0) {
			return;
		}
		// Without the token the whole text is drawn as one paragraph in a single slot.
		if (idx < 0) {
			CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
			super.renderFDFObject(field, this.documentVersion.getName(), "c.des", this.documentVersion.getUploaded(), new ParagraphRichTextItem(name_item), 0, 1);
		} else {
			String header = null;
			// Text before the token becomes the bold header; a token at the very start gets the
			// localized "Planung" header instead.
			if (idx > 0) {
				header = cdata.substring(0, idx);
			} else {
				header = TapestryI18nHelper.getI18n("Planung");
			}
			String trailer = null;
			// The token "${upload_sig}" has 13 characters, so in "A${upload_sig}B" the token
			// starts at 1 and the trailer is "B" from 14; nothing after it means no trailer.
			if (idx + 13 < cdata.length()) {
				trailer = cdata.substring(idx + 13, cdata.length());
			}

			OrganisationPerson contractorPlanner = null;
			if (((DocumentImpl) this.documentVersion.getDocument()).getAsBuiltReference() != null) {
				List<ObjectPlannerPosition> positions = new ArrayList<ObjectPlannerPosition>(this.documentVersion.getDocument().getObjectPlanner().getPositions().values());
				for (ObjectPlannerPosition position : positions) {
					if (position.getProjectParticipation().getRole().getProjectFlag() == 4) {
						contractorPlanner = position.getProjectParticipation().getMainParticipant().getOrganisationPerson();
						break;
					}
				}
			}
			// An entry result for this version is preferred as the upload signature source.
			ReviewCycleEntryResult er = reviewCycleEntryResultDAO.getByDocumentVersion(documentVersion.getId());
			if (er != null) {
				OrganisationPerson op = er.getProjectParticipant().getOrganisationPerson();
				String reviewer = op.getPerson().getCommonName() + ", " + op.getOrganisation().getName();
				String contractorPlannerHeader = null;
				String contractorPlannerBody = null;
				renderUploadSignatureTextField(field, er.getSignature().getTime(), "upload", reviewer, er.getDigest(), header, trailer, contractorPlannerHeader, contractorPlannerBody, 0, 1);
			} else {
				// Without an entry result, the connection that produced this version supplies the
				// signature.
				ReviewCycleCellConnectionResult cr = reviewCycleCellConnectionResultDAO.getByDestinationDocumentVersion(documentVersion.getId());
				if (cr != null) {
					OrganisationPerson op = cr.getProjectParticipant().getOrganisationPerson();
					String reviewer = op.getPerson().getCommonName() + ", " + op.getOrganisation().getName();
					String contractorPlannerHeader = null;
					String contractorPlannerBody = null;
					renderUploadSignatureTextField(field, cr.getSignature().getTime(), "upload", reviewer, cr.getDigest(), header, trailer, contractorPlannerHeader, contractorPlannerBody, 0, 1);
				} else {
					// With no signature source at all, the text is drawn as plain text like the
					// token-free case.
					CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
					super.renderFDFObject(field, this.documentVersion.getName(), "c.des", this.documentVersion.getUploaded(), new ParagraphRichTextItem(name_item), 0, 1);
				}
			}
		}

	}

	/**
	 * Draws a value supplied by the caller instead of stored content; with no values at all it
	 * only logs and draws nothing.
	 */
	@Override
	public void visit(TemporaryCustomTextField textField) throws IOException {
		if ((this.customTextFieldValues == null) || (this.customTextFieldValues.isEmpty())) {
			logger.error("Tried to render TemporaryCustomTextField with name=[" + textField.getName() + "] but no values were given!");
			return;
		} else {
			String cdata = new String();
			// Only the first pair whose name equals the field name is used.
			for (Pair<String, String> customTextFieldValue : this.customTextFieldValues) {
				if (customTextFieldValue.getFirst().equals(textField.getName())) {
					cdata = customTextFieldValue.getSecond();
					break;
				}
			}
			// A missing value is logged, but an empty paragraph is still drawn.
			if (cdata.length() <= 0) {
				logger.error("No value was found for TemporaryCustomTextField with name=[" + textField.getName() + "]");
			}
			CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
			super.renderFDFObject(textField, this.documentVersion.getName(), "c.des", this.documentVersion.getUploaded(), new ParagraphRichTextItem(name_item), 0, 1);
		}
	}

	/**
	 * Draws the field's content verbatim, with no placeholder substitution, after the same
	 * review-cycle check as document version fields.
	 */
	@Override
	public void visit(FreeTextLabelTextField textField) throws IOException {
		if ((textField.getReviewCycle() != null) && (!this.documentVersion.getActualReviewCycleNode().getReviewCycleCell().getReviewCycle().getId().equals(textField.getReviewCycle().getId()))) {
			return;  // do nothing
		}
		String cdata = textField.getContent();
		// Empty content is logged and still drawn as an empty paragraph.
		if (cdata.length() <= 0) {
			logger.error("No value was found for TemporaryCustomTextField with name=[" + textField.getContent() + "]");
		}
		CDataRichTextItem name_item = new CDataRichTextItem(cdata + "\r");
		super.renderFDFObject(textField, this.documentVersion.getName(), "c.des", this.documentVersion.getUploaded(), new ParagraphRichTextItem(name_item), 0, 1);
	}

	/**
	 * Builds the rich-text block of an upload signature and draws it in slot i of n; the callers
	 * in this class pass null for both signed-by lines, so those paragraphs are skipped for them.
	 */
	private void renderUploadSignatureTextField(TextField field, Date date, String subject, String reviewer, String digest, String header, String trailer,
	        String signedByHeader, String signedByBody, int i, int n) throws IOException {

		// No zone offset here, unlike the ${uploaded} format.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		RichTextItemContainer root = new RichTextItemContainer();
		if (header != null) {
			root.addItem(new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem(header + "\r"))));
		}
		root.addItem(new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem(subject + "\r"))));
		root.addItem(new ParagraphRichTextItem(new CDataRichTextItem(reviewer + "\r")));
		root.addItem(new ParagraphRichTextItem(new CDataRichTextItem(df.format(date) + "\r")));
		if (signedByHeader != null) {
			root.addItem(new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem(signedByHeader + "\r"))));
		}
		if (signedByBody != null) {
			root.addItem(new ParagraphRichTextItem(new CDataRichTextItem(signedByBody + "\r")));
		}
		// Paragraph order is header (bold), subject (bold), reviewer, date, the optional signed-by
		// lines, then the sigId with its digest, then the optional trailer.
		root.addItem(new ParagraphRichTextItem(new BoldRichTextItem(new CDataRichTextItem("sigId: ")), new CDataRichTextItem(digest + "\r")));
		if (trailer != null) {
			root.addItem(new ParagraphRichTextItem(new CDataRichTextItem(trailer + "\r")));
		}

		// The subject and reviewer are passed as the FDF object's subject and author, with the
		// signature date as its date.
		this.renderFDFObject(field, subject, reviewer, date, root, i, n);
	}

}
