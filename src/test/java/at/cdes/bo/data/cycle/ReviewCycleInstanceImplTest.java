/*
 * Builds review cycle cells, the connections between them and their cell instances by hand, then
 * checks how ReviewCycleInstanceImpl sorts its cell instances and walks its default path. The
 * helpers depend on call order: a cell gets its connection map in cell before connect adds to it,
 * and each test sets the instance map before instance registers into it.
 */
package at.cdes.bo.data.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import at.cdes.bo.data.cycle.cell.ReviewCycleCell;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellConnection;
import at.cdes.bo.data.cycle.cell.ReviewCycleCellInstanceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReviewCycleInstanceImplTest {

	/**
	 * Each cell gets an empty, mutable map of leaving connections, which connect fills afterwards.
	 */
	private ReviewCycleCell cell(int id, Integer position) {
		ReviewCycleCell c = new ReviewCycleCell();
		c.setId(id);
		c.setPosition(position);
		c.setLeavingConnections(new HashMap());
		return c;
	}

	private void connect(int id, ReviewCycleCell from, ReviewCycleCell to, boolean isDefault) {
		ReviewCycleCellConnection con = new ReviewCycleCellConnection();
		con.setId(id);
		con.setSourceCell(from);
		con.setDestinationCell(to);
		con.setDefaultConnection(isDefault);
		// The connection is stored only at its source cell, keyed by the connection id.
		from.getLeavingConnections().put(id, con);
	}

	private ReviewCycleCellInstanceImpl instance(ReviewCycleInstanceImpl rci, int id, ReviewCycleCell cell) {
		ReviewCycleCellInstanceImpl ci = new ReviewCycleCellInstanceImpl();
		ci.setId(id);
		ci.setReviewCycleCell(cell);
		rci.getReviewCycleCellInstances().put(id, ci);
		return ci;
	}

	@Test
	public void sortedByPositionPutsNullPositionLast() {
		ReviewCycleInstanceImpl rci = new ReviewCycleInstanceImpl();
		rci.setReviewCycleCellInstances(new HashMap());
		// The positions are given as null, 3 and 1; the expected order is 1, then 3, then the cell
		// without a position.
		ReviewCycleCellInstanceImpl none = instance(rci, 1, cell(1, null));
		ReviewCycleCellInstanceImpl third = instance(rci, 2, cell(2, 3));
		ReviewCycleCellInstanceImpl first = instance(rci, 3, cell(3, 1));

		List sorted = rci.getReviewCycleCellInstancesSortedByPosition();
		assertSame(first, sorted.get(0));
		assertSame(third, sorted.get(1));
		assertSame(none, sorted.get(2));
	}

	@Test
	public void defaultPathFollowsDefaultConnectionsUntilNoInstance() {
		ReviewCycleCell a = cell(1, 1);
		ReviewCycleCell b = cell(2, 2);
		ReviewCycleCell c = cell(3, 3);
		ReviewCycleCell d = cell(4, 4);
		// Cell a has two leaving connections and only the one to b is default, so the path must go
		// through b and not jump straight to c.
		connect(10, a, c, false);
		connect(11, a, b, true);
		connect(12, b, c, true);
		connect(13, c, d, true);

		ReviewCycleInstanceImpl rci = new ReviewCycleInstanceImpl();
		rci.setReviewCycleCellInstances(new HashMap());
		ReviewCycleCellInstanceImpl ia = instance(rci, 21, a);
		ReviewCycleCellInstanceImpl ib = instance(rci, 22, b);
		ReviewCycleCellInstanceImpl ic = instance(rci, 23, c);
		// d has no instance in this cycle instance, so the path ends at c.

		List path = rci.getReviewCycleCellInstancesDefault();
		assertEquals(3, path.size());
		assertSame(ia, path.get(0));
		assertSame(ib, path.get(1));
		assertSame(ic, path.get(2));
		// The argument 2 is a cell id; the instance found for it has instance id 22.
		assertSame(ib, rci.getReviewCycleCellInstanceByCellId(2));
	}
}
