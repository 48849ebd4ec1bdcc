/*
 * Feeds GlideMouseFilterEngine samples 3 ms apart, and sometimes CanonicalOneEuroFilter and
 * BoundedAdaptiveResampler directly as well. The tests check that no movement is lost, that a long
 * gap flushes what is held back, that fast motion passes the resampler, and which filter each mode
 * is routed to. Outputs and residuals are read from the object after each process call, before the
 * next call replaces them.
 */
package de.ixvenia.glidemouse.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Rules of the 002 filter engine: One Euro (mode 2), the bounded resampler (any other mode), and their routing. */
class GlideMouseFilterEngineTest {
    private static final long MS = 1_000_000L;
    /**
     * Small deltas that end in two zeros. At 3 ms spacing they are slow enough for both modes to
     * hold part of them back.
     */
    private static final double[] SLOW_MOVES = {2.0, 3.0, 1.0, 2.0, 0.0, 2.5, 1.5, 0.0, 0.0};

    private static GlideMouseFilterEngine engine(int mode) {
        GlideMouseFilterEngine engine = new GlideMouseFilterEngine();
        // The routing test passes the same numbers to the filters it builds directly. Both places
        // must change together, or the exact comparison there fails.
        engine.configure(mode, true, 1.0, 0.01, 1.0, 1.0, 0.55, 0.8, 0L);
        return engine;
    }

    @Test
    void noDisplacementIsLost() {
        for (int mode : new int[] {AccumulatedMouseDeltaFilter.MODE_ADAPTIVE, AccumulatedMouseDeltaFilter.MODE_CINEMATIC}) {
            GlideMouseFilterEngine engine = engine(mode);
            double input = 0.0;
            double output = 0.0;
            double mostHeldBack = 0.0;
            for (int i = 0; i < SLOW_MOVES.length; i++) {
                engine.process(SLOW_MOVES[i], -SLOW_MOVES[i], i * 3 * MS);
                input += SLOW_MOVES[i];
                output += engine.outputDeltaX();
                // Running input must equal output so far plus the residual still held. For
                // example, after 2.0 and 3.0 the two outputs plus residualX sum to 5.0. Y gets the
                // negated moves and must balance the same way.
                assertEquals(input, output + engine.residualX(), 1e-9, "mode " + mode + ", sample " + i);
                assertEquals(-input, -output + engine.residualY(), 1e-9, "mode " + mode + ", sample " + i);
                mostHeldBack = Math.max(mostHeldBack, engine.residualX());
            }
            assertTrue(mostHeldBack > 0.0, "mode " + mode + " holds some of a slow move back");
        }
    }

    @Test
    void aHitchFlushesWhatIsHeldBackAndReportsAReset() {
        for (int mode : new int[] {AccumulatedMouseDeltaFilter.MODE_ADAPTIVE, AccumulatedMouseDeltaFilter.MODE_CINEMATIC}) {
            GlideMouseFilterEngine engine = engine(mode);
            engine.process(0.0, 0.0, 0L);
            engine.process(3.0, 0.0, 3 * MS);
            double heldBack = engine.residualX();
            assertTrue(heldBack > 0.0, "mode " + mode);
            // A sample 150 ms after the previous one must output the new 1.0 plus everything held
            // back, leave a residual of exactly 0, and set historyReset.
            engine.process(1.0, 0.0, 3 * MS + 150 * MS);
            assertEquals(1.0 + heldBack, engine.outputDeltaX(), 1e-9, "mode " + mode);
            assertEquals(0.0, engine.residualX(), "mode " + mode);
            assertTrue(engine.historyReset(), "mode " + mode);
        }
    }

    @Test
    void fastMotionPassesTheResamplerUnbuffered() {
        BoundedAdaptiveResampler resampler = new BoundedAdaptiveResampler();
        // The settings after the timestamp repeat the resampler's arguments from engine(),
        // including the final 0L.
        resampler.process(0.0, 0.0, 0L, true, 1.0, 0.55, 0.8, 0L);
        resampler.process(2.0, 0.0, 3 * MS, true, 1.0, 0.55, 0.8, 0L);
        double heldBack = resampler.residualX();
        assertTrue(heldBack > 0.0, "a slow move is buffered");
        // A 40-count jump 3 ms later must come out together with all buffered motion. Nothing
        // stays held, and smoothingAmount reports 0.
        resampler.process(40.0, 0.0, 6 * MS, true, 1.0, 0.55, 0.8, 0L);
        assertEquals(40.0 + heldBack, resampler.outputDeltaX(), 1e-9);
        assertEquals(0.0, resampler.residualX());
        assertEquals(0.0, resampler.smoothingAmount());
    }

    @Test
    void theEngineRoutesModeTwoToOneEuroAndAnyOtherModeToTheResampler() {
        for (int mode : new int[] {0, 1, 2, 3}) {
            GlideMouseFilterEngine engine = engine(mode);
            CanonicalOneEuroFilter oneEuro = new CanonicalOneEuroFilter();
            BoundedAdaptiveResampler resampler = new BoundedAdaptiveResampler();
            for (int i = 0; i < SLOW_MOVES.length; i++) {
                engine.process(SLOW_MOVES[i], 0.0, i * 3 * MS);
                oneEuro.process(SLOW_MOVES[i], 0.0, i * 3 * MS, true, 1.0, 0.01, 1.0, 1.0);
                resampler.process(SLOW_MOVES[i], 0.0, i * 3 * MS, true, 1.0, 0.55, 0.8, 0L);
                // Only mode 2 goes to One Euro. Modes 0, 1 and 3 must match the resampler exactly,
                // with no tolerance, which works because all three objects receive identical
                // samples and settings.
                double expected = mode == 2 ? oneEuro.outputDeltaX() : resampler.outputDeltaX();
                assertEquals(expected, engine.outputDeltaX(), "mode " + mode + ", sample " + i);
            }
        }
    }
}
