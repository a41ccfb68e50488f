package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.CompactReviewStatus;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ObjectPlannerImpl;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.document.DocumentTranslator;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.controller.helper.CompactReviewStatusResultList;
import at.cdes.controller.helper.ResultListImpl;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.impl.i18n.I18nFactory;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.ResultList;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Builds the review status lists: it filters raw document rows by status, delay and release date,
 * and resolves which document version each entry shows.
 */
@SuppressWarnings("rawtypes")
public class ReviewOperationsImpl implements ReviewOperations {

   // DAOs
   private DocumentDAO documentDAO;
   private DocumentVersionDAO documentVersionDAO;
   private ProjectDAO projectDAO;
   private ObjectPlannerDAO objectPlannerDAO;
   private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;

   // operations
   private TaskOperations taskOperations;
   private ObjectOperations objectOperations;
   private ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter;

   private SubProjectDAO subProjectDAO;

   private HolidayCalculatorFactory holidayCalculatorFactory;

   private String hibernateDialect;

   private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

   @SuppressWarnings("unchecked")
   @Override
   public ResultList<ReviewCycleStatusListEntry> getCompactReviewStatus(Integer activeSubProjectId, ReviewCycleStatusSearch search, Locale locale) {
      SubProject sp = subProjectDAO.get(activeSubProjectId);
      I18n i18n = I18nFactory.getI18n(locale);

      List<CompactReviewStatus> results = new ArrayList<>();
      // Without an active object list the result is empty, with showReleased false, and no
      // document query runs.
      if (sp.getActiveObjectList() == null) {
         return new CompactReviewStatusResultList(this, results, locale, false);
      }
      // -1 stands in for the document list id when the sub project has none.
      List<Map> mappedResults = documentDAO.getCompactReviewStatus(sp.getActiveObjectList().getId(),
            sp.getActiveDocumentList() != null ? sp.getActiveDocumentList().getId() : -1, search, i18n, hibernateDialect, activeSubProjectId);

      List<DocumentVersion> revisedVersions = null;
      // Holidays come from the project named in the search, while getDocumentHighestVersions uses
      // the sub project's project.
      HolidayCalculator hc = holidayCalculatorFactory.getInstance(projectDAO.get(search.getProjectId()));

      // Only filter 2 collects the released versions of revisions and of reactivated versions.
      // They are appended after the loop, and revisedVersions stays null for every other filter.
      if (search.getDocumentStatus() == 2) {
         revisedVersions = documentVersionDAO.getReleasedVersionsOfRevisions(activeSubProjectId);

         // also add the released versions of reactivated versions
         revisedVersions.addAll(documentVersionDAO.getReleasedVersionsOfReactivatedVersions(activeSubProjectId));

      }
      @SuppressWarnings("unused")
      Calendar cal = Calendar.getInstance();

      // build result list
      for (Map result : mappedResults) {

         // A row without a dvStatus is treated as status 11, so it never enters the filter-9
         // branch below (which needs 4, 5 or 7) and takes the normal path.
         int status = result.get("dvStatus") == null ? 11 : ((Integer)result.get("dvStatus")).intValue();
         // for these statuses and this filter, show the released version
         // that revised this document version
         if (search.getDocumentStatus() == 9 && (status == 5 || status == 4
               || status == 7)) {
            DocumentVersion version = documentVersionDAO.get((Integer)result.get("dvId"));
            DocumentVersion revisedVersion = version.getRevisedDocumentVersion();
            if (revisedVersion == null) {
               log.error("Status ACTIVE was selected in search and invalid documentVersion with id=[" + result.get("dvId") + "] and status=["
                     + DocumentTranslator.getStatusName(i18n, status) + "] was selected, skipping this entry.");
               continue;
            }

            // The interpreter is created on first use when none was set, and kept in the field for
            // later calls.
            if (reviewCycleStatusSearchInterpreter == null) {
               reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
            }

            boolean selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(revisedVersion, search, taskOperations, this, hc);

            if (!selected) {
               continue;
            }

            // Revised versions whose object planner has no released entry in the active object
            // list are skipped.
            ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(sp.getActiveObjectList().getId(), revisedVersion.getDocument().getObjectPlanner()
                  .getId());

            if (rop == null) {
               log.info("Ignoring revised version [" + revisedVersion.getName() + "] because objectPlanner seems to be deleted");
               continue;
            }

            // The latest position result decides the end date, and its result date is used only
            // when its option maps to document version status 2. Otherwise the date stays null.
            // The node's arrival date is used only when there are no position results at all.
            Date effectiveEndDate = null;
            ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(revisedVersion.getId());
            if (latestPositionResult == null) {
               ReviewCycleNodeResult nodeResult = this.getReviewCycleNodeResult(revisedVersion.getActualReviewCycleNode(), revisedVersion);
               if (nodeResult != null) {
                  effectiveEndDate = nodeResult.getDocumentArrivalDate();
               }
            } else {
               if (latestPositionResult.getReviewCycleResultOption() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(2)) {
                  effectiveEndDate = latestPositionResult.getResultDate();
               }
            }

            results.add(new CompactReviewStatus(revisedVersion, rop, effectiveEndDate, i18n));

         } else {
            // With a delay filter of 1, 2 or 3, the matching delay check decides the row. Any
            // other positive value keeps it. A row without a task is always dropped.
            if (search.getDaysOfDelay() > 0) {
               boolean selected = true;
               // Rows with a version are judged by that version's first task. Rows without one are
               // judged by the document's review cycle entry task.
               if ((Integer)result.get("dvId") != null) {
                  ReviewCycleTask task = taskOperations.getFirstTaskOfDocumentVersion((Integer)result.get("dvId"));
                  if (task != null) {
                     switch (search.getDaysOfDelay()) {
                        case 1:
                           if (!search.checkForNoDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case 2:
                           if (!search.checkForDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case 3:
                           if (!search.checkForLongDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        default:
                           break;
                     }
                  } else {
                     selected = false;
                  }
               } else {
                  ReviewCycleTask task = taskOperations.getReviewCycleEntryTask((Integer)result.get("documentId"));
                  if (task != null) {
                     switch (search.getDaysOfDelay()) {
                        case 1:
                           if (!search.checkForNoDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case 2:
                           if (!search.checkForDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        case 3:
                           if (!search.checkForLongDelay(task, hc)) {
                              selected = false;
                           }
                           break;
                        default:
                           break;
                     }
                  } else {
                     selected = false;
                  }

               }
               if (selected) {
                  // add to resultlist
               } else {
                  continue;
               }
            }

            // Release-date filtering applies only when at least one bound is set. Rows without a
            // dvId pass unfiltered.
            if (search.isUseReleaseDate() && (search.getUploadedFrom() != null || search.getUploadedTo() != null)) {
               boolean skipEntry = false;
               Calendar until = null;
               Integer dvId = (Integer)result.get("dvId");

               if (dvId != null) {
                  if (search.getUploadedTo() != null) {
                     // The end bound is pushed to 23:59:59 of its day, so a release later that
                     // same day still passes.
                     until = Calendar.getInstance();
                     until.setTime(search.getUploadedTo());
                     // set hour, minute & second to the max value
                     until.set(Calendar.HOUR_OF_DAY, 23);
                     until.set(Calendar.MINUTE, 59);
                     until.set(Calendar.SECOND, 59);
                  }

                  // get DocumentVersion from db
                  DocumentVersion docVersion = documentVersionDAO.get(dvId);

                  // to get the releasedate, get the latest reviewCycleResult
                  // somehow...
                  ReviewCycleNodeResult nodeRes = getReviewCycleNodeResult(docVersion.getActualReviewCycleNode(), docVersion);
                  Date releaseDate = null;
                  // Status 1 versions never get a release date here, so any release-date bound
                  // drops them.
                  if (nodeRes != null && docVersion.getStatus() != 1) {
                     ReviewCyclePositionResult latestPositionResult = getLatestPositionResultOfDocumentVersion(docVersion.getId());
                     if (latestPositionResult == null) {
                        // without position results, only status 2 takes the
                        // arrival date as release date
                        if (docVersion.getStatus() == 2) {
                           releaseDate = nodeRes.getDocumentArrivalDate();
                        }
                     } else {
                        if (latestPositionResult.getReviewCycleResultOption() != null
                              && Integer.valueOf(2).equals(latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus())) {
                           releaseDate = latestPositionResult.getResultDate();
                        }
                     }
                  }

                  // A missing release date drops the row. A release exactly on the from bound
                  // passes, because only dates strictly before it are skipped.
                  if (releaseDate == null || //
                        (search.getUploadedFrom() != null && releaseDate.before(search.getUploadedFrom())) || //
                        (until != null && releaseDate.after(until.getTime()))) {
                     skipEntry = true;
                  }
                  if (skipEntry) {
                     continue;
                  }
               }
            }
            // valid status for normal objects
            CompactReviewStatus compactReviewStatus = new CompactReviewStatus(result, i18n);
            // The filter status is kept on the entry so reviveCompatReviewStatii can pick which
            // version to show.
            compactReviewStatus.setFilterStatus(search.getDocumentStatus());
            results.add(compactReviewStatus);
         }
      }

      // append the released versions of revisions
      if (revisedVersions != null && !revisedVersions.isEmpty()) {
         log.info("Adding " + revisedVersions.size() + " released versions of revisions to result list.");
         if (reviewCycleStatusSearchInterpreter == null) {
            reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
         }
         // Each appended version goes through the same interpreter check, planner lookup and
         // end-date rules as the filter-9 branch.
         for (DocumentVersion dv : revisedVersions) {

            boolean selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(dv, search, taskOperations, this, hc);

            // add to result list if it got selected
            if (selected) {
               ReleasedObjectPlanner rop = objectPlannerDAO.getReleasedObjectPlanner(sp.getActiveObjectList().getId(), dv.getDocument().getObjectPlanner().getId());

               if (rop == null) {
                  log.info("Ignoring revised version [" + dv.getName() + "] because objectPlanner seems to be deleted");
                  continue;
               }

               Date effectiveEndDate = null;
               ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(dv.getId());
               if (latestPositionResult == null) {
                  ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(dv.getActualReviewCycleNode(), dv);
                  if (nodeResult != null) {
                     effectiveEndDate = nodeResult.getDocumentArrivalDate();
                  }
               } else {
                  if (latestPositionResult.getReviewCycleResultOption() != null
                        && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                        && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(2)) {
                     effectiveEndDate = latestPositionResult.getResultDate();
                  }
               }
               results.add(new CompactReviewStatus(dv, rop, effectiveEndDate, i18n));

            }

         }
      }

      // Released versions are flagged in the list only for filter 2.
      return new CompactReviewStatusResultList(this, results, locale, (search.getDocumentStatus() == 2));
   }

   @SuppressWarnings("unchecked")
   @Override
   public java.util.List<ReviewCycleStatusListEntry> reviveCompatReviewStatii(List<CompactReviewStatus> statii, Locale locale, boolean showReleased) {

      I18n i18n = I18nFactory.getI18n(locale);
      List res = new ArrayList<>();
      for (CompactReviewStatus status : statii) {
         DocumentImpl doc = documentDAO.get(status.getDocumentId());

         @SuppressWarnings("unused")
         boolean selected = false;

         // The last version may be null, and then the status text comes from the document itself.
         DocumentVersion version = doc.getLastDocumentVersion(); // null
         // possible
         ReviewCycleStatusListEntry entry = new ReviewCycleStatusListEntry();
         // Swapping is considered only when a revised version exists and its status is not 4.
         if (version != null && version.getRevisedDocumentVersion() != null && version.getRevisedDocumentVersion().getStatus() != 4) {
            // set version for ACTIVE filter
            if (showReleased || version.getStatus() == 4 || version.getStatus() == 7 || version.getStatus() == 5) {
               // mark released versions of revisions
               if (showReleased && !(version.getStatus() == 4 || version.getStatus() == 7 || version.getStatus() == 5)) {
                  entry.setReleasedVersionOfRevision(true);
               }

               // The shown version switches to the revised one unless one of three cases holds:
               // the filter equals the current status; the filter is 6 and the status is none of
               // 2, 5, 7, 8, 11; or the filter is 9 and the status is 7, 4 or 5. For example,
               // filter 9 with status 4 keeps the current version, while filter 2 with status 4
               // shows the revised version.
               if (status.getFilterStatus() != version.getStatus() && !(status.getFilterStatus() == 6
                     && version.getStatus() != 2 && version.getStatus() != 5
                     && version.getStatus() != 7 && version.getStatus() != 8 && version.getStatus() != 11)

                     && !(status.getFilterStatus() == 9 && (version.getStatus() == 7
                           || version.getStatus() == 4 || version.getStatus() == 5))) {

                  version = version.getRevisedDocumentVersion();

               }
            }
         }
         entry.setId(doc.getId());
         entry.setDocument(doc);

         // The released document is looked up only in the sub project's active document list, and
         // stays null when there is none.
         ReleasedDocumentList relDocList = doc.getDocumentList().getSubProject().getActiveDocumentList();
         if (relDocList != null) {
            ReleasedDocument relDoc = documentDAO.getReleased(doc.getId(), relDocList.getId());
            entry.setReleasedDocument(relDoc != null ? relDoc : null);
         } else {
            entry.setReleasedDocument(null);
         }

         entry.setDocumentVersion(version);
         if (version != null) {
            entry.setDocumentStatus(DocumentTranslator.getStatusName(i18n, version.getStatus()));
         } else {
            entry.setDocumentStatus(DocumentTranslator.getDocumentStatus(i18n, doc));
         }

         if (doc.isInvalidated()) {
            entry.setDeletedObjectPlanner(true);
         }

         ReviewCycleNode currentNode = null;
         // The current node always comes from the document's last version, even when the entry
         // shows the revised version.
         if (doc.getLastDocumentVersion() != null) {
            currentNode = doc.getLastDocumentVersion().getActualReviewCycleNode();
         }
         entry.setCurrentNode(currentNode != null ? TapestryI18nHelper.getLocalizedString(currentNode.getReviewCycleCell().getName()) + " - "
               + TapestryI18nHelper.getLocalizedString(currentNode.getName()) : "");

         ReleasedObjectPlanner releasedPlanner = objectOperations.getReleasedObjectPlannerFromActiveObjectList(doc.getObjectPlanner().getId(), doc.getDocumentList()
               .getSubProject().getId());

         // either the released object planner records exist, or the object
         // planner has been inactivated
         if (releasedPlanner == null && ((ObjectPlannerImpl)doc.getObjectPlanner()).isInactive()) {

            entry.setDeletedObjectPlanner(true);

            releasedPlanner = objectOperations.getLastReleasedObjectPlannerFromInvalidatedObjectPlanner(doc.getObjectPlanner().getId(), doc.getDocumentList().getSubProject()
                  .getId());

            String plannerText = "";
            if (releasedPlanner != null) {
               plannerText = releasedPlanner.getCode() + " [" + releasedPlanner.getReviewCycleInstance().getName() + "] \n"
                     + (releasedPlanner.getPlanner() != null ? releasedPlanner.getPlanner().getOrganisation().getName() : "");
            } else {
               plannerText = "n/a";
            }
            entry.setObjectPlannerText(plannerText + " (" + i18n.tr("gel\u00f6scht") + "!)");

         } else {
            String opn = releasedPlanner.getCode();
            if (releasedPlanner.getReviewCycleInstance() != null) {
               opn += " [" + releasedPlanner.getReviewCycleInstance().getName() + "]";
            }
            if (releasedPlanner.getPlanner() != null) {
               opn += " \n" + (releasedPlanner.getPlanner()).getOrganisation().getName();
            }
            entry.setObjectPlannerText(opn);
         }

         // An effective end date is set only for status 2 versions, using the same precedence as
         // getCompactReviewStatus.
         if (version != null && version.getStatus() == 2) {
            ReviewCyclePositionResult latestPositionResult = reviewCyclePositionResultDAO.getLatestPositionResultOfDocumentVersion(version.getId());
            if (latestPositionResult == null) {
               ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(version.getActualReviewCycleNode(), version);
               if (nodeResult != null) {
                  entry.setEffectiveEndDate(nodeResult.getDocumentArrivalDate());
               }
            } else {
               if (latestPositionResult.getReviewCycleResultOption() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus() != null
                     && latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus().equals(2)) {
                  entry.setEffectiveEndDate(latestPositionResult.getResultDate());
               }
            }
         }
         res.add(entry);
      }

      System.currentTimeMillis();

      return res;

   }

   /**
    * Gets the highest document versions matching the search, wrapped in a
    * result list.
    */
   @SuppressWarnings("unchecked")
   @Override
   public ResultList<DocumentVersion> getDocumentHighestVersions2(Integer activeSubProjectId, ReviewCycleStatusSearch search) {
      // A null search yields null, not an empty list.
      if (search == null) {
         return null;
      }
      return new ResultListImpl<>(DocumentVersion.class, getDocumentHighestVersions(activeSubProjectId, search));

   }

   @Override
   public List getDocumentHighestVersions(Integer activeSubProjectId, ReviewCycleStatusSearch search) {

      List documents = new ArrayList();

      // -1 is passed when the sub project has no active document list.
      Integer activeDocumentListId = -1;
      SubProject subProject = subProjectDAO.get(activeSubProjectId);

      if (subProject.getActiveDocumentList() != null) {
         activeDocumentListId = subProject.getActiveDocumentList().getId();
      }

      // A non-null, non-zero object id queries by object with mode 1. Otherwise the query runs on
      // the whole sub project with mode 0.
      if (search.getObjectId() != null && !Integer.valueOf(0).equals(search.getObjectId())) {
         // Upload date bounds reach the query only when filtering by release date is off.
         documents.addAll(documentDAO.getUploaded(search.getObjectId(), 1, search.isUseReleaseDate() ? null : search.getUploadedFrom(),
               search.isUseReleaseDate() ? null : search.getUploadedTo(),
               search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId, search.isWithInactivatedObjects()));
      } else {
         documents.addAll(documentDAO.getUploaded(activeSubProjectId, 0, search.isUseReleaseDate() ? null : search.getUploadedFrom(), search.isUseReleaseDate() ? null
               : search.getUploadedTo(), search.getDocumentTypeId(), search.getProjectParticipationId(), activeDocumentListId, search.isWithInactivatedObjects()));
      }

      if (reviewCycleStatusSearchInterpreter == null) {
         reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
      }

      if (documents == null) {
         return null;
      }

      HolidayCalculator hc = holidayCalculatorFactory.getInstance(subProject.getProject());

      List res = new ArrayList();
      for (int i = 0; i < documents.size(); i++) {
         Document doc = (Document)documents.get(i);

         @SuppressWarnings("unused")
         boolean selected = false;

         // Documents without any version are never returned.
         if (!doc.getAllDocumentVersions().isEmpty()) {
            DocumentVersion version = doc.getLastDocumentVersion();

            // The last version is replaced by the one it revised when that one is neither
            // invalidated nor deleted and the last status is 1, 7 or 4. Filter 1 keeps the
            // uploaded version.
            if (version.getRevisedDocumentVersion() != null && !version.getRevisedDocumentVersion().isInvalidatedOrDeleted()
                  && (version.getStatus() == 1 || version.getStatus() == 7 || version.getStatus() == 4)) {
               // set version
               if (search.getDocumentStatus() == 1) {
                  // keep the uploaded version
               } else {
                  version = version.getRevisedDocumentVersion();
               }
            }

            // The released document's name, content, comment and scale are written onto the
            // version's document, so both the interpreter check and the caller see the released
            // values.
            if (doc instanceof ReleasedDocument) {
               // copy name, content, comment and scale from the released document
               version.getDocument().setName(doc.getName());
               version.getDocument().setContent(doc.getContent());
               version.getDocument().setComment(doc.getComment());
               version.getDocument().setScale(doc.getScale());
            }

            // see if this DocumentVersion has to be in the results list
            selected = reviewCycleStatusSearchInterpreter.checkDocumentVersion(version, search, taskOperations, this, hc);
            if (selected) {
               res.add(version);
            }
         }
      }

      return res;

   }

}
