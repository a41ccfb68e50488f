package at.cdes.controller.actionhandler;
import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNode;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResultImpl;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocumentList;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.project.Project;
import at.cdes.bo.data.project.SubProject;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.data.task.ReviewTask;
import at.cdes.bo.data.task.SelectCellConnectionTask;
import at.cdes.db.dao.DocumentVersionDAO;
import at.cdes.db.dao.ProjectDAO;
import at.cdes.db.dao.ReviewCycleCellResultDAO;
import at.cdes.db.dao.ReviewCycleInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeInstanceDAO;
import at.cdes.db.dao.ReviewCycleNodeResultDAO;
import at.cdes.db.dao.ReviewCyclePositionResultDAO;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.TapestryI18nHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Maintenance operations over review cycles: finding positions without signatures, moving a
 * document version back to an earlier node, and counting or restoring missing tasks.
 */
public class ReviewOperationsImpl implements ReviewOperations {

	private DocumentVersionDAO documentVersionDAO;
	private ProjectDAO projectDAO;
	private ReviewCycleNodeInstanceDAO reviewCycleNodeInstanceDAO;
	private ReviewCyclePositionResultDAO reviewCyclePositionResultDAO;
	private ReviewCycleCellResultDAO reviewCycleCellResultDAO;
	private ReviewCycleNodeResultDAO reviewCycleNodeResultDAO;
	private ReviewCycleInstanceDAO reviewCycleInstanceDAO;
	private TaskOperations taskOperations;

	private static final Logger log = Logger.getLogger(ReviewOperationsImpl.class);

	@Override
	public void updateRepairFinishedNodeResultErrors(boolean verbose) {

		Calendar start = Calendar.getInstance();
		// set() leaves seconds and milliseconds at their values from the current time, and the
		// month argument is zero-based. The window ends at the moment of the call.
		start.set(2008, 11, 14, 21, 0);

		Calendar end = Calendar.getInstance();

		List<ReviewCycleNodeResultImpl> nodeResults = reviewCycleNodeResultDAO.getAllFinishedWithinTime(start.getTime(),
				end.getTime());

		log.info("Found " + nodeResults.size() + " finished ReviewCycleNodeResults within specified time interval");

		List<Integer> uniquePositions = new ArrayList<Integer>();
		List<Integer> repairedDocumentVersions = new ArrayList<Integer>();

		for (ReviewCycleNodeResultImpl nodeResult : nodeResults) {

			for (Integer resultId : repairedDocumentVersions) {
				if (resultId.equals(nodeResult.getDocumentVersion().getId())) {
				}
			}

			// check for errors

			int dvStatus = nodeResult.getDocumentVersion().getStatus();

			if (dvStatus == 7
					|| dvStatus == 4
					|| dvStatus == 5) {
				continue;

			}

			nodeResult.getReviewCycleNodePositionResults().values();

			SubProject sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

			log.info(">>>>>> DocumentVersion=[" + nodeResult.getDocumentVersion().getName() + " (id="
					+ nodeResult.getDocumentVersion().getId() + ")] -> Checking nodeResult for node ["
					+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + "]" + " subProject=["
					+ sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=[" + sp.getProject().getCode() + " "
					+ sp.getProject().getName() + " (" + sp.getProject().getId() + ")] network=["
					+ sp.getProject().getNetwork().getName() + " (" + sp.getProject().getNetwork().getId() + ")]");

			// iterate all the positions and check if signature existed

			ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList().getId(),
					nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getReviewCycleCellInstance()
							.getReviewCycleInstance().getId());

			// The node instance release is looked up by this result's node, inside the release of
			// the cycle instance the document version currently sits in.
			ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease.getId(),
					nodeResult.getReviewCycleNode().getId());

			List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
					nodeInstanceRelease, nodeResult.getDocumentVersion());

			for (ReviewCyclePosition position : positions) {
				for (Integer pos : uniquePositions) {
					if (pos.equals(position.getId())) {
					}
				}
				uniquePositions.add(position.getId());
				List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm().getId(),
						nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), position
								.getProjectParticipation().getId());

				// A position is in error when it has no signed result at all, or when any of its
				// results has a null signature.
				boolean foundError = false;
				if (results.size() == 0) {
					log.info("ERROR FOUND: found no results for position with id=[" + position.getId() + "] participation=["
							+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getOrganisation()
									.getName() + " ("
							+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson().getPerson()
									.getCommonName() + "]" + " realm=[" + position.getRealm().getCode() + " "
							+ position.getRealm().getName() + "]" + " -- the documentVersion is currently at node=["
							+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion().getActualReviewCycleNode()
									.getName()) + "] with node_instance_id=["
							+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() + "]");
					foundError = true;
				} else {
					for (ReviewCyclePositionResult result : results) {
						if (result.getSignature() == null) {
							log
									.info("ERROR FOUND: found result where signature is null resultId=[" + result.getId()
											+ "] participation=["
											+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson()
													.getOrganisation().getName()
											+ " ("
											+ position.getProjectParticipation().getMainParticipant().getOrganisationPerson()
													.getPerson().getCommonName() + " -> signed by "
											+ result.getProjectParticipant().getOrganisationPerson().getPerson().getCommonName()
											+ ")]" + " realm=[" + position.getRealm().getCode() + " "
											+ position.getRealm().getName() + "]" + "  -- the documentVersion is currently at node=["
											+ TapestryI18nHelper.getLocalizedString(nodeResult.getDocumentVersion()
													.getActualReviewCycleNode().getName()) + "] with node_instance_id=["
											+ nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance().getId() + "]");
							foundError = true;
						}
					}
				}
				if (!foundError) {
					continue;
				}

				// error found --- revert node and delete newer reviewTasks

				if (nodeResult.getDocumentVersion().getDocument().getLastDocumentVersion().getId().equals(
						nodeResult.getDocumentVersion().getId())) {
					// repair error

				} else {
					// Only the document's last version is repaired. When a newer version exists,
					// the position is logged and the next position is checked.
					log
							.info("FOUND FINISHED DOCUMENTVERSION: documentVersion was finished and a new version was uploaded!");
					continue;
				}

				log
						.info(">>>>>REPAIRING DOCUMENTVERSION[" + nodeResult.getDocumentVersion().getName() + " (id="
								+ nodeResult.getDocumentVersion().getId() + ")] -> Checking nodeResult for node ["
								+ TapestryI18nHelper.getLocalizedString(nodeResult.getReviewCycleNode().getName()) + "]"
								+ " subProject=[" + sp.getCode() + " " + sp.getName() + " (" + sp.getId() + ")] project=["
								+ sp.getProject().getCode() + " " + sp.getProject().getName() + " (" + sp.getProject().getId()
								+ ")] network=[" + sp.getProject().getNetwork().getName() + " ("
								+ sp.getProject().getNetwork().getId() + ")]");

				// skip the node instances up to and including the current one
				boolean pastActualNodeInstance = false;

				List<ReviewCycleNodeInstanceRelease> nodeInstancesRel = nodeInstanceRelease.getReviewCycleCellInstance()
						.getReviewCycleNodeInstancesSortedByPosition();

				// The loop skips node instances up to and including nodeInstanceRelease and
				// handles only the first one after it, because the break below ends the loop. With
				// instances at positions 1, 2 and 3 and the match at 2, only 3 is handled. When
				// the match is last, nothing is repaired.
				for (ReviewCycleNodeInstanceRelease nodeInstanceRel : nodeInstancesRel) {
					if (pastActualNodeInstance == false) {

						if (nodeInstanceRel.getId().equals(nodeInstanceRelease.getId())) {
							pastActualNodeInstance = true;
						}
						continue;
					}
					// check for errors in node

					DocumentVersion dv = nodeResult.getDocumentVersion();

					// remember this document version as repaired
					repairedDocumentVersions.add(dv.getId());

					List<ReviewCycleNode> nodes = dv.getActualReviewCycleNode().getReviewCycleCell()
							.getReviewCycleNodesSortedByPosition();
					// Walks the nodes of the actual node's cell in position order. Nodes without a
					// result for this version are skipped, and the first node where an error is
					// found ends the walk.
					for (ReviewCycleNode node : nodes) {
						ReviewCycleNodeResult _nodeResult = getReviewCycleNodeResult(node, dv);
						if (_nodeResult == null) {
							continue;
						}

						// check for errors

						int dv_Status = nodeResult.getDocumentVersion().getStatus();

						if (dv_Status == 7
								|| dv_Status == 4
								|| dvStatus == 5) {
							continue;

						}

						nodeResult.getReviewCycleNodePositionResults().values();

						SubProject _sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

						ReviewCycleInstanceRelease _instanceRelease = reviewCycleInstanceDAO.getReleased(_sp.getActiveObjectList()
								.getId(), nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
								.getReviewCycleCellInstance().getReviewCycleInstance().getId());

						ReviewCycleNodeInstanceRelease _nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(
								_instanceRelease.getId(), nodeResult.getReviewCycleNode().getId());

						List<ReviewCyclePosition> _positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
								_nodeInstanceRelease, nodeResult.getDocumentVersion());

						boolean _foundError = false;
						for (ReviewCyclePosition _position : _positions) {
							for (Integer pos : uniquePositions) {
								if (pos.equals(position.getId())) {
								}
							}
							uniquePositions.add(position.getId());
							List<ReviewCyclePositionResult> _results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm()
									.getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(),
									position.getProjectParticipation().getId());

							if (_results.size() == 0) {
								_foundError = true;
							} else {
								for (ReviewCyclePositionResult result : _results) {
									if (result.getSignature() == null) {
										_foundError = true;
									}
								}
							}
						}

						if (_foundError == true) {

							// start resetting process; with verbose set, changes are only logged
							if (verbose == false) {
								dv.setActualReviewCycleNodeInstance(_nodeInstanceRelease.getReviewCycleNodeInstance());
							}
							log.info("found error in reviewCycleNode - first node with error is ["
									+ TapestryI18nHelper.getLocalizedString(_nodeInstanceRelease.getReviewCycleNodeInstance()
											.getReviewCycleNode().getName()) + "] with position=["
									+ _nodeInstanceRelease.getReviewCycleNodeInstance().getReviewCycleNode().getPosition()
									+ "]");

							// This log reads the actual node instance after the assignment above.
							// With verbose false it shows the new node; with verbose true it shows
							// the unchanged one.
							log.info(">>>>>> SETTING NEW ACTUALREVIEWCYCLENODE in documentVersoin=[" + dv.getName()
									+ "] with id=[" + dv.getId() + "]" + " at node=["
									+ TapestryI18nHelper.getLocalizedString(dv.getActualReviewCycleNodeInstance()
											.getReviewCycleNode().getName()) + "]" + " with id=["
									+ dv.getActualReviewCycleNodeInstance().getReviewCycleNode().getId() + "]");

							if (verbose == false) {
								// The returned instance is kept, so the cell result lookup below
								// works on it.
								dv = documentVersionDAO.update(dv);
							}
							// reset nodeInstanceCellResult to unfinished

							ReviewCycleCellResult cellResult = getReviewCycleCellResult(dv.getActualReviewCycleNode()
									.getReviewCycleCell().getId(), dv.getId());

							// The cell result is looked up for the cell of the actual node after
							// the reset. Reopening it clears the finished flag and the result
							// option together. When there is no cell result, nothing is reopened.
							if (cellResult != null) {
								if (verbose == false) {
									cellResult.setFinished(false);
									cellResult.setReviewCycleResultOption(null);
									cellResult = reviewCycleCellResultDAO.update(cellResult);
								}
							}

							// delete review tasks of other nodes and select-cell-connection tasks

							try {
								// Review tasks are removed only when their node instance belongs
								// to a different node than nodeResult's node.
								// Select-cell-connection tasks are removed regardless of node, and
								// other task types are kept.
								List<DocumentVersionTask> dvTasks = taskOperations.getDocumentVersionTasksOfDocumentVersion(dv);
								for (DocumentVersionTask dvt : dvTasks) {
									if (dvt instanceof ReviewTask) {
										ReviewCycleNodeInstance nodeInstance = getReviewCycleNodeInstance(((ReviewTask) dvt)
												.getReviewCycleNodeInstanceId());
										if (!nodeInstance.getReviewCycleNode().getId().equals(
												nodeResult.getReviewCycleNode().getId())) {
											log.info(">>>>> DELETING REVIEWTASK with id=[" + dvt.getId() + "] of documentVersion=["
													+ dv.getName() + "] docVerId=[" + dv.getId() + "]");
											if (verbose == false) {
												taskOperations.removeTask(dvt.getId());
											}
										}
									} else if (dvt instanceof SelectCellConnectionTask) {
										log.info(">>>>> DELETING SELECTCELLCONNECTIONTASK with id=[" + dvt.getId()
												+ "] of documentVersion=[" + dv.getName() + "] docVerId=[" + dv.getId() + "]");
										if (verbose == false) {
											taskOperations.removeTask(dvt.getId());
										}
									}
								}
							} catch (RuntimeException e) {
								log.info("Caught Exception while processing tasks: " + e.getMessage());

							}

							// explicit break
							break;
						}

					}
					// Leaves the loop after the first node instance past the matching one, whether
					// or not an error was found in it.
					break;
				}

			}

		}

		log.info(">-<-<-<>-<->><<><- The End -<-<<--<-<->><-<<-<");

	}

	@Override
	public boolean isDocumentVersionInconsistent(Integer documentVersionId) {

		DocumentVersion dv = getDocumentVersion(documentVersionId);

		List<ReviewCycleNode> allNodes = dv.getActualReviewCycleNode().getReviewCycleCell()
				.getReviewCycleNodesSortedByPosition();
		for (ReviewCycleNode node : allNodes) {
			ReviewCycleNodeResult nodeResult = getReviewCycleNodeResult(node, dv);
			if (nodeResult == null) {
				continue;
			}
			if (!nodeResult.isFinished()) {
				continue;
			}

			if (nodeResult.getDocumentDepartureDate() != null) {

				// set(year, month, day) keeps the current time of day, so both window edges shift
				// with the clock time of the call. The month argument is zero-based.
				Calendar start = Calendar.getInstance();
				start.set(2008, 11, 15);
				Calendar end = Calendar.getInstance();
				end.set(2008, 11, 17);

				// Both bounds are exclusive, so a departure date exactly at start or at end is not
				// counted.
				if (nodeResult.getDocumentDepartureDate().before(end.getTime())
						&& nodeResult.getDocumentDepartureDate().after(start.getTime())) {

					// check for errors

					int dvStatus = nodeResult.getDocumentVersion().getStatus();

					if (dvStatus == 7
							|| dvStatus == 4
							|| dvStatus == 5) {
						continue;

					}

					nodeResult.getReviewCycleNodePositionResults().values();

					SubProject sp = nodeResult.getDocumentVersion().getDocument().getDocumentList().getSubProject();

					// iterate all the positions and check if signature existed

					ReviewCycleInstanceRelease instanceRelease = reviewCycleInstanceDAO.getReleased(sp.getActiveObjectList()
							.getId(), nodeResult.getDocumentVersion().getActualReviewCycleNodeInstance()
							.getReviewCycleCellInstance().getReviewCycleInstance().getId());

					ReviewCycleNodeInstanceRelease nodeInstanceRelease = reviewCycleNodeInstanceDAO.getReleased(instanceRelease
							.getId(), nodeResult.getReviewCycleNode().getId());

					List<ReviewCyclePosition> positions = reviewCycleNodeInstanceDAO.getRelevantReviewCyclePositions(
							nodeInstanceRelease, nodeResult.getDocumentVersion());

					for (ReviewCyclePosition position : positions) {

						List<ReviewCyclePositionResult> results = reviewCyclePositionResultDAO.getAllSigned(position.getRealm()
								.getId(), nodeResult.getReviewCycleNode().getId(), nodeResult.getDocumentVersion().getId(), position
								.getProjectParticipation().getId());

						if (results.size() == 0) {
							return true;
						} else {
							for (ReviewCyclePositionResult result : results) {
								if (result.getSignature() == null) {
									return true;
								}
							}
						}

					}

				}

			}
		}
		return false;
	}

	@Override
	public int insertCreateMissingTasks(boolean checkAndRestore, int type) {
		int count = 0;
		int countProject = 0;
		int countSubProject = 0;
		log.info("--------------- starting global check for missing tasks "
				+ (checkAndRestore == true ? "in restore mode " : "") + "---------------");
		List<Project> projects = projectDAO.getAll(null, null, null, null);
		log.info("-- global check for missing tasks: found " + projects.size() + " projects to check.");

		for (Project project : projects) {
			if (project.getStatus() != 0) {
				// only projects with status 0 are checked
				continue;
			}
			countProject++;

			log.info("---- check for missing tasks for project: " + project.getCode() + " " + project.getName() +
					" network: " + project.getNetwork().getName());

			Collection<SubProject> subProjects = project.getSubProjects().values();

			log.info("---- global check for missing tasks in project #" + countProject + ": found " + subProjects.size()
					+ " subProjects to check.");

			for (SubProject subProject : subProjects) {
				if (subProject.isInvalidated()) {
					continue;
				}

				countSubProject++;
				log.info("-- global check for missing tasks for project/subproject #" + countProject + "/" + countSubProject);
				log.info("-- check for missing tasks for subProject: " + subProject.getCode() + " " + subProject.getName() +
						" project: " + project.getCode() + " " + project.getName() + " network: " + project.getNetwork().getName());
				count += insertCreateMissingTasksOfSubProject(subProject, checkAndRestore, type);

				// count is a running total over all subprojects and projects, so these logs report
				// cumulative numbers. With 2 tasks restored in the first subproject and 3 in the
				// second, the second log says 5.
				log.info("-- " + count + " missing tasks restored for subProject: " + subProject.getCode() + " " + subProject.getName() +
						" project: " + project.getCode() + " " + project.getName() + " network: " + project.getNetwork().getName());
			}
			log.info("---- " + count + " missing tasks restored for project: " + project.getCode() + " " + project.getName() +
					" network: " + project.getNetwork().getName());
		}
		log.info("--------- a total of " + count + " missing tasks have been restored.");

		log.info("--------------- finishing global check for missing tasks ---------------");
		return count;
	}

	@Override
	public int insertCreateMissingTasksOfSubProject(SubProject subProject, boolean checkAndRestore, int type) {
		int count = 0;
		// types 0, 1 and 2 check review and select-cell tasks
		if (type == 0 || type == 1
				|| type == 2) {
			ReleasedObjectList objectListRel = null;
			ReleasedDocumentList documentListRel = null;
			objectListRel = subProject.getActiveObjectList();

			// Returning here also skips the planner-entry check below, so type 0 yields 0 for a
			// subproject without an active object list.
			if (objectListRel == null) {
				return 0;
			}

			ReviewCycleStatusSearch search = new ReviewCycleStatusSearch("temp");

			List<DocumentVersion> documentVersions = getDocumentHighestVersions(objectListRel.getSubProject().getId(), search);

			log.info("starting check for missing reviewTasks and selectCellTasks in "
					+ (checkAndRestore == true ? "validate and restore mode" : "validate only mode") + " for project/subProject "
					+ subProject.getProject().getCode() + " " + subProject.getProject().getName() + "/" + subProject.getCode()
					+ " " + subProject.getName());

			for (DocumentVersion documentVersion : documentVersions) {

				documentVersion.getActualReviewCycleNodeInstance().getReviewCycleCellInstance();

				ReviewCycleNodeInstance actualNodeInstance = documentVersion.getActualReviewCycleNodeInstance();

				// Only the node result of the node the version currently sits in is checked.
				// Versions without one add nothing to the count.
				ReviewCycleNodeResult reviewCycleNodeResult = reviewCycleNodeResultDAO.get(actualNodeInstance
						.getReviewCycleNode(), documentVersion);

				if (reviewCycleNodeResult != null) {
					count += insertCreateMissingTasks(reviewCycleNodeResult.getId(), checkAndRestore, type);
				}

			}
		}
		// types 0 and 3 check planner entry tasks
		if (type == 0 || type == 3) {
			log.info("starting check for missing plannerEntryTasks in "
					+ (checkAndRestore == true ? "validate and restore mode" : "validate only mode") + " for project/subProject "
					+ subProject.getProject().getCode() + " " + subProject.getProject().getName() + "/" + subProject.getCode()
					+ " " + subProject.getName());
			count += taskOperations.checkAndRestorePlannerEntryTasks(subProject, checkAndRestore);
		}
		return count;
	}

}
