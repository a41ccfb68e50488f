/*
 * Persists and queries documents in two forms, the editable DocumentImpl and the ReleasedDocument
 * snapshot tied to a document list, plus DocumentDateHistoryPart rows, all through the session
 * obtained from HibernateDaoSupport. Simple lookups and filters use the Criteria API, adding a
 * subcriteria per association path and narrowing it by id. The review-status overview is instead
 * built as one native SQL string that joins the latest document version, release rows and
 * review-cycle tables. Its result is a list of maps keyed by column alias. The only instance state
 * is a lazily created search-term interpreter, reused by every later call of that method on the
 * same DAO.
 */
package at.cdes.db.daohibernate;

import at.cdes.api.dto.PlanDeliverSearchModel;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentDateHistoryPart;
import at.cdes.bo.data.document.DocumentImpl;
import at.cdes.bo.data.document.DocumentType;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.search.ReviewCycleStatusSearchInterpreter;
import at.cdes.controller.helper.SearchHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.hibernate.HibernateDaoSupport;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.xnap.commons.i18n.I18n;

public class DocumentDAOHibernate extends HibernateDaoSupport implements DocumentDAO {
    /**
     * Written to only by getCompactReviewStatus, which logs the generated SQL at debug level.
     */
    static Logger logger = Logger.getLogger(DocumentDAOHibernate.class);
    /**
     * Created on first use in getCompactReviewStatus, when a name or content search term is
     * present, and kept for later calls on this instance.
     */
    private ReviewCycleStatusSearchInterpreter reviewCycleStatusSearchInterpreter = null;

    /**
     * Uses Session.load, so a missing id may surface as an uninitialized proxy that fails when
     * first accessed, not as null.
     */
    @Override
    public DocumentImpl get(Integer id) {
        return (DocumentImpl) getSession().load(DocumentImpl.class, id);
    }

    /**
     * Saves the new document, then loads it back by the generated Integer key, so callers get the
     * session-bound instance rather than their argument.
     */
    @Override
    public DocumentImpl save(DocumentImpl document) {
        return get((Integer) getSession().save(document));
    }

    /**
     * Merges the detached state into the session but returns the argument itself, not the copy
     * that merge attaches to the session.
     */
    @Override
    public DocumentImpl update(DocumentImpl document) {
        getSession().merge(document);
        return document;
    }

    /**
     * Removes the unreleased document from the session; any cascades depend on the mapping.
     */
    @Override
    public void delete(DocumentImpl document) {
        getSession().delete(document);
    }


    /**
     * Like get, this uses load, so an absent row may only show up when the returned proxy is
     * touched.
     */
    @Override
    public ReleasedDocument getReleased(Integer id) {
        return (ReleasedDocument) getSession().load(ReleasedDocument.class, id);
    }

    /**
     * Persists the released snapshot and loads it back by its generated key, mirroring save for
     * DocumentImpl.
     */
    @Override
    public ReleasedDocument save(ReleasedDocument document) {
        return getReleased((Integer) getSession().save(document));
    }

    /**
     * Same contract as the DocumentImpl update: the caller's object is returned, not the merged
     * copy.
     */
    @Override
    public ReleasedDocument update(ReleasedDocument document) {
        getSession().merge(document);
        return document;
    }

    /**
     * A document counts as released once any ReleasedDocument references it, whichever document
     * list that release belongs to; every matching row is loaded just to test emptiness.
     */
    @Override
    public boolean isDocumentReleased(Integer docId) {
        Criteria crit = getSession().createCriteria(ReleasedDocument.class);
        crit.createCriteria("document").add(Restrictions.idEq( docId));
        if (crit.list().isEmpty())
            return false;

        return true;
    }

    /**
     * Returns every ReleasedDocument whose documentList association has the given id, with no
     * other filter.
     */
    @Override
    public List getAllReleased(Integer documentListId) {
        Criteria crit = getSession().createCriteria(ReleasedDocument.class);
        crit.createCriteria("documentList").add(Restrictions.idEq(documentListId));
        return crit.list();
    }

    /**
     * Builds the released part of a plan-deliver catalogue for one object planner in one document
     * list, optionally narrowed by the search model; a null model yields all released documents of
     * that planner and list.
     */
    @Override
    public List getReleasedPlanDeliverCataloguePart(Integer objectPlannerId, Integer documentListId, PlanDeliverSearchModel pdcSearchModel) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Criteria crit = getSession().createCriteria(ReleasedDocument.class);

         // Each token from SearchHelper becomes a LIKE on name, and the tokens are ORed, so a
         // document matches if any token matches; the tokens are used as given, so wildcards must
         // already be in them.
         if(pdcSearchModel != null && pdcSearchModel.getDocumentNumber() != null && pdcSearchModel.getDocumentNumber().length()>0)
         {
             List<String> searchedNumbers = SearchHelper.extractAndConvertSearchTokens(pdcSearchModel.getDocumentNumber());
             if(searchedNumbers.size()>0)
             {
                 Disjunction numbersCriterion = Restrictions.disjunction();
                 for(String searchedNumber : searchedNumbers)
                 {
                     numbersCriterion.add(Restrictions.like("name",searchedNumber));
                 }
                 crit.add(numbersCriterion);
             }
         }
        // Same token scheme as for numbers, but the tokens are matched against the content
        // property.
        if(pdcSearchModel != null && pdcSearchModel.getDocumentName() != null && pdcSearchModel.getDocumentName().length()>0)
        {
            List<String> searchedNames = SearchHelper.extractAndConvertSearchTokens(pdcSearchModel.getDocumentName());
            if(searchedNames.size()>0)
            {
                Disjunction namesCriterion = Restrictions.disjunction();
                for(String searchedName : searchedNames)
                {
                    namesCriterion.add(Restrictions.like("content",searchedName));
                }
                crit.add(namesCriterion);
            }
        }
        // The from value is in seconds; for example 1700000000.5 becomes 1700000000500
        // milliseconds before the calendar moves hour, minute and second to the start of that day
        // in the JVM default time zone.
        if (pdcSearchModel != null
                && pdcSearchModel.getDocumentVersionFrom() != null) {
            long utcMillis = (long) (pdcSearchModel.getDocumentVersionFrom() * 1000.0d);
            Timestamp timeStamp = new Timestamp(utcMillis);

            Calendar uploadedFrom = Calendar.getInstance();
            uploadedFrom.setTime(timeStamp);
            uploadedFrom.set(Calendar.HOUR_OF_DAY, 0);
            uploadedFrom.set(Calendar.MINUTE, 0);
            uploadedFrom.set(Calendar.SECOND, 0);
            // A released document passes if either its start or its end date lies on or after the
            // from day, so a range that only ends inside the window still matches.
            crit.add(Restrictions.or(
                    Restrictions.ge("startDate",
                            uploadedFrom.getTime()),
                    Restrictions
                            .ge("endDate", uploadedFrom.getTime())));
        }

        // Mirrors the from bound: seconds are turned into milliseconds and the calendar is moved
        // to 23:59:59 of that day.
        if (pdcSearchModel != null
                && pdcSearchModel.getDocumentVersionTo() != null) {
            long utcMillis = (long) (pdcSearchModel.getDocumentVersionTo() * 1000.0d);
            Timestamp timeStamp = new Timestamp(utcMillis);

            Calendar uploadedTo = Calendar.getInstance();
            uploadedTo.setTime(timeStamp);
            uploadedTo.set(Calendar.HOUR_OF_DAY, 23);
            uploadedTo.set(Calendar.MINUTE, 59);
            uploadedTo.set(Calendar.SECOND, 59);
            // Either date on or before the to day is enough; combined with the from bound, a
            // document passes when some of its dates fall on each side of the window.
            crit.add(Restrictions.or(
                    Restrictions.le("startDate",
                            uploadedTo.getTime()),
                    Restrictions
                            .le("endDate", uploadedTo.getTime())));
        }

        // These two subcriteria always apply, so the result is limited to one document list and
        // one object planner even when no search model is given.
        crit.createCriteria("documentList").add(Restrictions.idEq(documentListId));
        crit.createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerId));
        return crit.list();
    }

    /**
     * Unreleased counterpart of getReleasedPlanDeliverCataloguePart; it queries DocumentImpl and
     * adds an invalidated=false restriction.
     */
    @Override
    public List getUnReleasedPlanDeliverCataloguePart(Integer objectPlannerId, Integer documentListId, PlanDeliverSearchModel pdcSearchModel) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        // Tokens are ORed LIKE matches on name, exactly as in the released variant.
        if(pdcSearchModel != null && pdcSearchModel.getDocumentNumber() != null && pdcSearchModel.getDocumentNumber().length()>0)
         {
             List<String> searchedNumbers = SearchHelper.extractAndConvertSearchTokens(pdcSearchModel.getDocumentNumber());
             if(searchedNumbers.size()>0)
             {
                 Disjunction numbersCriterion = Restrictions.disjunction();
                 for(String searchedNumber : searchedNumbers)
                 {
                     numbersCriterion.add(Restrictions.like("name",searchedNumber));
                 }
                 crit.add(numbersCriterion);
             }
         }
        // Content tokens are handled the same way as in the released variant.
        if(pdcSearchModel != null && pdcSearchModel.getDocumentName() != null && pdcSearchModel.getDocumentName().length()>0)
        {
            List<String> searchedNames = SearchHelper.extractAndConvertSearchTokens(pdcSearchModel.getDocumentName());
            if(searchedNames.size()>0)
            {
                Disjunction namesCriterion = Restrictions.disjunction();
                for(String searchedName : searchedNames)
                {
                    namesCriterion.add(Restrictions.like("content",searchedName));
                }
                crit.add(namesCriterion);
            }
        }
        // Unlike the released variant, only startDate is tested against the from day, so a
        // document starting before the window is excluded even if it ends inside it.
        if (pdcSearchModel != null
                && pdcSearchModel.getDocumentVersionFrom() != null) {
            long utcMillis = (long) (pdcSearchModel.getDocumentVersionFrom() * 1000.0d);
            Timestamp timeStamp = new Timestamp(utcMillis);

            Calendar uploadedFrom = Calendar.getInstance();
            uploadedFrom.setTime(timeStamp);
            uploadedFrom.set(Calendar.HOUR_OF_DAY, 0);
            uploadedFrom.set(Calendar.MINUTE, 0);
            uploadedFrom.set(Calendar.SECOND, 0);
            crit.add(
                    Restrictions.ge("startDate",
                            uploadedFrom.getTime()));
        }

        // Only endDate is tested here, so together with the from bound the whole start-to-end span
        // must lie within the window.
        if (pdcSearchModel != null
                && pdcSearchModel.getDocumentVersionTo() != null) {
            long utcMillis = (long) (pdcSearchModel.getDocumentVersionTo() * 1000.0d);
            Timestamp timeStamp = new Timestamp(utcMillis);

            Calendar uploadedTo = Calendar.getInstance();
            uploadedTo.setTime(timeStamp);
            uploadedTo.set(Calendar.HOUR_OF_DAY, 23);
            uploadedTo.set(Calendar.MINUTE, 59);
            uploadedTo.set(Calendar.SECOND, 59);
            crit.add(
                    Restrictions
                            .le("endDate", uploadedTo.getTime()));
        }

        crit.createCriteria("documentList").add(Restrictions.idEq(documentListId));
        crit.createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerId));
        // Invalidated documents are left out here, whereas the released query keeps releases of
        // any state.
        crit.add(Restrictions.eq("invalidated", false));
        return crit.list();
    }

    /**
     * Lists non-invalidated documents under a subproject (via documentList), an object (via
     * objectPlanner.object) or an object planner, depending on filter; any other filter value
     * yields null rather than an empty list.
     */
    @Override
    public List getUploadPossibilties(Integer id, int filter) {
        switch (filter) {
            case DocumentDAO.SUBPROJECT:
                return getSession().createCriteria(DocumentImpl.class).add(Restrictions.eq("invalidated", false)).createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(id)).list();
            case DocumentDAO.OBJECT:
                return getSession().createCriteria(DocumentImpl.class).add(Restrictions.eq("invalidated", false)).createCriteria("objectPlanner").createCriteria("object").add(Restrictions.idEq(id)).list();
            case DocumentDAO.OBJECTPLANNER:
                return getSession().createCriteria(DocumentImpl.class).add(Restrictions.eq("invalidated", false)).createCriteria("objectPlanner").add(Restrictions.idEq(id)).list();
            default:
                return null;
        }
    }

    /**
     * Gets the released document belonging to the unreleased document,
     * whose document list corresponds to releasedDocumentListId.
     */
    @Override
    public ReleasedDocument getReleased(Integer unreleasedDocumentId,
                                        Integer releasedDocumentListId) {
        // A null list id short-circuits to null without querying.
        if(releasedDocumentListId == null)
            return null;

        Criteria crit = getSession().createCriteria(ReleasedDocument.class);
        crit.createCriteria("document").add(Restrictions.idEq(unreleasedDocumentId));
        crit.createCriteria("documentList").add(Restrictions.idEq(releasedDocumentListId));
        // uniqueResult returns null when no release exists and throws when more than one release
        // of the document shares that list.
        return (ReleasedDocument) crit.uniqueResult();
    }


    /**
     * Same three filters as getUploadPossibilties, built on one shared criteria; an unknown filter
     * returns null.
     */
    @Override
    public List getUploaded(Integer id, int filter) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        crit.add(Restrictions.eq("invalidated", false));

        switch (filter) {
            case DocumentDAO.SUBPROJECT:
                return crit.createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(id)).list();
            case DocumentDAO.OBJECT:
                return crit.createCriteria("objectPlanner").createCriteria("object").add(Restrictions.idEq(id)).list();
            case DocumentDAO.OBJECTPLANNER:
                return crit.createCriteria("objectPlanner").add(Restrictions.idEq(id)).list();
            default:
                return null;
        }
    }


    /**
     * Runs one native SQL query over documents of a subproject and returns a map per row; a null
     * object list id returns an empty list without querying.
     */
    @Override
    public List getCompactReviewStatus(Integer activeObjectListId, Integer activeDocumentListId, ReviewCycleStatusSearch search, I18n i18n, String hibernateDialect, Integer subProjectId) {
        if (activeObjectListId == null) {
            return new ArrayList();
        }
        // When delay evaluation is on, three extra columns, two extra joins, three GROUP BY
        // entries and three scalars are added, and these four places must stay in step or the
        // query or the scalar mapping fails.
        boolean evalDelay = search.getDaysOfDelay() > 0;
        StringBuffer query = new StringBuffer();
        // values bound to the LIKE placeholders searchTerm0, searchTerm1, ...
        List<String> likeParameters = new ArrayList<String>();
        query.append("SELECT d.id AS documentId, d.name AS documentName, d.content AS documentContent, d.number AS documentNumber, d.startDate AS documentStartDate, d.endDate AS documentEndDate");
        query.append(", v.id AS dvId, v.name AS dvName, v.uploaded AS uploadDate, v.status AS dvStatus ");
        query.append(", rop.code AS opRelCode, rop.area AS opRelName, op.code AS opCode, op.area AS opName ");

        query.append(", rci.name AS rciName, rcirel.name AS rciRelName, pp.id AS ppId, rcn.name AS activeNodeName, rcc.name AS activeCellName, rcnres.arrivalDate AS nodeResultArrivalDate ");

        if (evalDelay) {
            query.append(", rcnirel.duration AS nodeDuration, rccirel.id AS reviewCycleCellInstanceReleaseId, rcnirel.id AS reviewCycleNodeInstanceReleaseId ");
        }
        // The version subquery is dialect-specific because SQL Server uses TOP 1 where the other
        // dialects use LIMIT 1; a document without versions keeps a row with null version columns.
        query.append(" FROM document d");
        // join only the most recently uploaded version of each document
        if (hibernateDialect != null && hibernateDialect.equals("org.hibernate.dialect.SQLServerDialect"))
            query.append(" LEFT JOIN document_version v ON v.id = (SELECT TOP 1 v2.id FROM document_version v2 WHERE v2.document_id = d.id ORDER BY v2.uploaded DESC)");
        else
            query.append(" LEFT JOIN document_version v ON v.id = (SELECT v2.id FROM document_version v2 WHERE v2.document_id = d.id ORDER BY v2.uploaded DESC LIMIT 1)");

        // Numeric ids are concatenated into the SQL text, while free-text terms go through named
        // parameters further down.
        query.append(" LEFT JOIN document_release rd ON rd.document_id=d.id AND rd.document_list_id="+activeDocumentListId);
        query.append(" JOIN object_planner op ON d.object_planner_id=op.id");
        query.append(" JOIN object o ON op.object_id = o.id");
        // This inner join confines the result to objects whose object list belongs to the given
        // subproject.
        query.append(" JOIN object_list ol ON ol.id = o.object_list_id AND ol.sub_project_id=" + subProjectId);
        // Object, planner and review-cycle release rows come from the active object list, so their
        // columns are null for objects not in that release.
        query.append(" LEFT JOIN object_release ro ON ro.object_list_release_id=" + activeObjectListId + " AND ro.object_id=op.object_id");
        query.append(" LEFT JOIN object_planner_release rop ON rop.object_id=ro.id AND rop.object_planner_id=op.id");
        query.append(" LEFT JOIN review_cycle_instance rci ON rci.id=op.review_cycle_instance_id");
        query.append(" LEFT JOIN review_cycle_instance_released rcirel ON rcirel.review_cycle_instance_id=rci.id AND rcirel.object_list_id=" + activeObjectListId);
        query.append(" LEFT JOIN review_cycle_node_instance rcni ON rcni.id=v.active_node_instance_id");
        query.append(" LEFT JOIN review_cycle_node rcn ON rcn.id=rcni.review_cycle_node_id");
        query.append(" LEFT JOIN review_cycle_cell rcc ON rcc.id=rcn.review_cycle_cell_id");
        query.append(" LEFT JOIN project_participation pp ON pp.id=rop.planner_id");
        query.append(" LEFT JOIN review_cycle_node_result rcnres ON rcnres.document_version_id=v.id AND rcnres.review_cycle_node_id=rcn.id");
        if (evalDelay) {
            query.append(" LEFT JOIN review_cycle_cell_instance_released rccirel ON rccirel.review_cycle_instance_id=rcirel.id AND rccirel.review_cycle_cell_id=rcc.id");
            query.append(" LEFT JOIN review_cycle_node_instance_released rcnirel ON rcnirel.review_cycle_cell_instance_id=rccirel.id AND rcnirel.review_cycle_node_instance_id=rcni.id");
        }

        // The IS NOT NULL branch is a neutral predicate, so every later filter can begin with AND
        // whichever branch was taken.
        if (!search.isWithInactivatedObjects()) {
            query.append(" WHERE d.invalidated=0 ");
        } else {
            query.append(" WHERE d.id IS NOT NULL ");
        }

        if (!search.isEmpty()) {
            if (search.getProjectParticipationId() != null && search.getProjectParticipationId() > 0)
                query.append(" AND pp.id=" + search.getProjectParticipationId());

            if (search.getObjectId() != null && search.getObjectId() > 0)
                query.append(" AND op.object_id=" + search.getObjectId());

            // Each substring is ORed across the released name (when a release row exists), the
            // document name (when none does) and the version name; parameter names are numbered by
            // the running size of likeParameters, so the content block below continues the count.
            if (search.getDocumentVersionName() != null && search.getDocumentVersionName().length() > 0) {
                if (reviewCycleStatusSearchInterpreter == null) {
                    reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
                }
                // For example, two name substrings bind searchTerm0 and searchTerm1, and a
                // following single content substring binds searchTerm2.
                ArrayList<String> searchSubstrings = reviewCycleStatusSearchInterpreter.getSearchSubstrings(search.getDocumentVersionName());
                query.append(" AND (");
                for (int i = 0; i < searchSubstrings.size(); i++) {
                    final String searchString = searchSubstrings.get(i);
                    String parameterName = "searchTerm" + likeParameters.size();
                    likeParameters.add("%" + searchString + "%");
                    query.append("((rd.id IS NOT NULL AND rd.name like :"+parameterName+") OR (rd.id IS NULL AND d.name like :"+parameterName+") OR v.name like :"+parameterName+")");
                    if (i < searchSubstrings.size() - 1)
                        query.append(" OR ");
                }
                query.append(")");
            }

            // Content terms test the released content when a release row exists and the document
            // content otherwise; version names are not searched here.
            if (search.getDocumentContent() != null && search.getDocumentContent().length() > 0) {
                if (reviewCycleStatusSearchInterpreter == null) {
                    reviewCycleStatusSearchInterpreter = new ReviewCycleStatusSearchInterpreter();
                }
                ArrayList<String> searchSubstrings = reviewCycleStatusSearchInterpreter.getSearchSubstrings(search.getDocumentContent());
                query.append(" AND (");
                for (int i = 0; i < searchSubstrings.size(); i++) {
                    final String searchString = searchSubstrings.get(i);
                    String parameterName = "searchTerm" + likeParameters.size();
                    likeParameters.add("%" + searchString + "%");
                    query.append("((rd.id IS NOT NULL AND rd.content like :"+parameterName+") OR (rd.id IS NULL AND d.content like :"+parameterName+"))");
                    if (i < searchSubstrings.size() - 1)
                        query.append(" OR ");
                }
                query.append(")");
            }

            // The type id is compared to the release row's type when one exists, otherwise to the
            // document's own type.
            if (search.getDocumentTypeId() != null) {
                query.append(" AND ((rd.id IS NULL AND d.document_type_id="+search.getDocumentTypeId()+") OR rd.document_type_id="+search.getDocumentTypeId()+")");
            }

            // Bounds are formatted in the JVM default time zone and compared as text literals with
            // inclusive >= and <=. An upload at exactly 00:00:00 on the from day is therefore included.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Upload bounds are skipped when the release-date mode is on; that mode instead
            // filters on one fixed version status further down.
            if (search.getUploadedFrom() != null && !search.isUseReleaseDate()) {
                Calendar uploadedFrom = Calendar.getInstance();
                uploadedFrom.setTime(search.getUploadedFrom());
                uploadedFrom.set(Calendar.HOUR_OF_DAY, 0);
                uploadedFrom.set(Calendar.MINUTE, 0);
                uploadedFrom.set(Calendar.SECOND, 0);
                query.append(" AND v.uploaded>='" + df.format(uploadedFrom.getTime()) + "'");
            }

            if (search.getUploadedTo() != null && !search.isUseReleaseDate()) {
                Calendar uploadedTo = Calendar.getInstance();
                uploadedTo.setTime(search.getUploadedTo());
                uploadedTo.set(Calendar.HOUR_OF_DAY, 23);
                uploadedTo.set(Calendar.MINUTE, 59);
                uploadedTo.set(Calendar.SECOND, 59);
                query.append(" AND v.uploaded<='" + df.format(uploadedTo.getTime()) + "'");
            }

            // With both cell ids set a row may sit in either cell; with only one set it must sit
            // in that cell.
            if (search.getReviewCycleCellId() != null && search.getReviewCycleCellId2() != null) {
                query.append(" AND (rcc.id=" + search.getReviewCycleCellId() + " OR rcc.id=" + search.getReviewCycleCellId2() + ")");
            } else if (search.getReviewCycleCellId() != null) {
                query.append(" AND rcc.id=" + search.getReviewCycleCellId());
            } else if (search.getReviewCycleCellId2() != null) {
                query.append(" AND rcc.id=" + search.getReviewCycleCellId2());
            }

            // Positive status values pick a branch; the three named constants map to fixed status
            // lists or to a missing version, and any other value is compared directly with
            // v.status.
            if (search.getDocumentStatus() > 0 && !search.isUseReleaseDate()) {
                switch (search.getDocumentStatus()) {
                    case DocumentVersion.NOTINREVIEW:
                        query.append(" AND v.id IS NOT NULL AND v.status!=2 AND v.status!=5 AND v.status!=7 AND v.status!=8 AND v.status!=11");
                        break;
                    case DocumentVersion.ACTIVE:
                        query.append(" AND (v.id IS NULL OR (v.status!=7 AND v.status!=4 AND v.status!=5)OR v.revised_document_version_id IS NOT NULL)");
                        break;
                    case DocumentVersion.NOTUPLOADED:
                        query.append(" AND v.id IS NULL");
                        break;
                    default :
                        query.append(" AND v.id IS NOT NULL AND v.status=" + search.getDocumentStatus() );
                }
            } else if (search.isUseReleaseDate()) {
                query.append(" AND v.id IS NOT NULL and v.status=2");
            }
        }

        // Every selected column is listed here, because databases that enforce strict grouping
        // reject non-aggregated columns that are missing from GROUP BY.
        query.append(" GROUP BY d.id, d.name, d.content, d.startDate, d.endDate, d.number");
        query.append(", v.id, v.name, v.uploaded, v.status ");
        query.append(", op.code, op.area, rop.code, rop.area");
        query.append(", rci.name, rcirel.name, pp.id, rcn.name, rcc.name, rcnres.arrivalDate" );

        if (evalDelay) {
            query.append(", rcnirel.duration, rccirel.id, rcnirel.id ");
        }

        if(logger.isDebugEnabled())
            logger.debug("Executing query: \n\n"+ query.toString()+"\n\n");

        // Each alias is given an explicit Hibernate type; documentNumber is read as an integer and
        // the date columns as dates, so time-of-day parts are dropped in the maps.
        SQLQuery sqlQuery = getSession().createSQLQuery(query.toString()).addScalar("documentId", Hibernate.INTEGER)
                .addScalar("documentName", Hibernate.STRING)
                .addScalar("documentContent", Hibernate.STRING)
                .addScalar("documentNumber", Hibernate.INTEGER)
                .addScalar("documentStartDate", Hibernate.DATE)
                .addScalar("documentEndDate", Hibernate.DATE)
                .addScalar("dvId", Hibernate.INTEGER)
                .addScalar("dvName", Hibernate.STRING)
                .addScalar("uploadDate", Hibernate.DATE)
                .addScalar("dvStatus", Hibernate.INTEGER)
                .addScalar("opCode", Hibernate.STRING)
                .addScalar("opName", Hibernate.STRING)
                .addScalar("opRelCode", Hibernate.STRING)
                .addScalar("opRelName", Hibernate.STRING)
                .addScalar("rciName", Hibernate.STRING)
                .addScalar("rciRelName", Hibernate.STRING)
                .addScalar("ppId", Hibernate.INTEGER)
                .addScalar("activeNodeName", Hibernate.STRING)
                .addScalar("activeCellName", Hibernate.STRING)
                .addScalar("nodeResultArrivalDate", Hibernate.DATE);

        if(evalDelay)
            sqlQuery.addScalar("nodeDuration", Hibernate.INTEGER)
                    .addScalar("reviewCycleCellInstanceReleaseId", Hibernate.INTEGER)
                    .addScalar("reviewCycleNodeInstanceReleaseId", Hibernate.INTEGER);

        // Binding uses the same index order in which the names were generated, so searchTerm0
        // always receives the first collected pattern.
        for (int i = 0; i < likeParameters.size(); i++) {
            sqlQuery.setString("searchTerm" + i, likeParameters.get(i));
        }

        // AliasToEntityMapResultTransformer turns each row into a map from alias to value, for
        // example documentId to an Integer.
        List<Map> mappedResults = sqlQuery.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE).list();

        return mappedResults;
    }


    /**
     * Selects DocumentImpl rows of one object or, when no object id is given, of one subproject,
     * optionally filtered by type, planner state and version upload dates.
     */
    @Override
    public List getDocumentsForReviewStatus(Integer subProjectId, Date uploadedFrom, Date uploadedTo, Integer documentTypeId, Integer objectId, boolean mustHaveDocumentVersions, boolean showDocumentsOfDeletedObjectPlanners) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);

        // A date bound implies the document has versions, so the flag is required whenever either
        // bound is set, not only when mustHaveDocumentVersions is true.
        if (mustHaveDocumentVersions || uploadedFrom != null || uploadedTo != null) {
            crit.add(Restrictions.like("hasDocumentVersions",Boolean.TRUE));
        }

        // The objectPlanner subcriteria is created once and reused, so the object filter and the
        // inactive filter share one join.
        Criteria opCrit = crit.createCriteria("objectPlanner");

        // The object id takes precedence and subProjectId is then ignored entirely.
        if (objectId != null) {
            opCrit.createCriteria("object").add(Restrictions.idEq(objectId));
        } else {
            crit.createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));
        }

        if (documentTypeId != null) {
            crit.createCriteria("documentType").add(Restrictions.idEq(documentTypeId));
        }

        if (!showDocumentsOfDeletedObjectPlanners)
            opCrit.add(Restrictions.like("inactive", Boolean.FALSE));

        // A document matches if any one of its versions was uploaded within the bounds; both
        // bounds are inclusive whole days in the JVM default time zone.
        if (uploadedFrom != null || uploadedTo != null) {
            Criteria dvCrit = crit.createCriteria("documentVersions");
            Calendar cal = Calendar.getInstance();
            if (uploadedFrom != null) {
                cal.setTime(uploadedFrom);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                dvCrit.add(Restrictions.ge("uploaded", cal.getTime()));
            }

            if (uploadedTo != null) {
                // The same calendar is reused; every time field is overwritten, so nothing from
                // the from bound carries over.
                cal.setTime(uploadedTo);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);

                dvCrit.add(Restrictions.le("uploaded", cal.getTime()));
            }
        }

        return crit.list();
    }

    /**
     * Lists documents by subproject, object or object planner with optional upload, type and
     * planner filters, then swaps each hit for its last released or unreleased form.
     */
    @Override
    public List getUploaded(Integer id, int filter, Date uploadedFrom, Date uploadedTo, Serializable documentTypeId, Serializable projectParticipationId, Integer activeDocumentListId, boolean isWithInvalidatedObjects) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        if (!isWithInvalidatedObjects)
            crit.add(Restrictions.eq("invalidated", false));

        // As in getDocumentsForReviewStatus, any single version uploaded between start of the from
        // day and 23:59:59.999 of the to day qualifies the document.
        if (uploadedFrom != null || uploadedTo != null) {
            Criteria dvCrit = null;
            dvCrit = crit.createCriteria("documentVersions");
            Calendar cal = Calendar.getInstance();
            if (uploadedFrom != null) {
                cal.setTime(uploadedFrom);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                dvCrit.add(Restrictions.ge("uploaded", cal.getTime()));
            }

            if (uploadedTo != null) {
                cal.setTime(uploadedTo);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                dvCrit.add(Restrictions.le("uploaded", cal.getTime()));
            }
        }

        // A type id of Integer 0 is treated as no type filter.
        if (Integer.valueOf(0).equals(documentTypeId))
            documentTypeId = null;

        if (documentTypeId != null) {
            crit.createCriteria("documentType").add(Restrictions.idEq(documentTypeId));
        }


        Criteria opCrit = null;

        // A participation id of Integer 0 likewise means no planner filter.
        if (Integer.valueOf(0).equals(projectParticipationId))
            projectParticipationId = null;

        // opCrit keeps the objectPlanner subcriteria so later steps reuse it; creating a second
        // subcriteria on the same association path is rejected by Hibernate.
        if (projectParticipationId != null) {
            opCrit = crit.createCriteria("objectPlanner");
            opCrit.createCriteria("planner").add(Restrictions.idEq(projectParticipationId));
        }

        // The version join can repeat a document once per matching version, and the distinct root
        // transformer collapses those repeats.
        crit.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

        // Without invalidated objects, both the document's invalidated flag and the planner's
        // inactive flag must be false.
        if (!isWithInvalidatedObjects) {
            if (opCrit == null) {
                opCrit = crit.createCriteria("objectPlanner");
            }
            opCrit.add(Restrictions.eq("inactive", false));
        }

        List<Document> results = new ArrayList<Document>();
        List<Document> resultsWithRelDocs = new ArrayList<Document>();
        // An unknown filter leaves results as the empty list, so this method returns an empty list
        // where getUploaded(id, filter) returns null.
        switch (filter) {
            case DocumentDAO.SUBPROJECT:
                results = crit.createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(id)).list();
                break;
            case DocumentDAO.OBJECT:
                if (opCrit == null) {
                    results = crit.createCriteria("objectPlanner").createCriteria("object").add(Restrictions.idEq(id)).list();
                } else
                    results = opCrit.createCriteria("object").add(Restrictions.idEq(id)).list();
                break;
            case DocumentDAO.OBJECTPLANNER:
                if (opCrit == null) {
                    results = crit.createCriteria("objectPlanner").add(Restrictions.idEq(id)).list();
                } else
                    results = opCrit.add(Restrictions.idEq(id)).list();
                break;
        }

        // The returned list may mix DocumentImpl and ReleasedDocument objects, one per document
        // that survives the list check.
        Document releasedOrImplDocument = null;
        for (Document result : results) {
            releasedOrImplDocument = ((DocumentImpl) result).getLastReleasedOrImplDocument();

            // skip released documents that belong to another document list than the active one
            if (activeDocumentListId >= 0 && (releasedOrImplDocument instanceof ReleasedDocument)) {
                if (!((ReleasedDocument) releasedOrImplDocument).getDocumentList().getId().equals(activeDocumentListId))
                    continue;
            }
            resultsWithRelDocs.add(releasedOrImplDocument);
        }

        return resultsWithRelDocs;
    }

    /**
     * Uses Session.get, so a missing id yields null rather than a proxy.
     */
    @Override
    public DocumentDateHistoryPart getDocumentDateHistoryPart(Integer id) {
        return (DocumentDateHistoryPart) getSession().get(DocumentDateHistoryPart.class, id);
    }

    /**
     * Saves the part and reads it back by its generated Integer key.
     */
    @Override
    public DocumentDateHistoryPart insert(DocumentDateHistoryPart part) {
        return getDocumentDateHistoryPart((Integer) getSession().save(part));
    }

    @Override
    public void delete(DocumentDateHistoryPart part) {
        getSession().delete(part);
    }

    /**
     * Loads every DocumentImpl through the support class, invalidated ones included.
     */
    @Override
    public Collection<DocumentImpl> getAllUnreleased() {
        return loadAllHibernate(DocumentImpl.class);
    }

    /**
     * The type must be non-null because its id is read directly; only unreleased documents are
     * searched.
     */
    @Override
    public List getDocumentsByDocumentType(DocumentType type) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        crit.createCriteria("documentType").add(Restrictions.idEq(type.getId()));
        return crit.list();
    }

    /**
     * Same type filter applied to ReleasedDocument rows.
     */
    @Override
    public List getReleasedDocumentsByDocumentType(DocumentType type) {
        Criteria crit = getSession().createCriteria(ReleasedDocument.class);
        crit.createCriteria("documentType").add(Restrictions.idEq(type.getId()));
        return crit.list();
    }

    /**
     * Unlike getUploaded, invalidated documents of the planner are included.
     */
    @Override
    public List getAllUnreleasedByObjectPlanner(Integer objectPlannerImplId) {
        return getSession().createCriteria(DocumentImpl.class).createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerImplId)).list();
    }

    /**
     * The flag is matched exactly, so false returns only valid documents and true returns only
     * invalidated ones.
     */
    @Override
    public List getAllUnreleasedBySubProject(Integer subProjectId, boolean invalidated) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        crit.createCriteria("documentList").createCriteria("subProject").add(Restrictions.idEq(subProjectId));
        crit.add(Restrictions.eq("invalidated", invalidated));

        return crit.list();
    }

    /**
     * Finds the document in the given object planner whose asBuiltReference points to the source
     * document; uniqueResult gives null for none and throws if several match.
     */
    @Override
    public DocumentImpl getForAsBuiltReference(Integer sourceDocumentId, Integer objectPlannerId) {
        Criteria crit = getSession().createCriteria(DocumentImpl.class);
        crit.createCriteria("asBuiltReference").add(Restrictions.idEq(sourceDocumentId));
        crit.createCriteria("objectPlanner").add(Restrictions.idEq(objectPlannerId));
        return (DocumentImpl) crit.uniqueResult();
    }

}
