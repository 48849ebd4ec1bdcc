/*
 * Drives AdaptiveMouseFilter.filter directly, with timestamps in nanoseconds (MS is one
 * millisecond). Each test starts from a fresh filter, because the filter keeps history between
 * calls.
 */
package de.ixvenia.glidemouse.mouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AdaptiveMouseFilterTest {
	private static final long MS = 1_000_000L;

	private static AdaptiveMouseFilter.Parameters parameters(MouseSmoothingAxes axes) {
		// Only the axes mode varies between tests; the four numbers after it are the same
		// everywhere.
		return new AdaptiveMouseFilter.Parameters(axes, 1.0, 0.01, 1.0, 1.0);
	}

	@Test
	void theFirstSamplePassesThrough() {
		AdaptiveMouseFilter.Result result = new AdaptiveMouseFilter().filter(5.0, -3.0, 0L, parameters(MouseSmoothingAxes.COUPLED));
		assertEquals(5.0, result.deltaX());
		assertEquals(-3.0, result.deltaY());
		assertFalse(result.historyReset());
	}

	@Test
	void aTimeGapOrALargeJumpHandsOnTheWholeResidualAndResetsTheHistory() {
		// Case 0 sends a 1-count sample after a 300 ms gap; case 1 sends a 2000-count jump 5 ms
		// later. In both cases the output must be the new delta plus the whole residual left by
		// the smoothed 10-count sample, so no movement is lost.
		long[] nextSampleAfter = {300 * MS, 5 * MS};
		double[] nextDelta = {1.0, 2000.0};
		for (int i = 0; i < 2; i++) {
			AdaptiveMouseFilter filter = new AdaptiveMouseFilter();
			filter.filter(0.0, 0.0, 0L, parameters(MouseSmoothingAxes.COUPLED));
			AdaptiveMouseFilter.Result smoothed = filter.filter(10.0, 0.0, 5 * MS, parameters(MouseSmoothingAxes.COUPLED));
			assertTrue(smoothed.residualX() > 1.0, "a slow move is smoothed");
			AdaptiveMouseFilter.Result next = filter.filter(nextDelta[i], 0.0, 5 * MS + nextSampleAfter[i], parameters(MouseSmoothingAxes.COUPLED));
			assertEquals(nextDelta[i] + smoothed.residualX(), next.deltaX(), 1e-9);
			assertTrue(next.historyReset());
		}
	}

	@Test
	void coupledAxesShareOneCutoffAndSeparateAxesEachHaveTheirOwn() {
		for (MouseSmoothingAxes axes : MouseSmoothingAxes.values()) {
			AdaptiveMouseFilter filter = new AdaptiveMouseFilter();
			AdaptiveMouseFilter.Result result = null;
			for (int frame = 0; frame < 5; frame++) {
				// Five samples 5 ms apart with X twenty times Y. Separate axes must end with
				// cutoffs more than 1.0 Hz apart, because assertNotEquals is given a tolerance of
				// 1.0.
				result = filter.filter(20.0, 1.0, frame * 5 * MS, parameters(axes));
			}
			if (axes == MouseSmoothingAxes.COUPLED) {
				assertEquals(result.cutoffXHz(), result.cutoffYHz());
			} else {
				assertNotEquals(result.cutoffXHz(), result.cutoffYHz(), 1.0);
			}
		}
	}
}
