/*
 * Derives dates and orderings for the results of a review-cycle node, with static methods that
 * keep no state. getReviewCyclePositionsSortedByParticipation and sortPositionListByDate order
 * positions and position results. verifyDocumentDepartureDate uses the date-sorted list to pick
 * the departure date. calcDelayOfActualNode returns the contractual deadline, the delay in working
 * days and the node duration. It takes the deadline either from the document version's first task
 * or from the released node instance's duration, added as working days to the start date.
 */
package at.cdes.bo.service;

import at.cdes.bo.data.cycle.ReviewCycleInstanceRelease;
import at.cdes.bo.data.cycle.ReviewCyclePosition;
import at.cdes.bo.data.cycle.ReviewCyclePositionParticipationComparator;
import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstance;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeInstanceRelease;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.object.ReleasedObjectList;
import at.cdes.bo.data.object.ReleasedObjectPlanner;
import at.cdes.bo.data.task.DocumentVersionTask;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.service.ObjectOperations;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;
import at.cdes.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.clazzes.util.lang.Triple;

/**
 * Is a helper for {@link ReviewCycleNodeInstance}.
 */
public class ReviewCycleNodeInstanceHelper
{

	/**
	  * Gets the positionlist.
	  * @param nodeInstance
	  *            The {@link ReviewCycleNodeInstance}.
	  * @return The positionlist sorted by {@link ReviewCyclePositionParticipationComparator}.
	  */
	 @SuppressWarnings("unchecked")
	 public static List<ReviewCyclePosition> getReviewCyclePositionsSortedByParticipation(
			 	ReviewCycleNodeInstance nodeInstance) {
	  // The map's values go into a new list, so the sort below reorders only that list and not the
	  // node instance's collection.
	  final Collection<ReviewCyclePosition> opositions = nodeInstance.getReviewCyclePositions().values();
	  final List<ReviewCyclePosition> ret =
	    new ArrayList<ReviewCyclePosition>(opositions.size());
	  ret.addAll(opositions);
	  Collections.sort(
	    ret, ReviewCyclePositionParticipationComparator.getInstance());
	  return ret;
	 }
	
	 /**
	 * Sorts a list of ReviewCyclePositionResults by (ReviewCyclePositionResult).getResultDate()
	 * @param position
	 * @return the sorted list
	 */
	public static ArrayList<ReviewCyclePositionResult> sortPositionListByDate(
			ArrayList<ReviewCyclePositionResult> position) {
		// Insertion sort: each result goes in front of the first already-sorted result with a
		// strictly later date, or at the end if there is none. Example: dates 3, 1, 2 give [3],
		// then [1, 3], then [1, 2, 3]. A null result date throws NullPointerException.
		ArrayList<ReviewCyclePositionResult> sortedResults = new ArrayList<ReviewCyclePositionResult>();
		boolean add = true;
		for (ReviewCyclePositionResult unsorted : position) {
			add = true;
			for (ReviewCyclePositionResult sorted : sortedResults) {
				if (unsorted.getResultDate().before(sorted.getResultDate())) {
					add = false;
					sortedResults.add(sortedResults.indexOf(sorted), unsorted);
					break;
				}
			}
			if (add) {
				sortedResults.add(unsorted);
			}
		}
		return sortedResults;
	}

	/**
	 * Compares the documentDepartureDate from a ReviewCycleNodeResult with the last node participants result date and returns the correct one. <br/>
	 * ONLY WORKS FOR REVIEWS THAT GO IN ONE DIRECTION
	 * @param nodeResult
	 * @return the departure date, or null if the node result has none
	 */
	public static Calendar verifyDocumentDepartureDate(
			ReviewCycleNodeResult nodeResult) {
		Calendar cal = null;
		ArrayList<ReviewCyclePositionResult> positions = new ArrayList<ReviewCyclePositionResult>();
		Map m = nodeResult.getReviewCycleNodePositionResults();
		if (m != null && !m.isEmpty()) {
			positions.addAll(m.values());
			// Sorted ascending by result date, so the last element holds the latest participant
			// result.
			positions = sortPositionListByDate(positions);
		}
		Date objectListReleaseDate = null;
		ReleasedObjectList oListReleasedAtDeparture = (ReleasedObjectList) nodeResult.getActiveObjectListOfDocumentDeparture();
		if (oListReleasedAtDeparture != null) {
			objectListReleaseDate = oListReleasedAtDeparture.getSignature().getTime();
		}
		if (nodeResult.getDocumentDepartureDate() != null) {
			// The latest participant date is used only when it lies strictly before the recorded
			// departure and strictly after the signature time of the object list active at
			// departure. Example: a list signed on day 1, a last result on day 5 and a departure
			// on day 8 give day 5. With no positions, no object list, or a last result on day 9,
			// the departure date is used.
			if (positions.size()>0 && positions.get(positions.size()-1).getResultDate().before(nodeResult.getDocumentDepartureDate()) && objectListReleaseDate != null && positions.get(positions.size()-1).getResultDate().after(objectListReleaseDate)) {
				cal = DateHelper.getCalendar(positions.get(positions.size()-1).getResultDate());
			} else {
				cal = DateHelper.getCalendar(nodeResult.getDocumentDepartureDate());
			}
		}
		return cal;
	}
	
	/**
	 * Calculates the contractual deadline, the delay in working days and the duration of the node.
	 */
	public static Triple<Calendar, Integer, Integer> calcDelayOfActualNode (ObjectOperations objectOperations, TaskOperations taskoper, ReviewOperations reviewoper, HolidayCalculator holiCalc, ReviewCycleNodeResult nodeResult, Calendar startDate, boolean byTask, ReleasedObjectList objectList) {
		Calendar endDate;
		int nodesDelay = 0;
		Calendar toDay =  Calendar.getInstance();
		Calendar contractualDeadline = null;
		int nodesDuration = 0;
		// Task mode takes the deadline only from the first task of the document version; with no
		// tasks the deadline stays null and the delay 0. In this branch the duration always stays
		// 0.
		if (byTask) {
			List<DocumentVersionTask> tasks = taskoper.getTasksOfDocumentVersion(nodeResult.getDocumentVersion().getId());
			if (tasks.size()>0) {
				contractualDeadline = tasks.get(0).getContractualDeadline();
				nodesDelay = holiCalc.getWorkingDaysBetween(toDay, contractualDeadline);
			}
		} else {
			Integer objectPlannerId = nodeResult.getDocumentVersion().getDocument().getObjectPlanner().getId();
			Integer objectListId = objectList.getId();
			ReleasedObjectPlanner releasedObjectPlanner = objectOperations.getReleasedObjectPlannerFromList(objectPlannerId, objectListId);
			ReviewCycleInstanceRelease cycleInstanceRel = (ReviewCycleInstanceRelease) releasedObjectPlanner.getReviewCycleInstance();
			ReviewCycleNodeInstanceRelease nodeInstanceRel = reviewoper.getReleasedReviewCycleNodeInstance3(nodeResult.getReviewCycleNode().getId(), cycleInstanceRel.getId());
			nodesDuration = nodeInstanceRel.getDuration();	
			// A missing start date falls back to the date the document arrived at the node.
			if (startDate == null) {
				startDate = DateHelper.getCalendar(nodeResult.getDocumentArrivalDate());		
			}
			endDate = DateHelper.getCalendar(nodeResult.getDocumentDepartureDate());
			contractualDeadline = holiCalc.addWorkingDays(startDate, nodesDuration); 
			// A node the document has not left yet is measured against today; otherwise against
			// its departure date.
			if (endDate == null) {
				nodesDelay = holiCalc.getWorkingDaysBetween(toDay, contractualDeadline);
			} else {
				nodesDelay = holiCalc.getWorkingDaysBetween(endDate, contractualDeadline);
			}
		}
		// Returned in the order deadline, delay, duration.
		return new Triple<Calendar, Integer, Integer> (contractualDeadline, nodesDelay, nodesDuration);
	}

}
