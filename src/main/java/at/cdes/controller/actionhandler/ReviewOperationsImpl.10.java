package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.bo.data.review.ReviewCycleStatusTO;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.ResultList;
import at.cdes.util.TapestryI18nHelper;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.xnap.commons.i18n.I18n;

/**
 * Builds the review cycle status rows for the documents of a sub project: one row per document,
 * plus an extra row when a revised version is shown next to the last version.
 */
public class ReviewOperationsImpl implements ReviewOperations{
	private DocumentDAO documentDAO;
	private ProjectDAO projectDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private TaskOperations taskOperations;
	private ObjectOperations objectOperations;
	private ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	
	
	@Override
	public List getReviewCycleStatusTOs(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale locale) {

		// The interpreter is created on first use when none has been set.
		if (reviewCycleStatusSearchInterpreter == null){
			reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		}
		// Any cell or node filter in the search needs a document version to match against, so the
		// query is asked to return only documents that have versions.
		boolean mustHaveDocumentVersions = search.getReviewCycleCellId() != null
				|| search.getReviewCycleCellId2() != null || search.getReviewCycleNodeId() != null
				|| search.getReviewCycleNodeId2() != null;

		I18n i18n = I18nFactory.getI18n(locale);

		// The holiday calculator is chosen per project and passed to every filter check.
		HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

		List<DocumentImpl> documents = documentDAO.getDocumentsForReviewStatus(
				activeSubProjectId,
				search.getUploadedFrom(),
				search.getUploadedTo(),
				search.getDocumentTypeId(),
				search.getObjectId(),
				mustHaveDocumentVersions,
				search.isWithInactivatedObjects());

		if (documents == null) {
			return null;
		}

		List res = new ArrayList();

		for (DocumentImpl doc : documents) {
			boolean selected = false;
			DocumentVersion version = doc.getLastDocumentVersion();

			// When the last version has a revised version whose status is not 4, the revised
			// version replaces it if the last version has status 4, 7 or 5, or if the search asks
			// for document status 2.
			if (version != null && version.getRevisedDocumentVersion() != null
					&& version.getRevisedDocumentVersion().getStatus() != 4) {
				if (version.getStatus() == 4
						|| version.getStatus() == 7
						|| version.getStatus() == 5
						|| search.getDocumentStatus() == 2) {
					version = version.getRevisedDocumentVersion();
				}
			}

			// A version is filtered by its own data, and a document without versions is filtered
			// on the document.
			if (search != null) {
				if (version != null) {
					// check filter for revision
					selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, search,
							taskOperations, this, hc);
				} else {
					selected = reviewCycleStatusSearchInterpreter.checkDocument(doc, search, taskOperations, hc);
				}
			}

			if (selected || search == null) {
				// add row for the selected document version
				res.add(createReviewCycleStatusTO(doc, version, i18n, false));

				// A second row for the revised version is added unless the search asks for
				// document status 1, so one document can yield two rows.
				if (version != null && version.getRevisedDocumentVersion() != null
						&& version.getRevisedDocumentVersion().getStatus() != 4
						&& search.getDocumentStatus() != 1) {
					// add separate row for the revision
					res.add(createReviewCycleStatusTO(doc, version.getRevisedDocumentVersion(), i18n, true));
				}
			}
		}
		return res;
	}


	/**
	 * Builds one status row; isRevisedVersion makes the entry id negative so the row can be
	 * resolved again through getReviewCycleStatusTO.
	 */
	private ReviewCycleStatusTO createReviewCycleStatusTO(DocumentImpl document,
			DocumentVersion documentVersion, I18n i18n, boolean isRevisedVersion) {

		SubProject sp = document.getDocumentList().getSubProject();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(document
				.getObjectPlanner().getId(), sp.getId());

		// An inactive planner has no entry in the active object list, so its last released planner
		// from before invalidation is used instead.
		if (releasedPlanner == null && ((ObjectPlannerImpl) document.getObjectPlanner()).isInactive()) {
			releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(document
					.getObjectPlanner().getId(), sp.getId());
		}

		// Text layout is code, then "[instance]", then a line break and the organisation, then the
		// translated "gelöscht" marker when the planner is inactive.
		String objectPlannerText = "";
		if (releasedPlanner == null) {
			objectPlannerText = "n/a";
		} else {
			objectPlannerText += releasedPlanner.getCode();
			if (releasedPlanner.getReviewCycleInstance() != null) {
				objectPlannerText += "[" + releasedPlanner.getReviewCycleInstance().getName() + "]";
			}
			if (releasedPlanner.getPlanner() != null) {
				objectPlannerText += "\n" + releasedPlanner.getPlanner().getOrganisation().getName();
			}
			if (releasedPlanner.getObjectPlanner().isInactive()) {
				objectPlannerText += "(" + i18n.tr("gelöscht") + "!)";
			}
		}

		Date effectiveEndDate = null;
		if (documentVersion != null) {
			// An effective end date exists only for status 2. With no position result it is the
			// node's document arrival date. Otherwise it is the result date, and only when the
			// result option also leads to status 2.
			if (documentVersion.getStatus() == 2) {
				ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO
						.getLatestPositionResultOfDocumentVersion(documentVersion.getId());
				if (latestPositionResult == null) {
					ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(documentVersion
							.getActualReviewCycleNode(), documentVersion);
					if (nodeResult != null) {
						effectiveEndDate = nodeResult.getDocumentArrivalDate();
					}
				} else if (latestPositionResult.getReviewCycleResultOption() != null
						&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
						&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(
								2)) {
					effectiveEndDate = latestPositionResult.getResultDate();
				}
			}
		}

		String statusText = "";
		if (documentVersion != null) {
			statusText += DocumentTranslator.getStatusName(i18n, documentVersion.getStatus());
			if (effectiveEndDate != null) {
				statusText += "[" + df.format(effectiveEndDate) + "]";
			}
			ReviewCycleNode activeNode = documentVersion.getActualReviewCycleNode();

			ReleasedDocument relDoc = null;
			ReleasedDocumentList relDocList = document.getDocumentList().getSubProject().getActiveDocumentList();
			if (relDocList != null) {
				relDoc = documentDAO.getReleased(document.getId(), relDocList.getId());
			}

			// && binds tighter than ||, so the node name is shown when the version is not
			// invalidated everywhere and its node is either not the end of the cycle or still in
			// action. It is also shown when the version was uploaded and the released document has
			// a start date.
			if ((!documentVersion.isInvalidatedAll() && (!activeNode.isEndOfReviewCycle() || activeNode
					.isEndOfReviewCycle()
					&& documentVersion.isInAction()))
					|| documentVersion.getUploaded() != null && relDoc != null && relDoc.getStartDate() != null) {
				statusText += activeNode.getReviewCycleCell().getName() + " - " + activeNode.getName();
			}
			// Only a version other than the last one, such as the revised version, gets the note
			// that the released version stays valid.
			if (!documentVersion.getId().equals(document.getLastDocumentVersion().getId())) {
				statusText += "(" + i18n.tr("freigegebene Version weiterhin gültig") + ")";
			}
		} else {
			statusText += DocumentTranslator.getDocumentStatus(i18n, document);
		}

		ReviewCycleStatusTO statusTO = new ReviewCycleStatusTO();
		// a negative entry id marks the row of a revised version
		statusTO.setEntryId(isRevisedVersion ? document.getId().intValue() * -1 : document.getId().intValue());
		statusTO.setDocumentId(document.getId());
		statusTO.setObjectPlannerText(objectPlannerText);
		statusTO.setStatusText(statusText);
		statusTO.setContent(document.getContent());
		statusTO.setDocumentNumber(document.getNumber());
		statusTO.setReleasedVersionOfRevision(isRevisedVersion);
		if (documentVersion != null) {
			statusTO.setStatus(documentVersion.getStatus());
			statusTO.setDocumentVersionId(documentVersion.getId());
			statusTO.setName(documentVersion.getName());
			// The upload date is formatted without a null check, so a version reaching this point
			// must have one.
			statusTO.setUploadDate(df.format(documentVersion.getUploaded()));
		} else {
			statusTO.setStatus(11);
			statusTO.setName(document.getName());
		}

		if (releasedPlanner != null) {
			statusTO.setFromDeletedObjectPlanner(releasedPlanner.getObjectPlanner().isInactive());
			statusTO.setReleasedObjectId(releasedPlanner.getObject().getId());
			statusTO.setReleasedObjectPlannerId(releasedPlanner.getId());
		}
		return statusTO;
	}

	@Override
	public ReviewCycleStatusTO getReviewCycleStatusTO(Integer documentId, Locale locale) {

		I18n i18n = I18nFactory.getI18n(locale);
		// The sign is dropped to find the document: both -5 and 5 load document 5, and -5 selects
		// its revised version.
		DocumentImpl doc = getDocument(documentId.intValue() > 0 ? documentId.intValue() : documentId.intValue() * -1);
		// A negative id without a revised version falls back to the last version, and the returned
		// row then has a positive entry id.
		if (documentId.intValue() < 0
				&& doc.getLastDocumentVersion() != null
				&& doc.getLastDocumentVersion().getRevisedDocumentVersion() != null) {
			DocumentVersion revisedVersion = doc.getLastDocumentVersion().getRevisedDocumentVersion();
			return createReviewCycleStatusTO(doc, revisedVersion, i18n, true);
		}
		return createReviewCycleStatusTO(doc, doc.getLastDocumentVersion(), i18n, false);
	}

	@Override
	public Collection<ReviewCycleStatusListEntry> getReviewCycleStatus(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale) {
		
		if (reviewCycleStatusSearchInterpreter == null){
			reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
		}
	
		// Query time is published as a JVM-wide system property, so each call overwrites the value
		// of the previous one.
		long from = System.currentTimeMillis();
		List<Document> documents = new ArrayList<Document>();
		// An object id of 0 counts as no object, so the query runs over the sub project instead.
		if (search.getObjectId() != null && !Integer.valueOf(0).equals(search.getObjectId())) {
			// When the release date is used, the upload range is not passed to the query.
			documents.addAll(documentDAO.getUploaded(search.getObjectId(), 1, search.isUseReleaseDate() ? null : search.getUploadedFrom(), 
					search.isUseReleaseDate() ? null : search.getUploadedTo(),
					search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId,
					search.isWithInactivatedObjects()));
		}
		else {
			documents.addAll(documentDAO.getUploaded(activeSubProjectId, 0, search.isUseReleaseDate() ? null : search.getUploadedFrom(), 
					search.isUseReleaseDate() ? null : search.getUploadedTo(),
					search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId,
					search.isWithInactivatedObjects()));
		}
		
		long until = System.currentTimeMillis();
		System.setProperty("REVIEWSTATUSDURATION", "[" + (until - from) + "ms]");

		if (documents == null) {
			return null;
		}

		I18n i18n = I18nFactory.getI18n(locale);

		HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

		List res = new ArrayList();

		for (Document doc : documents) {
			boolean selected = false;
			DocumentVersion version = doc.getLastDocumentVersion();
			// lastRevision keeps the last version whenever the revised version takes its place, so
			// it can still be matched below.
			DocumentVersion lastRevision = null;
			if (version != null && version.getRevisedDocumentVersion() != null
					&& version.getRevisedDocumentVersion().getStatus() != 4) {
				if (version.getStatus() == 4
						|| version.getStatus() == 7
						|| version.getStatus() == 5
						|| search.getDocumentStatus() == 2) {
					lastRevision = version;
					version = version.getRevisedDocumentVersion();
				}
			}
			

			if (search != null) {
				if (version != null) {
					//check filter for revision
					selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(
							version, search, taskOperations, this, hc);

					// check filter for current active version
					if (!selected && lastRevision != null) {
						// The row shows whichever of the two versions matched, and the revised
						// version is checked first.
						selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(lastRevision, search, taskOperations, this, hc);
						if (selected) {
							version = lastRevision; //only filter matches for lastRevision
						}
					}
				} else {
					selected = reviewCycleStatusSearchInterpreter.checkDocument(doc, search, taskOperations, hc);
				}
			}

			if (selected || search == null) {
				ReviewCycleStatusListEntry entry = new ReviewCycleStatusListEntry();
				entry.setId(doc.getId());
				// The query may return working documents or released documents, and the entry
				// always holds the underlying document.
				if (doc instanceof DocumentImpl) {
					entry.setDocument(doc);
					entry.setReleasedDocument(null);
				} else {
					entry.setDocument(((ReleasedDocument) doc).getDocument());
					entry.setReleasedDocument((ReleasedDocument) doc);
				}
				entry.setDocumentVersion(version);
				if (version != null) {
					entry.setDocumentStatus(DocumentTranslator.getStatusName(i18n, version.getStatus()));
				} else {
					entry.setDocumentStatus(DocumentTranslator.getDocumentStatus(i18n, doc));
				}

				if (doc instanceof DocumentImpl && ((DocumentImpl) doc).isInvalidated()) {
					entry.setDeletedObjectPlanner(true);
				}
				ReviewCycleNode currentNode = null;
				// The current node always comes from the last version, even when the row shows the
				// revised version.
				if (doc.getLastDocumentVersion() != null) {
					currentNode = doc.getLastDocumentVersion().getActualReviewCycleNode();
				}

				entry.setCurrentNode(currentNode != null ? TapestryI18nHelper.getLocalizedString(currentNode
						.getReviewCycleCell().getName())
						+ " - " + TapestryI18nHelper.getLocalizedString(currentNode.getName()) : "");

				ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(
						doc.getObjectPlanner().getId(), activeSubProjectId);

				// Inactive planners are marked deleted, and their text comes from the last
				// released planner before invalidation, or "n/a".
				if (releasedPlanner == null && ((ObjectPlannerImpl) doc.getObjectPlanner()).isInactive()) {
					entry.setDeletedObjectPlanner(true);
					// use objectPlanner for currently invalidated object planner
					releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(doc
							.getObjectPlanner().getId(), activeSubProjectId);

					String plannerText = "";
					if (releasedPlanner != null) {
						plannerText = releasedPlanner.getCode() + " ["
								+ releasedPlanner.getReviewCycleInstance().getName() + "] \n"
								+ (releasedPlanner.getPlanner() != null ? releasedPlanner.getPlanner()
										.getOrganisation().getName() : "");
					} else {
						plannerText = "n/a";
					}

					entry.setObjectPlannerText(plannerText + " (" + i18n.tr("gelöscht") + "!)");
				} else {

					String opn = releasedPlanner.getCode();
					if (releasedPlanner.getReviewCycleInstance() != null) {
						opn += " [" + releasedPlanner.getReviewCycleInstance().getName() + "]";
					}

					if (releasedPlanner.getPlanner() != null) {
						opn += " \n" + releasedPlanner.getPlanner().getOrganisation().getName();
					}
					entry.setObjectPlannerText(opn);
				}

				// The effective end date follows the same rules as in createReviewCycleStatusTO.
				if (version != null && version.getStatus() == 2) {
					ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO
							.getLatestPositionResultOfDocumentVersion(version.getId());
					if (latestPositionResult == null) {
						ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(version
								.getActualReviewCycleNode(), version);
						if (nodeResult != null) {
							entry.setEffectiveEndDate(nodeResult.getDocumentArrivalDate());
						}
					} else if (latestPositionResult.getReviewCycleResultOption() != null
							&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
							&& latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(
									2)) {
						entry.setEffectiveEndDate(latestPositionResult.getResultDate());
					}
				}
				res.add(entry);
			}
		}
		
		long untilSorted = System.currentTimeMillis();
		// Measures filtering and row building, from the end of the query to here.
		System.setProperty("REVIEWSTATUSFILTERING", "[" + (untilSorted - until) + "ms]");
		
		return res;
	}

	@Override
	public ReviewCyclePositionResult getLatestPositionResultOfDocumentVersion(Integer documentVersionId) {
		return reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(documentVersionId);
	}

	@Override
	public ResultList<ReviewCycleStatusListEntry> getReviewCycleStatus2(Integer activeSubProjectId,
			ReviewCycleStatusSearch search, Integer activeDocumentListId, Locale locale) {

		// A missing search yields null rather than an empty list.
		if (search == null) {
			return null;
		}
		return getCompactReviewStatus(activeSubProjectId, search, locale);
	}
}
