package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.AttachedReviewCyclePositionImpl;
import at.cdes.bo.data.cycle.ReviewCycleEntryResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionRelease;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.ReviewCyclePositionResultDateComparator;
import at.cdes.bo.data.cycle.ReviewCycleStatementResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstance;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.review.ReviewCyclePositionEntry;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.DateHelper;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.clazzes.util.lang.Pair;

/**
 * Builds the flat list of review-cycle rows shown for one document in the active sub-project.
 * These cover uploads, statements, review results and open reviews.
 */
public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentDAO documentDAO;

	private ObjectPlannerDAO objectPlannerDAO;

	private ReviewCyclePositionDAO reviewCyclePositionDAO;

	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;

	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;

	private ReviewCycleCellInstanceDAO reviewCycleCellInstanceDAO;

	private TaskOperations taskOperations;

	private ObjectOperations objectOperations;

	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;

	private SubProjectDAO subProjectDAO;

	private HolidayCalculatorFactory holidayCalculatorFactory;

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List getReviewCyclePositionEntries(Integer documentImplId,
			Integer activeSubProjectId, Locale locale) {
		// Used only to get the holiday calculator for the project.
		SubProject activeSubProject = subProjectDAO.get(activeSubProjectId);
		List positionEntries = new ArrayList();

		DocumentImpl document = getDocument(documentImplId);
		Collection<DocumentVersion> docVersions = document.getAllDocumentVersions();

		// The active object list and its sub-project are dereferenced without a check, so both
		// must exist for the given sub-project.
		ReleasedObjectList olistRelease = objectOperations.getActiveObjectList(activeSubProjectId);

		Project project = olistRelease.getSubProject().getProject();

		ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(document.getObjectPlanner().getId(),
				activeSubProjectId);
		boolean isObjectPlannerDeleted = false;
		// If the planner is missing from the active list, the last released planner of the
		// invalidated one is taken. Only a successful fallback marks the planner as deleted, which
		// sets status 3 and adds " (gelöscht!)".
		if (releasedPlanner == null) {
			// ObjectPlanner has been deleted!
			releasedPlanner = objectPlannerDAO.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(
					document.getObjectPlanner().getId(), olistRelease.getObjectList().getId());
			if (releasedPlanner != null) {
				isObjectPlannerDeleted = true;
			}
		}

		ReleasedDocument releasedDocument = null;
		// The released document is looked up only when the sub-project has an active document
		// list. Otherwise the document's own dates, content and names are used on every row.
		if (olistRelease.getSubProject().getActiveDocumentList() != null) {
			releasedDocument = documentDAO
					.getReleased(document.getId(), olistRelease.getSubProject().getActiveDocumentList().getId());

		}
		// The plan-deliver dates are computed once and shared by all rows.
		Date planDeliverCatalogueStartDate = releasedDocument != null ? releasedDocument.getStartDate() : document
				.getStartDate();
		Date planDeliverCatalogueEndDate = releasedDocument != null ? releasedDocument.getEndDate() : document
				.getEndDate();

		// Declared outside the loop, but both branches below overwrite it before use, so every row
		// of a version carries that version's own planner name.
		String planerNameString = "";

		// A null or empty version collection leads to the single not-uploaded row.
		if (docVersions != null && docVersions.size() > 0) {
			for (DocumentVersion docVersion : docVersions) {
				// nodeRes is the result at the version's current node. It decides only the release
				// date and the effective end of synthetic rows.
				ReviewCycleNodeResult nodeRes = getReviewCycleNodeResult(docVersion.getActualReviewCycleNode(),
						docVersion);
				Date releaseDate = null;
				if (nodeRes != null) {
					// The release date is looked up only when the version status is not 1. The
					// latest position result supplies its result date when its option maps to
					// document version status 2. With no position result and version status 2, the
					// arrival date at the current node is used instead. In every other case the
					// date stays null on all rows of this version.
					if (docVersion.getStatus() != 1) {
						ReviewCyclePositionResult latestPositionResult = getLatestPositionResultOfDocumentVersion(docVersion
								.getId());
						if (latestPositionResult == null
								&& docVersion.getStatus() == 2) {
							releaseDate = nodeRes.getDocumentArrivalDate();
						} else if (latestPositionResult != null
								&& latestPositionResult.getReviewCycleResultOption() != null
								&& Integer.valueOf(2).equals(
										latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus())) {
							releaseDate = latestPositionResult.getResultDate();
						}
					}
				}
				// Precedence: a deleted planner gives status 3 even for invalidated versions, then
				// invalidated-all gives 1, then invalidated gives 2. Every row of this version
				// carries the same value.
				int status;
				if (isObjectPlannerDeleted) {
					status = 3;
				} else if (docVersion.isInvalidatedAll()) {
					status = 1;
				} else if (docVersion.isInvalidated()) {
					status = 2;
				} else {
					status = 0;
				}

				// With a cell connection result the version gets an "Upload" row. Otherwise the
				// entry result is used and dereferenced directly, so every version must have one
				// or the other.
				ReviewCycleCellConnectionResult cellConnectionResult = getReviewCycleCellConnectionResultByDocumentVersion(
						docVersion.getId());

				if (cellConnectionResult != null) {

					// Format: organisation, the main participant's common name in parentheses, and
					// " i.V. " plus the acting person's name when the participant is not the main
					// participant. Example: "Org A (Main Person) i.V. Deputy Person".
					planerNameString = cellConnectionResult.getProjectParticipant().getOrganisationPerson()
							.getOrganisation().getName()
							+ " ("
							+ cellConnectionResult.getProjectParticipant().getParticipation().getMainParticipant()
									.getOrganisationPerson().getPerson().getCommonName()
							+ ")"
							+ (cellConnectionResult.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
									+ cellConnectionResult.getProjectParticipant().getOrganisationPerson().getPerson()
											.getCommonName());

					// Create an Upload entry for this DocumentVersion
					ReviewCyclePositionEntry versionEntry = new ReviewCyclePositionEntry();
					versionEntry.setType("Upload");
					versionEntry.setStatus(status);
					versionEntry.setCellName(cellConnectionResult.getDestinationReviewCycleCellResult()
							.getReviewCycleCell().getName());
					versionEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document
							.getContent());
					versionEntry.setDocumentNumber(docVersion.getName());
					versionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName()
							: document.getName());
					versionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
							+ releasedPlanner.getObject().getName());

					// Only rows of the last version get a translated document status.
					if (docVersion.isLastDocumentVersion()) {
						versionEntry.setDocumentStatus(DocumentTranslator.getStatusName(I18nFactory.getI18n(locale),
								docVersion.getStatus()));
					}
					versionEntry.setPlannerName(planerNameString);
					versionEntry.setReviewerName(planerNameString);
					versionEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
							+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
					versionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
					versionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
					versionEntry.setReviewPositionResultComment(cellConnectionResult.getComment());
					versionEntry.setUploadDate(docVersion.getUploaded());
					versionEntry.setSignatureDate(cellConnectionResult.getResultDate());
					versionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
					versionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
					versionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(cellConnectionResult
							.getSourceDocumentVersion().getActualReviewCycleNode().getName()));
					versionEntry.setReleaseDate(releaseDate);

					// Generate data needed to calculate effective/planned dates and durations
					ReviewCycleNodeInstance lastNodeInstance = cellConnectionResult.getSourceDocumentVersion()
							.getActualReviewCycleNodeInstance();
					// The released node instance's duration is preferred, and the node instance's
					// own duration is used only when no released one exists.
					ReviewCycleNodeInstanceRelease lastNodeInstanceReleased = reviewCycleNodeInstanceDAO.getReleased(
							releasedPlanner.getReviewCycleInstance().getId(), lastNodeInstance.getReviewCycleNode()
									.getId());
					ReviewCycleNodeResult lastNodeResult = reviewCycleNodeResultDAO.get(
							lastNodeInstance.getReviewCycleNode(), cellConnectionResult.getSourceDocumentVersion());

					// Without an arrival date at the last node, the effective and planned fields
					// and durations stay null, and the statement rows copy those nulls.
					if (lastNodeResult != null && lastNodeResult.getDocumentArrivalDate() != null) {
						Date effectiveStartDate = lastNodeResult.getDocumentArrivalDate();
						versionEntry.setEffectiveStartDate(effectiveStartDate);
						versionEntry.setEffectiveEndDate(cellConnectionResult.getResultDate());

						// Working days come from the holiday calendar of the project.
						HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
								.getProject());
						Calendar start = Calendar.getInstance();
						start.setTime(effectiveStartDate);
						Calendar end = Calendar.getInstance();
						end.setTime(cellConnectionResult.getResultDate());
						int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setEffectiveDuration(effectiveDuration);

						versionEntry.setPlannedStartDate(effectiveStartDate);
						// The planned end is the arrival date plus the node duration, added as
						// working days of the project's calendar.
						Calendar plannedEndDate = holidayCalculator.addWorkingDays(
								DateHelper.getCalendar(effectiveStartDate),
								lastNodeInstanceReleased != null ? lastNodeInstanceReleased.getDuration()
										: lastNodeInstance.getDuration());
						versionEntry.setPlannedEndDate(plannedEndDate.getTime());

						// The planned duration is measured again between the stored planned dates.
						// It is the calculator's count between them, not the raw duration value.
						start = Calendar.getInstance();
						start.setTime(versionEntry.getPlannedStartDate());
						end = Calendar.getInstance();
						end.setTime(versionEntry.getPlannedEndDate());
						int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setPlannedDuration(plannedDuration);
					}

					positionEntries.add(versionEntry);

					// Statement rows copy the dates from versionEntry, so they must be built after
					// versionEntry is complete. They appear in the iteration order of the
					// statements map.
					if (cellConnectionResult.getStatements() != null && !cellConnectionResult.getStatements().isEmpty()) {

						Iterator<ReviewCycleStatementResult> it = cellConnectionResult.getStatements().values()
								.iterator();

						while (it.hasNext()) {
							ReviewCycleStatementResult res = it.next();

							ReviewCyclePositionEntry statementEntry = new ReviewCyclePositionEntry();
							statementEntry.setType("Stellungnahme");
							statementEntry.setStatus(status);
							statementEntry.setReviewPositionResultComment(res.getComment());
							statementEntry.setRealmName(res.getRealm().getName());
							statementEntry.setReviewPositionResultText(res.getReviewCycleResultOption().getName());

							statementEntry.setCellName(cellConnectionResult.getDestinationReviewCycleCellResult()
									.getReviewCycleCell().getName());
							statementEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							statementEntry.setDocumentNumber(docVersion.getName());
							statementEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							statementEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								statementEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							statementEntry.setPlannerName(planerNameString);
							statementEntry.setReviewerName(planerNameString);
							statementEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							statementEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							statementEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							statementEntry.setUploadDate(docVersion.getUploaded());
							statementEntry.setSignatureDate(cellConnectionResult.getResultDate());
							statementEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							statementEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
							statementEntry.setEffectiveEndDate(versionEntry.getEffectiveEndDate());
							statementEntry.setEffectiveStartDate(versionEntry.getEffectiveStartDate());
							statementEntry.setPlannedEndDate(versionEntry.getPlannedEndDate());
							statementEntry.setPlannedStartDate(versionEntry.getPlannedStartDate());
							statementEntry.setNodeName(TapestryI18nHelper.getLocalizedString(cellConnectionResult
									.getSourceDocumentVersion().getActualReviewCycleNode().getName()));
							statementEntry.setReleaseDate(releaseDate);

							positionEntries.add(statementEntry);
						}
					}

				} else {
					ReviewCycleEntryResult entryResult = getReviewCycleEntryResultByDocumentVersion(docVersion.getId());
					planerNameString = entryResult.getProjectParticipant().getOrganisationPerson().getOrganisation()
							.getName()
							+ " ("
							+ entryResult.getProjectParticipant().getParticipation().getMainParticipant()
									.getOrganisationPerson().getPerson().getCommonName()
							+ ")"
							+ (entryResult.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
									+ entryResult.getProjectParticipant().getOrganisationPerson().getPerson()
											.getCommonName());

					// Create an InitialUpload entry for this DocumentVersion
					ReviewCyclePositionEntry versionEntry = new ReviewCyclePositionEntry();
					versionEntry.setType("Initialupload");
					versionEntry.setStatus(status);
					versionEntry.setCellName(entryResult.getDocumentVersion().getActualReviewCycleNode()
							.getReviewCycleCell().getName());
					versionEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document
							.getContent());
					versionEntry.setDocumentNumber(docVersion.getName());
					versionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName()
							: document.getName());
					versionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
							+ releasedPlanner.getObject().getName());
					if (docVersion.isLastDocumentVersion()) {
						versionEntry.setDocumentStatus(DocumentTranslator.getStatusName(I18nFactory.getI18n(locale),
								docVersion.getStatus()));
					}
					versionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(entryResult.getDocumentVersion()
							.getActualReviewCycleNode().getName()));
					versionEntry.setPlannerName(planerNameString);
					versionEntry.setReviewerName(planerNameString);
					versionEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
							+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
					versionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
					versionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
					versionEntry.setReviewPositionResultComment(entryResult.getComment());
					versionEntry.setUploadDate(docVersion.getUploaded());

					versionEntry.setSignatureDate(entryResult.getResultDate());
					versionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
					versionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

					// For an initial upload the effective start is the entry result date. The
					// effective end and the planned end are never set, so the statement rows below
					// copy nulls for them.
					versionEntry.setEffectiveStartDate(entryResult.getResultDate());
					// The effective duration runs from the plan-deliver start to the entry result
					// date. Planned start is set only in this case.
					if (versionEntry.getPlanDeliverCatalogueStartDate() != null) {
						HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
								.getProject());
						Calendar start = Calendar.getInstance();
						start.setTime(versionEntry.getPlanDeliverCatalogueStartDate());

						Calendar end = Calendar.getInstance();
						end.setTime(versionEntry.getEffectiveStartDate());

						versionEntry.setPlannedStartDate(versionEntry.getPlanDeliverCatalogueStartDate());
						int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
						versionEntry.setEffectiveDuration(effectiveDuration);
					}

					versionEntry.setReleaseDate(releaseDate);

					positionEntries.add(versionEntry);

					if (entryResult.getStatements() != null && !entryResult.getStatements().isEmpty()) {

						Iterator<ReviewCycleStatementResult> it = entryResult.getStatements().values().iterator();

						while (it.hasNext()) {
							ReviewCycleStatementResult res = it.next();

							ReviewCyclePositionEntry statementEntry = new ReviewCyclePositionEntry();
							statementEntry.setType("Stellungnahme");
							statementEntry.setStatus(status);
							statementEntry.setReviewPositionResultComment(res.getComment());
							statementEntry.setRealmName(res.getRealm().getName());
							statementEntry.setReviewPositionResultText(res.getReviewCycleResultOption().getName());

							statementEntry.setCellName(docVersion.getActualReviewCycleNode().getReviewCycleCell()
									.getName());
							statementEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							statementEntry.setDocumentNumber(docVersion.getName());
							statementEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							statementEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								statementEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							statementEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							statementEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							statementEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							statementEntry.setUploadDate(docVersion.getUploaded());
							statementEntry.setSignatureDate(entryResult.getResultDate());
							statementEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							statementEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
							statementEntry.setEffectiveEndDate(versionEntry.getEffectiveEndDate());
							statementEntry.setEffectiveStartDate(versionEntry.getEffectiveStartDate());
							statementEntry.setPlannedEndDate(versionEntry.getPlannedEndDate());
							statementEntry.setPlannedStartDate(versionEntry.getPlannedStartDate());
							statementEntry.setReleaseDate(releaseDate);

							positionEntries.add(statementEntry);
						}
					}
				}

				// Go on and collect all ReviewPositionEntries for this DocumentVersion
				ReviewCycleCellInstance cellInstance = docVersion.getActualReviewCycleNodeInstance()
						.getReviewCycleCellInstance();
				ReviewCycleCellInstanceRelease cellInstanceRel = reviewCycleCellInstanceDAO.getReleasedCell(
						olistRelease, cellInstance.getReviewCycleInstance(), cellInstance.getReviewCycleCell());

				List<ReviewCycleNodeInstanceRelease> nodeInstancesRel = cellInstanceRel
						.getReviewCycleNodeInstancesSortedByPosition();
				// Nodes are visited in position order, so the rows of one version follow the
				// cell's node sequence.
				for (ReviewCycleNodeInstanceRelease nodeInstRel : nodeInstancesRel) {
					// A node without a result for this version adds no row at all.
					ReviewCycleNodeResult reviewCycleNodeResult = getReviewCycleNodeResult(
							nodeInstRel.getReviewCycleNode(), docVersion);
					Date effectiveStartDate = null;
					if (reviewCycleNodeResult != null) {
						Pair<Calendar, Calendar> targetDates = reviewCycleInterpretationHelper
								.getTargetDatesForNodeResult(reviewCycleNodeResult,
										nodeInstRel, project);
						// Add a ReviewPositionEntry for every ReviewPositionResult
						effectiveStartDate = reviewCycleNodeResult.getDocumentArrivalDate();

						// If there are no positions released for this node it must be a node
						// without any roles that was skipped or it must be a free node
						if (docVersion.isLastDocumentVersion() && (nodeInstRel.getReviewCyclePositions() == null || nodeInstRel
								.getReviewCyclePositions().isEmpty())
								&&
								(
										(reviewCycleNodeResult.getReviewCycleResultOption() != null && reviewCycleNodeResult
												.getReviewCycleResultOption().getValue() != -8)
										||
										(reviewCycleNodeResult.getReviewCycleResultOption() == null &&
												reviewCycleNodeResult.getReviewCycleNode().getId()
														.equals(docVersion.getActualReviewCycleNode().getId())
												&& docVersion.isInAction() && !docVersion.isDeleted())
										||
										reviewCycleNodeResult.getReviewCycleNode().isFree()
								)
								) {

							ReviewCyclePositionEntry emptyPosEntry = new ReviewCyclePositionEntry();
							emptyPosEntry.setType("Upload");
							emptyPosEntry.setStatus(status);
							emptyPosEntry.setCellName(cellInstance.getReviewCycleCell().getName());
							emptyPosEntry.setDocumentContent(releasedDocument != null ? releasedDocument.getContent()
									: document.getContent());
							emptyPosEntry.setDocumentNumber(docVersion.getName());
							emptyPosEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
									.getName() : document.getName());
							emptyPosEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
									+ releasedPlanner.getObject().getName());

							if (docVersion.isLastDocumentVersion()) {
								emptyPosEntry.setDocumentStatus(DocumentTranslator.getStatusName(
										I18nFactory.getI18n(locale), docVersion.getStatus()));
							}
							emptyPosEntry.setNodeName(TapestryI18nHelper.getLocalizedString(nodeInstRel
									.getReviewCycleNode().getName()));
							emptyPosEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
									+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
							emptyPosEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
							emptyPosEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
							emptyPosEntry.setPlannerName(planerNameString);
							emptyPosEntry.setUploadDate(docVersion.getUploaded());
							emptyPosEntry.setEffectiveEndDate(nodeRes.getDocumentDepartureDate());
							emptyPosEntry.setEffectiveStartDate(effectiveStartDate);
							emptyPosEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates.getFirst()
									.getTime() : null);
							emptyPosEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates.getSecond()
									.getTime() : null);

							HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject
									.getProject());
							Calendar start = Calendar.getInstance();
							start.setTime(emptyPosEntry.getEffectiveStartDate());

							// The end is left at the current time, so the effective duration
							// counts the working days the node has been open until now.
							Calendar end = Calendar.getInstance();

							int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
							emptyPosEntry.setEffectiveDuration(effectiveDuration);

							start = Calendar.getInstance();
							// Both target dates must be present here, because Calendar.setTime
							// does not accept null.
							start.setTime(emptyPosEntry.getPlannedStartDate());

							end = Calendar.getInstance();
							end.setTime(emptyPosEntry.getPlannedEndDate());

							int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
							emptyPosEntry.setPlannedDuration(plannedDuration);
							emptyPosEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
							emptyPosEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

							positionEntries.add(emptyPosEntry);
						} else {
							// This is a normal node that has at least one position
							List<ReviewCyclePositionResult> positionResults = null;
							if (reviewCycleNodeResult.getReviewCycleNodePositionResults() != null) {
								// The map values are copied into a list so they can be sorted.
								positionResults = new ArrayList<ReviewCyclePositionResult>(reviewCycleNodeResult
										.getReviewCycleNodePositionResults().values());

								// Result rows appear in the order given by
								// ReviewCyclePositionResultDateComparator.
								Collections.sort(positionResults, new ReviewCyclePositionResultDateComparator());
								for (ReviewCyclePositionResult result : positionResults) {
									// Only results carrying both a result option and a signature
									// become "Prüfung" rows.
									if (result.getReviewCycleResultOption() != null
											&& result.getSignature() != null) {
										ReviewCyclePositionEntry positionResultEntry = new ReviewCyclePositionEntry();
										positionResultEntry.setType("Prüfung");
										positionResultEntry.setStatus(status);
										positionResultEntry.setCellName(cellInstance.getReviewCycleCell().getName());
										positionResultEntry.setDocumentContent(releasedDocument != null ? releasedDocument
												.getContent() : document.getContent());
										positionResultEntry.setDocumentNumber(docVersion.getName());
										positionResultEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
												.getName() : document.getName());
										positionResultEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
												+ releasedPlanner.getObject().getName());
										if (docVersion.isLastDocumentVersion()) {
											positionResultEntry.setDocumentStatus(DocumentTranslator.getStatusName(
													I18nFactory.getI18n(locale), docVersion.getStatus()));
										}
										positionResultEntry.setNodeName(TapestryI18nHelper.getLocalizedString(result
												.getReviewCycleNode().getName()));
										positionResultEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
												+ releasedPlanner.getArea()
												+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
										positionResultEntry.setReviewCycleInstanceText(releasedPlanner
												.getReviewCycleInstance().getName());
										positionResultEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
										positionResultEntry.setPlannerName(planerNameString);
										positionResultEntry.setReviewerName(result.getProjectParticipant()
												.getOrganisationPerson().getOrganisation().getName()
												+ " ("
												+ result.getProjectParticipant().getParticipation()
														.getMainParticipant().getOrganisationPerson().getPerson()
														.getCommonName() + ")"
												+ (result.getProjectParticipant().isMainParticipant() ? "" : " i.V. "
														+ result.getProjectParticipant().getOrganisationPerson()
																.getPerson().getCommonName())
												+ (taskOperations.isAttachedReviewPositionResult(result.getId()) ? " [optionale Prüfung]"
														: ""));
										positionResultEntry.setRealmName(result.getRealm() != null ? result.getRealm()
												.getName() : null);
										positionResultEntry.setSignatureDate(result.getResultDate());
										positionResultEntry.setReviewPositionResultComment(result.getComment());
										positionResultEntry.setReviewPositionResultText(result
												.getReviewCycleResultOption().getName());
										positionResultEntry.setUploadDate(docVersion.getUploaded());
										positionResultEntry.setEffectiveEndDate(result.getResultDate());
										positionResultEntry.setEffectiveStartDate(effectiveStartDate);

										HolidayCalculator holidayCalculator = holidayCalculatorFactory
												.getInstance(activeSubProject.getProject());
										Calendar start = Calendar.getInstance();
										// effectiveStartDate is the node's arrival date, and it
										// must be set for this result row.
										start.setTime(effectiveStartDate);
										Calendar end = Calendar.getInstance();
										end.setTime(result.getResultDate());
										int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
										positionResultEntry.setEffectiveDuration(effectiveDuration);
										positionResultEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates
												.getFirst().getTime() : null);
										positionResultEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates
										.getSecond().getTime() : null);

										start = Calendar.getInstance();
										start.setTime(positionResultEntry.getPlannedStartDate());
										end = Calendar.getInstance();
										end.setTime(positionResultEntry.getPlannedEndDate());
										int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
										positionResultEntry.setPlannedDuration(plannedDuration);
										positionResultEntry
												.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
										positionResultEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);

										positionResultEntry.setReleaseDate(releaseDate);

										positionEntries.add(positionResultEntry);
									}
								}
							}

							// Add a ReviewPositionEntry for every OpenReviewPosition
							if (docVersion.getActualReviewCycleNode().getId()
									.equals(nodeInstRel.getReviewCycleNode().getId())
									&& !isNodeFinished(nodeInstRel, reviewCycleNodeResult, docVersion)
									&& !docVersion.isReleased()
									&& docVersion.getStatus() != 3
									&& !docVersion.isInvalidatedOrDeleted()
									&& docVersion.getId().equals(document.getLastDocumentVersion().getId())) {
								// The released positions are copied into a fresh list, so the
								// removals below change only this local list and never the node
								// instance's own map.
								ArrayList<ReviewCyclePositionRelease> releasedPositions = new ArrayList<ReviewCyclePositionRelease>(
										nodeInstRel.getReviewCyclePositions().values());

								// Attached positions for this node instance and version are added,
								// so optional reviewers are listed as open alongside the released
								// positions.
								releasedPositions.addAll(reviewCyclePositionDAO.getAllAttachedByNodeInstance(
										nodeInstRel.getReviewCycleNodeInstance().getId(), docVersion.getId()));

								// Each signed result consumes at most one open position with the
								// same realm and participation id, so two signatures remove two
								// matching positions. Unsigned results consume nothing and their
								// positions stay open. The break right after remove is what keeps
								// the for-each from touching its iterator again, which would throw
								// ConcurrentModificationException.
								if (positionResults != null) {
									for (ReviewCyclePositionResult posRes : positionResults) {
										if (posRes.getSignature() == null) {
											continue;
										}
										for (ReviewCyclePositionRelease position : releasedPositions) {
											if (posRes.getRealm().getId().equals(position.getRealm().getId())
													&& posRes
															.getProjectParticipant()
															.getParticipation()
															.getId()
															.equals(position.getProjectParticipation().getId())) {
												releasedPositions.remove(position);
												break;
											}
										}
									}
								}

								for (ReviewCyclePositionRelease position : releasedPositions) {
									ReviewCyclePositionEntry positionEntry = new ReviewCyclePositionEntry();
									positionEntry.setType("offene Prüfung");
									positionEntry.setStatus(status);
									positionEntry.setUploadDate(docVersion.getUploaded());
									positionEntry.setObjectPlannerText(releasedPlanner.getCode() + " "
											+ releasedPlanner.getArea() + (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
									positionEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance()
											.getName());
									positionEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
									positionEntry.setDocumentStatus(DocumentTranslator.getStatusName(
											I18nFactory.getI18n(locale), docVersion.getStatus()));
									positionEntry.setCellName(cellInstance.getReviewCycleCell().getName());
									positionEntry.setNodeName(TapestryI18nHelper.getLocalizedString(nodeInstRel
											.getReviewCycleNode().getName()));
									positionEntry.setDocumentNumber(docVersion.getName());
									positionEntry.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument
											.getName() : document.getName());
									positionEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
											+ releasedPlanner.getObject().getName());
									positionEntry.setReleaseDate(releaseDate);
									positionEntry.setDocumentContent(releasedDocument != null ? releasedDocument
											.getContent() : document.getContent());
									positionEntry.setEffectiveStartDate(effectiveStartDate);

									HolidayCalculator holidayCalculator = holidayCalculatorFactory
											.getInstance(activeSubProject.getProject());
									Calendar start = Calendar.getInstance();
									start.setTime(effectiveStartDate);
									Calendar end = Calendar.getInstance();
									// The end is the current time, as the position is still open.
									int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
									positionEntry.setEffectiveDuration(effectiveDuration);
									positionEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates
											.getFirst().getTime() : null);
									positionEntry.setPlannedEndDate(targetDates.getSecond() != null ? targetDates
											.getSecond().getTime() : null);

									start = Calendar.getInstance();
									start.setTime(positionEntry.getPlannedStartDate());

									end = Calendar.getInstance();
									end.setTime(positionEntry.getPlannedEndDate());

									int plannedDuration = holidayCalculator.getWorkingDaysBetween(start, end);
									positionEntry.setPlannedDuration(plannedDuration);
									positionEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
									positionEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
									// Set only when a revised version exists and the version
									// status is 1.
									positionEntry.setUnreleasedWithRevision(docVersion.getRevisedDocumentVersion() != null
											&& docVersion.getStatus() == 1);
									// Built from the main participant only, without the " i.V. "
									// part, plus a marker for attached positions.
									positionEntry.setReviewerName(position
											.getProjectParticipation()
											.getMainParticipant()
											.getOrganisationPerson()
											.getOrganisation()
											.getName()
											+ " ("
											+ position.getProjectParticipation().getMainParticipant()
													.getOrganisationPerson().getPerson().getCommonName()
											+ ")"
											+ (position instanceof AttachedReviewCyclePositionImpl ? " [optionale Prüfung]"
													: ""));
									positionEntry.setRealmName(position.getRealm().getName());

									positionEntry.setPlannerName(planerNameString);

									positionEntries.add(positionEntry);
								}
							}
						}
					}
				}
			}
		} else {
			// case no document version
			Pair<Calendar, Calendar> targetDates = reviewCycleInterpretationHelper.getTargetDatesDocumentUpload(
					releasedDocument != null ? releasedDocument : document, project);
			ReviewCyclePositionEntry documentEntry = new ReviewCyclePositionEntry();

			// Without versions the status is only ever 3 or 0.
			if (isObjectPlannerDeleted) {
				// Object planner has been deleted in the active object list
				documentEntry.setStatus(3);
			} else {
				documentEntry.setStatus(0);
			}
			documentEntry.setType("Nicht upgeloadet");
			documentEntry.setDocumentStatus(DocumentTranslator.getDocumentStatus(I18nFactory.getI18n(locale), document));
			documentEntry.setDocumentNumber(releasedDocument != null ? releasedDocument.getName() : document.getName());
			documentEntry
					.setUnversionedDocumentNumber(releasedDocument != null ? releasedDocument.getName() : document
							.getName());
			documentEntry.setObjectText(releasedPlanner.getObject().getCode() + " "
					+ releasedPlanner.getObject().getName());
			documentEntry
					.setDocumentContent(releasedDocument != null ? releasedDocument.getContent() : document.getContent());
			documentEntry.setPlanDeliverCatalogueStartDate(planDeliverCatalogueStartDate);
			documentEntry.setPlanDeliverCatalogueEndDate(planDeliverCatalogueEndDate);
			documentEntry.setObjectPlannerText(releasedPlanner.getCode() + " " + releasedPlanner.getArea()
					+ (isObjectPlannerDeleted ? " (gelöscht!)" : ""));
			documentEntry.setReviewCycleInstanceText(releasedPlanner.getReviewCycleInstance().getName());
			documentEntry.setDeletedObjectPlanner(isObjectPlannerDeleted);
			documentEntry.setPlannerName(planerNameString);
			documentEntry.setPlannedStartDate(targetDates.getFirst() != null ? targetDates.getFirst().getTime() : null);

			// The effective duration runs from the planned upload start to the current time, and
			// is computed only when that start is known.
			if (documentEntry.getPlannedStartDate() != null) {
				HolidayCalculator holidayCalculator = holidayCalculatorFactory.getInstance(activeSubProject.getProject());
				Calendar start = Calendar.getInstance();
				start.setTime(documentEntry.getPlannedStartDate());

				Calendar end = Calendar.getInstance();

				int effectiveDuration = holidayCalculator.getWorkingDaysBetween(start, end);
				documentEntry.setEffectiveDuration(effectiveDuration);
			}

			// This replaces the empty planner name set above with the planner's main participant,
			// without any " i.V. " part.
			documentEntry.setPlannerName(releasedPlanner.getPlanner().getMainParticipant().getOrganisationPerson()
					.getOrganisation().getName()
					+ " ("
					+ releasedPlanner.getPlanner().getMainParticipant().getOrganisationPerson().getPerson()
							.getCommonName() + ")");

			positionEntries.add(documentEntry);
		}
		return positionEntries;
	}
}
