package at.cdes.controller.helper;

import at.cdes.bo.data.document.CompactReviewStatus;
import at.cdes.bo.data.review.ReviewCycleStatusListEntry;
import at.cdes.service.ReviewOperations;
import at.cdes.util.CompactDocumentStatusComparator;
import at.cdes.util.CompactStatusComparator;
import at.cdes.util.ResultList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.clazzes.util.comparators.InvalidExpressionSyntaxException;
import org.clazzes.util.comparators.POJOComparatorFactory;

/**
 * The review status list kept as compact snapshots. Sorting works on the snapshots; only the
 * entries handed out are turned into full list entries, through
 * ReviewOperations.reviveCompatReviewStatii.
 */
public class CompactReviewStatusResultList implements ResultList<ReviewCycleStatusListEntry> {

	private final ReviewOperations reviewOperations;
	private final List<CompactReviewStatus> statii;
	private final Locale locale;
	private final boolean showReleased;

	public CompactReviewStatusResultList(ReviewOperations reviewOperations, List<CompactReviewStatus> statii, Locale locale, boolean showReleased) {
		this.reviewOperations = reviewOperations;
		this.statii = statii;
		this.locale = locale;
		this.showReleased = showReleased;
	}

	public int size() {
		return statii.size();
	}

	/**
	 * "documentStatus" sorts with CompactDocumentStatusComparator and "status" with
	 * CompactStatusComparator; any other rule is a property expression on CompactReviewStatus.
	 */
	@SuppressWarnings("unchecked")
	public void sort(Locale locale, String rule, boolean ascending) throws InvalidExpressionSyntaxException {
		Comparator<CompactReviewStatus> comparator;
		if ("documentStatus".equals(rule)) {
			comparator = new CompactDocumentStatusComparator();
		} else if ("status".equals(rule)) {
			comparator = new CompactStatusComparator();
		} else {
			Collections.sort(statii, new POJOComparatorFactory(locale).getComparator(CompactReviewStatus.class, rule, ascending));
			return;
		}
		Collections.sort(statii, ascending ? comparator : Collections.reverseOrder(comparator));
	}

	/**
	 * Revives at most max entries starting at first; fewer at the end of the list.
	 */
	public List<ReviewCycleStatusListEntry> getSubList(int first, int max) {
		int last = Math.min(first + max, statii.size());
		return reviewOperations.reviveCompatReviewStatii(statii.subList(first, last), locale, showReleased);
	}

	public ReviewCycleStatusListEntry getItem(int idx) {
		return reviewOperations.reviveCompatReviewStatii(Collections.singletonList(statii.get(idx)), locale, showReleased).get(0);
	}
}
