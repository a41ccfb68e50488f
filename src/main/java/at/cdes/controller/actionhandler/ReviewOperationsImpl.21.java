package at.cdes.controller.actionhandler;

import at.cdes.bo.data.cycle.ReviewCycleEntryResultImpl;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnectionResultImpl;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.TemporaryDocumentVersion;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.ProjectParticipant;
import at.cdes.bo.data.project.ProjectParticipantDateHistoryPart;
import at.cdes.bo.data.project.ProjectParticipation;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.date.HolidayCalculatorFactory;
import at.cdes.bo.file.UploadFileHandler;
import at.cdes.controller.apiHelper.ReviewCycleInterpretationHelper;
import at.cdes.db.dao.DocumentDAO;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ObjectPlannerDAO;
import at.cdes.db.dao.ReviewCycleCellConnectionResultDAO;
import at.cdes.db.dao.ReviewCycleEntryResultDAO;
import at.cdes.db.dao.SubProjectDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import java.util.Collection;
import java.util.List;
import org.apache.log4j.Logger;
import org.xnap.commons.i18n.I18n;

/**
 * Service implementation of review operations. Apart from the participant repair routine, its
 * methods pass straight through to the DAOs, the task operations and the upload file handler.
 */
public class ReviewOperationsImpl implements ReviewOperations
{
	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

	private DocumentDAO documentDAO;
	private DocumentVersionDAO documentVersionDAO;
	private ObjectPlannerDAO objectPlannerDAO;
	private ReviewCycleCellConnectionResultDAO reviewCycleCellConnectionResultDAO;
	private ReviewCycleEntryResultDAO reviewCycleEntryResultDAO;
	private ReviewCycleInterpretationHelper reviewCycleInterpretationHelper;
	private SubProjectDAO subProjectDAO;
	private HolidayCalculatorFactory holidayCalculatorFactory;
	private UploadFileHandler uploadFileHandler;
	private TaskOperations taskOperations;
	private String hibernateDialect;

	public void setReviewCycleInterpretationHelper(ReviewCycleInterpretationHelper reviewCycleInterpretationHelper)
   {
      this.reviewCycleInterpretationHelper = reviewCycleInterpretationHelper;
   }

	/**
	 * Runs two passes: first over cell connection results, then over entry results, both limited
	 * to one network when networkId is set. A record is inconsistent when its participant's
	 * participation differs from the planner of the released object planner. With checkOnly,
	 * inconsistencies are only logged and counted, and nothing is written.
	 */
	@Override
	public void insertRepairConnectionAndEntryResults(boolean checkOnly, Integer networkId)
	{
		// Finds and, unless checkOnly is set, repairs inconsistent ProjectParticipants in
		// ReviewCycleCellConnectionResults and ReviewCycleEntryResults
		log.info("######################################################################################################");
		log.info("####################   InsertRepairConnectionAndEntryResults() START");
		log.info("######################################################################################################");

		// first, we loop through all ReviewCycleCellConnectionResults
		List<ReviewCycleCellConnectionResultImpl> allCellConnectionResults;

		if (networkId == null)
		{
			log.info("fetching all CellConnectionResults, network id is null");
			allCellConnectionResults = reviewCycleCellConnectionResultDAO.getAll();
		} else
		{
			log.info("fetching all CellConnectionResults of network with id=[" + networkId + "]");
			allCellConnectionResults = reviewCycleCellConnectionResultDAO.getAllByNetwork(networkId);
		}

		log.info("---------------------------------------------------------------------------------------------");

		log.info(">> Starting to loop through CellConnectionResults, size=[" + allCellConnectionResults.size() + "]");

		// errorCount covers both passes. It includes missing planners, unresolved participants and
		// caught exceptions.
		int inconsistentCellConnectionCount = 0, inconsistentEntryResultsCount = 0;
		int repairedCellConnectionResults = 0, repairedEntryResults = 0;
		int errorCount = 0;

		// These counters start at 1 and feed only the progress log, so the first line reads "1
		// from N". They are not part of the final summary.
		int checkedCellConnectionResultsCount = 1, checkedEntryResultsCount = 1;

		for (ReviewCycleCellConnectionResultImpl connRes : allCellConnectionResults)
		{
			log.info("+++++++++++++          working on CellConnectionResult " + checkedCellConnectionResultsCount + " from " + allCellConnectionResults.size());
			checkedCellConnectionResultsCount++;

			// The signature time is read later for the log and the history check, so an unsigned
			// record would throw there.
			if (connRes.getSignature() == null)
			{
				// unsigned connections are skipped
				continue;
			}

			// Each record gets its own try so one bad record is logged, counted and skipped
			// instead of ending the run. An empty node list makes iterator().next() throw, and any
			// null in the getter chains below throws too; both end up in the catch.
			try
			{
				// take the first node result of the destination cell
				ReviewCycleNodeResult firstNodeRes = (ReviewCycleNodeResult) connRes.getDestinationReviewCycleCellResult().getReviewCycleNodeResultsSortedByPosition(true).iterator().next();

				// now load the released objectplanner (from the object on which it was uploaded) and proceed with only this object!
				ReleasedObjectPlanner opRel = objectPlannerDAO.getReleasedObjectPlanner(firstNodeRes.getActiveObjectListOfDocumentArrival().getId(),
						connRes.getSourceDocumentVersion().getDocument().getObjectPlanner().getId());
				// Without a released planner there is nothing to compare the participation with,
				// so the record counts as an error and is skipped.
				if (opRel == null)
				{
					log.info(">>>> ERROR: Could not find released objectPlanner for CellConnectionResult with id=[" + connRes.getId() + "] -> first NodeResult of documentVersion has id=[" + firstNodeRes.getId() + "]");
					errorCount++;
					continue;
				}

				// get participation ids for comparison
				Integer connResParticipantId = connRes.getProjectParticipant().getParticipation().getId();
				Integer opRelParticipantId = opRel.getPlanner().getId();
				Project project = opRel.getPlanner().getProject();

				// Integer ids must be compared with equals. With == two equal ids outside the
				// small boxed cache (-128..127) would count as different and be reported as
				// inconsistent.
				if (!(connResParticipantId.equals(opRelParticipantId)))
				{
					// found inconsistent connection
					String orgNames = "'" + connRes.getProjectParticipant().getOrganisationPerson().getOrganisation().getName() + "' != '" + opRel.getPlanner().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + "'";
					log.info("*****************************************************");
					log.info("*** Found Inconsistent CellConnectionResult:" + "\norganisations:[" + orgNames + "] " + "\ncellConnResId=[" + connRes.getId() + "] " + "\ndestinationDocVersionNumber=[" + connRes.getDestinationDocumentVersion().getName() + "] docVersionId=[" + connRes.getDestinationDocumentVersion() + "]\n CellConnectionResult participantName=[" + connRes.getProjectParticipant().getOrganisationPerson().getPerson().getInverseCommonName() + "] participantId=[" + connRes.getProjectParticipant().getId() + "] participationId=[" + connResParticipantId + "]" + "\nrelObjPlPlannerParticipationId=[" + opRelParticipantId + "]" + "\nprojectName=[" + project.getName() + "] projectId=[" + project.getId() + "]" + "\nfirst nodeResult of documentVersion has id=[" + firstNodeRes.getId() + "];" + " releasedObjectPlanner at time of signature has id=[" + opRel.getId() + "]" + "\ndocumentVersion was signed at time=[" + connRes.getSignature().getTime() + "]");

					inconsistentCellConnectionCount++;

					if (!checkOnly)
					{
						// we are asked to repair the connection!
						// so we have to change the ProjectParticipant to the one of the released planner's participation

						ProjectParticipant correctParticipant = null;

						// Valid participants are searched first, matched by organisation person
						// id. The first match in map iteration order wins.
						ProjectParticipation pp = opRel.getPlanner();
						for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values())
						{
							// search for the correct person on the releasedObjectPlanner
							if (p.getOrganisationPerson().getId().equals(connRes.getProjectParticipant().getOrganisationPerson().getId()))
							{
								correctParticipant = p;
								break;
							}
						}

						if (correctParticipant == null)
						{
							// the person may have been removed from the participation; look for an invalid participant that was valid at signature time
							for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getInvalidProjectParticipants().values())
							{
								if (!p.getOrganisationPerson().getId().equals(connRes.getProjectParticipant().getOrganisationPerson().getId()))
									continue;

								// A history part matches only if it starts strictly before and
								// ends strictly after the signature time; a null start or end
								// means open on that side. A part that begins at the exact instant
								// of signing does not match.
								for (ProjectParticipantDateHistoryPart hist : (Collection<ProjectParticipantDateHistoryPart>) p.getDateHistory().values())
								{
									// we found the participant that is in this projectParticipation and has a validity that covers the signature-time of the connection
									if ((hist.getStartDate() == null || hist.getStartDate().before(connRes.getSignature().getTime())) && (hist.getEndDate() == null || hist.getEndDate().after(connRes.getSignature().getTime())))
									{
										correctParticipant = p;
										break;
									}
								}
								// Leave the outer loop at the first invalid participant with a
								// covering period.
								if (correctParticipant != null)
									break;
							}
						}

						// If neither search finds a participant, the record stays unchanged. It
						// counts as an error, not as a repair.
						if (correctParticipant == null)
						{
							log.info(">>>> ERROR: could not find correct Participant for this participation!");
							errorCount++;
						} else
						{
							// re-save the connection with the correct participant!
							connRes.setProjectParticipant(correctParticipant);
							// Each record is updated on its own, so repairs made before a later
							// failure are kept.
							reviewCycleCellConnectionResultDAO.update(connRes);

							log.info("### Successfully repaired cellConnectionResult! new ProjectParticipant has id=[" + correctParticipant.getId() + "] and name=[" +
									correctParticipant.getOrganisationPerson().getPerson().getInverseCommonName() + "]");
							repairedCellConnectionResults++;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.info(">>>> ERROR: caught Exception for CellConnectionResult with id=[" + connRes.getId() + "] --> \n"
						+ e.getMessage());
				errorCount++;
			}
		}


		// ##########################################################################################################################
		// NOW WORK ON ENTRY RESULTS
		// ##########################################################################################################################

		List<ReviewCycleEntryResultImpl> allEntryResults;

		// The second pass uses the same network filter as the first.
		if (networkId == null)
		{
			log.info("fetching all ReviewCycleEntryResults, network id is null");
			allEntryResults = reviewCycleEntryResultDAO.getAll();
		} else
		{
			log.info("fetching all ReviewCycleEntryResults of network with id=[" + networkId + "]");
			allEntryResults = reviewCycleEntryResultDAO.getAllByNetwork(networkId);
		}

		log.info("---------------------------------------------------------------------------------------------");

		log.info(">> Starting to loop through ReviewCycleEntryResults, size=[" + allEntryResults.size() + "]");

		for (ReviewCycleEntryResultImpl entryRes : allEntryResults)
		{
			log.info("+++++++++++++          working on EntryResult " + checkedEntryResultsCount + " from " + allEntryResults.size());
			checkedEntryResultsCount++;

			if (entryRes.getSignature() == null)
			{
				// unsigned entry results are skipped
				continue;
			}

			try
			{
				// If the destination planner is not a ReleasedObjectPlanner, this cast throws and
				// the record is counted as an error by the catch below.
				ReleasedObjectPlanner opRel = (ReleasedObjectPlanner) entryRes.getDestinationObjectPlanner();
				if (opRel == null)
				{
					log.info(">>>> ERROR: Could not find released objectPlanner for EntryResult with id=[" + entryRes.getId() + "]");
					errorCount++;
					continue;
				}

				// get participation ids for comparison
				Integer entryResParticipantId = entryRes.getProjectParticipant().getParticipation().getId();
				Integer opRelParticipantId = opRel.getPlanner().getId();
				Project project = opRel.getPlanner().getProject();

				if (!(entryResParticipantId.equals(opRelParticipantId)))
				{
					// found inconsistent entry result
					String orgNames = "'" + entryRes.getProjectParticipant().getOrganisationPerson().getOrganisation().getName() + "' != '" + opRel.getPlanner().getMainParticipant().getOrganisationPerson().getOrganisation().getName() + "'";
					log.info("*****************************************************");
					log.info("Found Inconsisten ReviewCycleEntryResult: organisations:[" + orgNames + "] " + "\nentryResultId=[" + entryRes.getId() + "] " + "\ndestinationDocVersionNumber=[" + entryRes.getDocumentVersion().getName() + "] " + "\nReleasedObjectPlannerId=[" + opRel.getId() + "] " + "\nentryResultParticipationId=[" + entryResParticipantId + "] " + "\nrelObjPlPlannerParticipationId=[" + opRelParticipantId + "] " + "\nprojectName=[" + project.getName() + "] " + "\nprojectId=[" + project.getId() + "]" + "\ndocumentVersion was signed at time=[" + entryRes.getResultDate() + "]");

					inconsistentEntryResultsCount++;

					if (!checkOnly)
					{
						// we are asked to repair the entry result!
						// so we have to change the ProjectParticipant to the one of the released planner's participation
						ProjectParticipant correctParticipant = null;
						ProjectParticipation pp = opRel.getPlanner();
						for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getProjectParticipants().values())
						{
							// search for the correct person on the releasedObjectPlanner
							if (p.getOrganisationPerson().getId().equals(entryRes.getProjectParticipant().getOrganisationPerson().getId()))
							{
								correctParticipant = p;
								break;
							}
						}
						if (correctParticipant == null)
						{
							// the person may have been removed from the participation; look for an invalid participant that was valid at result time
							for (ProjectParticipant p : (Collection<ProjectParticipant>) pp.getInvalidProjectParticipants().values())
							{
								if (!p.getOrganisationPerson().getId().equals(entryRes.getProjectParticipant().getOrganisationPerson().getId()))
									continue;

								// This pass checks validity against the result date, not the
								// signature time used for connections. A null result date makes
								// before()/after() throw, and the catch counts it as an error.
								for (ProjectParticipantDateHistoryPart hist : (Collection<ProjectParticipantDateHistoryPart>) p.getDateHistory().values())
								{
									// we found the participant that is in this projectParticipation and has a validity that covers the result date
									if ((hist.getStartDate() == null || hist.getStartDate().before(entryRes.getResultDate())) && (hist.getEndDate() == null || hist.getEndDate().after(entryRes.getResultDate())))
									{
										correctParticipant = p;
										break;
									}
								}
								if (correctParticipant != null)
									break;
							}
						}

						if (correctParticipant == null)
						{
							log.info(">>>> ERROR: could not find correct Participant for this participation!");
							errorCount++;
						} else
						{
							// re-save the entry result with the correct participant!
							entryRes.setProjectParticipant(correctParticipant);
							reviewCycleEntryResultDAO.update(entryRes);

							log.info("### Successfully repaired entryResult! new ProjectParticipant has id=[" + correctParticipant.getId() + "] and name=[" +
									correctParticipant.getOrganisationPerson().getPerson().getInverseCommonName() + "]");
							repairedEntryResults++;
						}
					}
				}
			}
			catch (Exception e)
			{
				log.info(">>>> ERROR: caught Exception for ReviewCycleEntryResult with id=[" + entryRes.getId() + "] --> \n"
						+ e.getMessage());
				errorCount++;
			}
		}

		log.info("######################################################################################################");
		// The totals cover both passes. Repaired counts stay zero when checkOnly is set.
		log.info("finished function InsertRepairConnectionAndEntryResults() with " + errorCount + " errors");
		log.info("found [" + inconsistentCellConnectionCount + "] inconsistent ReviewCycleCellConnectionResults");
		log.info("found [" + inconsistentEntryResultsCount + "] inconsistent ReviewCycleEntryResults");
		log.info("repaired [" + repairedCellConnectionResults + "] inconsistent ReviewCycleCellConnectionResults");
		log.info("repaired [" + repairedEntryResults + "] inconsistent ReviewCycleEntryResults");
		log.info("######################################################################################################");

	}

	/**
	 * Only the uploaded file is removed here; the TemporaryDocumentVersion itself is not touched.
	 * Without a file name this does nothing.
	 */
	@Override
	public void deleteTemporaryDocumentVersion(TemporaryDocumentVersion tdv)
	{
		// delete uploaded file (if available)
		if (tdv.getFileName() == null)
		{
			return;
		}

		log.info("Deleting uploaded file of TemporaryDocumentVersion, documentVersionName=[" + tdv.getName() + "] filename=[" + tdv.getFileName() + "]");
		uploadFileHandler.deleteUploadFile(tdv.getFileName());
	}

	@Override
	public boolean hasProjectParticipationAttachedReviewTasks(Integer projectParticipationId)
	{
		return taskOperations.getAllAttachedReviewTasksByParticipation(projectParticipationId).isEmpty();
	}

	@Override
	public List getAttachedReviewTasksByProjectParticipation(Integer projectParticipationId)
	{
		return taskOperations.getAllAttachedReviewTasksByParticipation(projectParticipationId);
	}

	@Override
	public DocumentVersion getDocumentVersionByName(String documentVersionName, Integer projectId)
	{
		return documentVersionDAO.getDocumentVersionByName(documentVersionName, projectId);
	}

	@Override
	public List testCompactReviewStatus(Integer activeObjectListId, Integer activeDocumentListId, ReviewCycleStatusSearch search, I18n i18n)
	{
		return documentDAO.getCompactReviewStatus(activeObjectListId, activeDocumentListId, search, i18n, hibernateDialect, null);
	}

	public void setSubProjectDAO(SubProjectDAO subProjectDAO)
	{
		this.subProjectDAO = subProjectDAO;
	}

	public void setHolidayCalculatorFactory(HolidayCalculatorFactory holidayCalculatorFactory)
	{
		this.holidayCalculatorFactory = holidayCalculatorFactory;
	}
}
