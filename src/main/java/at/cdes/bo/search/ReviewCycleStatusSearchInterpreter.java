package at.cdes.bo.search;

import at.cdes.bo.data.cycle.ReviewCyclePositionResult;
import at.cdes.bo.data.cycle.node.ReviewCycleNodeResult;
import at.cdes.bo.data.document.Document;
import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.data.document.ReleasedDocument;
import at.cdes.bo.data.search.ReviewCycleStatusSearch;
import at.cdes.bo.data.task.ReviewCycleTask;
import at.cdes.bo.date.HolidayCalculator;
import at.cdes.service.ReviewOperations;
import at.cdes.service.TaskOperations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Decides in memory whether a document version or a document matches a ReviewCycleStatusSearch.
 * Returns true to keep it.
 */
public class ReviewCycleStatusSearchInterpreter 
		implements Serializable {

	private static final long serialVersionUID = 4769663471692399482L;

	/**
	 * Hard mismatches return at once. The delay and date criteria only clear 'selected', so each
	 * of them is still evaluated. Document status 0 applies no status filter.
	 */
	public boolean checkDocumentVersion(
			DocumentVersion version, 
			ReviewCycleStatusSearch search,
			TaskOperations taskOperations,
			ReviewOperations reviewOperations,
			HolidayCalculator hc) {
		
		boolean selected = true;
		
		// Statuses 0, NOTINREVIEW and ACTIVE pass this exact-match test and are narrowed below.
		if (search.getDocumentStatus() != 0 && 
				search.getDocumentStatus() != DocumentVersion.ACTIVE &&
				search.getDocumentStatus() != version.getStatus() &&
				search.getDocumentStatus() != DocumentVersion.NOTINREVIEW) {
			
			return false;
		}

		// NOTINREVIEW selects every version except those in status RELEASEDPOSITIV, INVALIDATEDALL,
		// DELETED, PREREVIEWED or NOTUPLOADED.
		if (search.getDocumentStatus() != 0 && search.getDocumentStatus() == DocumentVersion.NOTINREVIEW) {
			switch(version.getStatus()) {
			case DocumentVersion.RELEASEDPOSITIV: // Freigegeben
			case DocumentVersion.INVALIDATEDALL:
			case DocumentVersion.DELETED:
			case DocumentVersion.PREREVIEWED:
			case DocumentVersion.NOTUPLOADED:
				return false;
			}
		}
		
		// ACTIVE selects every version except those in status INVALIDATEDVERSION, INVALIDATEDALL or
		// DELETED.
		if (search.getDocumentStatus() == DocumentVersion.ACTIVE && (
				version.getStatus() == DocumentVersion.DELETED ||
				version.getStatus() == DocumentVersion.INVALIDATEDVERSION ||
				version.getStatus() == DocumentVersion.INVALIDATEDALL
				)) {
				return false;
		}

		// A release-date range can only match versions in status RELEASEDPOSITIV.
		if (search.isUseReleaseDate() && 
				(search.getUploadedFrom() != null || 
				 search.getUploadedTo() != null) &&
				 version.getStatus() != DocumentVersion.RELEASEDPOSITIV) {
			
			return false;			
		}

		String dvName = search.getDocumentVersionName();
		
		// A term that is a single blank counts as no filter, like null or empty. " " is skipped, "
		// a" is evaluated.
		if ((dvName == null || dvName.length() != 1 || !dvName.startsWith(" ")) &&
				dvName != null && dvName.length() > 0) {
			
			boolean found = evalSearchTerm(version.getName(), dvName);
			
			if (!found) {
				return false;
			}
		}

		String content = search.getDocumentContent();
		
		if ((content == null || content.length() != 1 || !content.startsWith(" ")) &&
				content != null && content.length() > 0) {
			
			boolean found = evalSearchTerm(version.getDocument().getContent(), content);
			if (!found) {
				return false;
			}
		}

		// The node filter takes precedence, and the cell is checked only without a node id. The
		// second id lets a version match either of two targets.
		if (search.getReviewCycleNodeId() != null) {
			if (!version.getActualReviewCycleNode().getId()
					.equals(search.getReviewCycleNodeId())) {
				
				if (search.getReviewCycleNodeId2() == null) {
					return false;
				}
				
				if (!version.getActualReviewCycleNode().getId()
						.equals(search.getReviewCycleNodeId2())) {
				
					return false;
				}
			}
		} else if (search.getReviewCycleCellId() != null) {
			if (!version.getActualReviewCycleNode().getReviewCycleCell().getId()
					.equals(search.getReviewCycleCellId())) {
				
				if (search.getReviewCycleCellId2() == null) {
					return false;
				}
				
				if (!version.getActualReviewCycleNode().getReviewCycleCell().getId()
						.equals(search.getReviewCycleCellId2())) {
				
					return false;
				}
			}
		}
		
		// Delay modes NODELAY, DELAY and LONGDELAY pick the check. Other nonzero values leave the
		// selection unchanged.
		// Having no task always deselects.
		if (search.getDaysOfDelay() != 0) {
			ReviewCycleTask task = taskOperations.getFirstTaskOfDocumentVersion(version.getId());
			
			if (task != null) {

				switch(search.getDaysOfDelay()) {
				case ReviewCycleStatusSearch.NODELAY:
					if (!search.checkForNoDelay(task, hc)) {
						selected = false;
					}
					break;
				case ReviewCycleStatusSearch.DELAY:
					if (!search.checkForDelay(task, hc)) {
						selected = false;
					}
					break;
				case ReviewCycleStatusSearch.LONGDELAY:
					if (!search.checkForLongDelay(task, hc)) {
						selected = false;
					}
					break;
				}
			} else {
				selected = false;
			}
		}
				
		if (search.getUploadedFrom() != null || search.getUploadedTo() != null) {
			Calendar cal = Calendar.getInstance();
			
			if (search.isUseReleaseDate()) {
								
				// Freigegeben am 				
				ReviewCycleNodeResult nodeRes = 
					reviewOperations.getReviewCycleNodeResult(
							version.getActualReviewCycleNode(), 
							version);

				Calendar until = null;
				
				if (search.getUploadedTo() != null) {
					until = Calendar.getInstance();
					until.setTime(search.getUploadedTo());
					// The end day is stretched to 23:59:59 so releases during that day are
					// included.
					until.set(Calendar.HOUR_OF_DAY, 23);
					until.set(Calendar.MINUTE, 59);
					until.set(Calendar.SECOND, 59);
				}
								
				Date releaseDate = null;

				// INREVIEW never gets a release date and is therefore deselected. Without a
				// position result, a version in status RELEASEDPOSITIV uses the node's arrival
				// date. Otherwise it uses the latest result's date, but only if its option sets
				// status RELEASEDPOSITIV.
				if (nodeRes != null && version.getStatus() != DocumentVersion.INREVIEW) {
					ReviewCyclePositionResult latestPositionResult = 
						reviewOperations.getLatestPositionResultOfDocumentVersion(version.getId());
					
					if (latestPositionResult == null && version.getStatus() == DocumentVersion.RELEASEDPOSITIV) {
						releaseDate = nodeRes.getDocumentArrivalDate();
					} else if (latestPositionResult != null && 
								latestPositionResult.getReviewCycleResultOption() != null && 
								Integer.valueOf(DocumentVersion.RELEASEDPOSITIV).equals(
											latestPositionResult.getReviewCycleResultOption().getDocumentVersionStatus())) {
								
						releaseDate = latestPositionResult.getResultDate();
					}
				}
				
				if (releaseDate == null || 
						(search.getUploadedFrom() != null && releaseDate.before(search.getUploadedFrom())) ||
							(until != null && releaseDate.after(until.getTime()))) {
					
					selected = false;
				}				
			} else {
				// Hochgeladen am
				if (search.getUploadedFrom() != null) {
					cal.setTime(search.getUploadedFrom());
					// The upload range covers whole days. Example: from 10 Mar 15:30 becomes 10
					// Mar 00:00:00.000, and 'to' becomes 23:59:59.999.
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					if (version.getUploaded().compareTo(cal.getTime()) < 0) {
						selected = false;
					}
				}
				if (search.getUploadedTo() != null) {
					cal.setTime(search.getUploadedTo());
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					cal.set(Calendar.MILLISECOND, 999);
					if (version.getUploaded().compareTo(cal.getTime()) > 0) {
						selected = false;
					}
				}
			}		
		}
		
		return selected;
	}
	
	/**
	 * Documents have no release date, so a release-date range never matches. Only status 0, ACTIVE
	 * or NOTUPLOADED keep the selection. A node or cell filter always deselects, after the other
	 * checks.
	 */
	public boolean checkDocument(
			Document document, 
			ReviewCycleStatusSearch search,
			TaskOperations taskOperations,
			HolidayCalculator hc) {
		
		if (search.isUseReleaseDate() && 
				(search.getUploadedFrom() != null || 
				 search.getUploadedTo() != null)) {
			
			return false;			
		}
		
		boolean selected = true;
		
		if (search.getDocumentStatus() != 0) {
			// documents can be only in the predefined status
			selected = false;
		}

		if (search.getDocumentStatus() == DocumentVersion.NOTUPLOADED ||
				search.getDocumentStatus() == DocumentVersion.ACTIVE) {

			selected = true;
		}
		
		String dvName = search.getDocumentVersionName();
		
		if ((dvName == null || dvName.length() != 1 || !dvName.startsWith(" ")) &&
				dvName != null && dvName.length() > 0) {
			
			boolean found = evalSearchTerm(document.getName(), dvName);
			
			if (!found) {
				return false;
			}
		}

		String content = search.getDocumentContent();
		
		if ((content == null || content.length() != 1 || !content.startsWith(" ")) &&
				content != null && content.length() > 0) {
			
			boolean found = evalSearchTerm(document.getContent(), content);
			
			if (!found) {
				return false;
			}
		}
				
		if (search.getDaysOfDelay() != 0) {
			
			// A ReleasedDocument looks up the task of the document it wraps.
			ReviewCycleTask task = taskOperations.getReviewCycleEntryTask((document instanceof ReleasedDocument ? 
																			((ReleasedDocument) document).getDocument().getId() : document.getId()));
			
			if (task != null) {

				switch(search.getDaysOfDelay()) {
				case ReviewCycleStatusSearch.NODELAY:
					if (!search.checkForNoDelay(task, hc)) {
						selected = false;
					}
					break;
				case ReviewCycleStatusSearch.DELAY:
					if (!search.checkForDelay(task, hc)) {
						selected = false;
					}
					break;
				case ReviewCycleStatusSearch.LONGDELAY:
					if (!search.checkForLongDelay(task, hc)) {
						selected = false;
					}
					break;
				}
			} else {
				selected = false;
			}
		}

		if (search.getReviewCycleNodeId() != null) {
			selected = false;
		} else if (search.getReviewCycleCellId() != null) {
			selected = false;
		}
		
		return selected;
	}

	/**
	 * Case-insensitive OR match: true if any one term occurs in documentText. Quotes group words
	 * into one phrase, and single quotes act as double quotes.
	 */
	private boolean evalSearchTerm(
			String documentText, 
			String searchTerm) {
		
		boolean found = false;

		if (searchTerm.contains("'") || searchTerm.contains("\"")) {

			// mehrwortige Suche	

			// einfache Anführungszeichen durch doppelte ersetzen
			searchTerm = searchTerm.replace('\'', '"');

			// Suchwörter in die Liste einbauen
			ArrayList subStrs = new ArrayList(); 
			// Stops when nothing is left, or only a lone blank or quote. Example: a "b c" d gives
			// [a, b c, d]. An unclosed quote takes the rest as one term.
			while (searchTerm.length() > 0 && 
				(
					searchTerm.length() != 1 || 
					(
						!searchTerm.startsWith(" ") && 
						!searchTerm.startsWith("\"")
					)
					
				)
			) {
				// Führende Blanks eliminieren
				if (searchTerm.startsWith(" ")) {
					searchTerm = searchTerm.substring(1);
					continue;
				}
				// Alles zwischen Anführungszeichen in die Liste einbauen
				if (searchTerm.startsWith("\"")) {
					boolean notlastword = false;
					for (int i = 1; i < searchTerm.length(); i++) {
						if (searchTerm.charAt(i) == '"') {
							subStrs.add(new String(searchTerm.substring(1,i)));
							searchTerm = searchTerm.substring(i+1);
							notlastword = true;
							break;
						} 
					}
					if (!notlastword) {
						// Nächstes Anführungszeichen fehlt
						subStrs.add(new String(searchTerm.substring(1))); // Rest ist ein Suchterm
						searchTerm = "";
					} 
				// Zwischenworträume beenden Worte
				} else {
					boolean notlastword = false;
					for (int i = 0; i < searchTerm.length(); i++) {
						if (Character.isWhitespace(searchTerm.charAt(i))) {
							if (i > 0) {
								subStrs.add(new String(searchTerm.substring(0,i)));
							}
							// The whitespace is kept here and stripped at the start of the next
							// pass, unless it leads the term and is dropped at once.
							searchTerm = searchTerm.substring(i > 0 ? i : 1);
							notlastword = true;
							break;
						} 
					}
					if (!notlastword) {
						subStrs.add(searchTerm); // Das letzte Wort als eigenes Suchwort einbauen
						searchTerm = ""; // der Suchterm ist zu Ende
					}
				}
			}
			
			// Jedes Suchwort gegen den String prüfen
			Iterator iter = subStrs.iterator();
			while (iter.hasNext()) {
				String part = (String) iter.next();
				if (documentText.toLowerCase().contains(part.toLowerCase())) {
					found = true;
					break;
				}
			}
		
		} else {

			if (searchTerm.startsWith(" ")) {
				searchTerm = searchTerm.substring(1);
			}
			
			searchTerm = searchTerm.toLowerCase();
							
			// Einfache Suche: ein Treffer eines der Suchwörter genügt
			final String[] parts = searchTerm.split(" ");
			for (String part : parts) {
				if (part.length() > 0) {
					if (documentText.toLowerCase().contains(part)) {
						found = true;
						break;
					}
				}
			}			
		}

		return found;
	}

	/**
	 * Tokenizes like evalSearchTerm, but trims and lowercases first and returns the terms instead
	 * of matching. An empty or blank input gives an empty list.
	 */
	public ArrayList<String> getSearchSubstrings(String searchTerm) {
		searchTerm = searchTerm.trim();
		searchTerm = searchTerm.toLowerCase();

		ArrayList<String> subStrs = new ArrayList<String>();
		
		if (searchTerm.contains("'") || searchTerm.contains("\"")) {
			
			// mehrwortige Suche	
			
			// einfache Anführungszeichen durch doppelte ersetzen
			searchTerm = searchTerm.replace('\'', '"');
			
			// Suchwörter in die Liste einbauen
			while (searchTerm.length() > 0 && 
				(
					searchTerm.length() != 1 || 
					(
						!searchTerm.startsWith(" ") && 
						!searchTerm.startsWith("\"")
					)
					
				)
			) {
				// Führende Blanks eliminieren
				if (searchTerm.startsWith(" ")) {
					searchTerm = searchTerm.substring(1);
					continue;
				}
				// Alles zwischen Anführungszeichen in die Liste einbauen
				if (searchTerm.startsWith("\"")) {
					boolean notlastword = false;
					for (int i = 1; i < searchTerm.length(); i++) {
						if (searchTerm.charAt(i) == '"') {
							subStrs.add(new String(searchTerm.substring(1,i)));
							searchTerm = searchTerm.substring(i+1);
							notlastword = true;
							break;
						} 
					}
					if (!notlastword) {
						// Nächstes Anführungszeichen fehlt
						subStrs.add(new String(searchTerm.substring(1))); // Rest ist ein Suchterm
						searchTerm = "";
					} 
				// Zwischenworträume beenden Worte
				} else {
					boolean notlastword = false;
					for (int i = 0; i < searchTerm.length(); i++) {
						if (Character.isWhitespace(searchTerm.charAt(i))) {
							if (i > 0) {
								subStrs.add(new String(searchTerm.substring(0,i)));
							}
							searchTerm = searchTerm.substring(i > 0 ? i : 1);
							notlastword = true;
							break;
						} 
					}
					if (!notlastword) {
						subStrs.add(searchTerm); // Das letzte Wort als eigenes Suchwort einbauen
						searchTerm = ""; // der Suchterm ist zu Ende
					}
				}
			}
			
		} else {
										
			// Einfache Suche: Liste der nicht leeren Suchwörter
			final String[] parts = searchTerm.split(" ");
	        for (String part : parts) {
	        	if (part.length() > 0 ) {
	        		subStrs.add(part);	
	        	}
	        }  	
		}
		
		return subStrs;
	}
}
