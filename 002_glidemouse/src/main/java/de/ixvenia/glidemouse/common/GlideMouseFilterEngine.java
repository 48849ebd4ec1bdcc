/*
 * Routes each accumulated mouse delta to one of two filters chosen by mode: the One Euro filter
 * when mode equals MODE_CINEMATIC, and the resampler for any other value. configure stores clamped
 * settings that take effect on the next process call. Each getter forwards to whichever filter the
 * current mode selects. Both filters keep their own history, and changing the mode through
 * configure resets neither of them.
 */
package de.ixvenia.glidemouse.common;

/** Coordinates the canonical One Euro filter (cinematic mode) and the bounded adaptive resampler (any other mode). */
public final class GlideMouseFilterEngine implements AccumulatedMouseDeltaFilter {
    private final CanonicalOneEuroFilter canonical = new CanonicalOneEuroFilter();
    private final BoundedAdaptiveResampler resampler = new BoundedAdaptiveResampler();
    /**
     * The minimum cutoff, beta and derivative cutoff reach only the One Euro filter; strength,
     * reaction and polling interval reach only the resampler, while axis coupling and sensitivity
     * go to both.
     */
    private int mode = MODE_ADAPTIVE;
    private boolean coupledAxes = true;
    private double minimumCutoffHz = 1.0;
    private double beta = 0.01;
    private double derivativeCutoffHz = 1.0;
    private double sensitivityScale = 1.0;
    private double strength = 0.55;
    private double reaction = 0.80;
    private long knownPollingIntervalNanos;

    @Override
    public void configure(final int mode,
                          final boolean coupledAxes,
                          final double minimumCutoffHz,
                          final double beta,
                          final double derivativeCutoffHz,
                          final double sensitivityScale,
                          final double strength,
                          final double reaction,
                          final long knownPollingIntervalNanos) {
        this.mode = mode;
        this.coupledAxes = coupledAxes;
        // This 0.01 Hz floor matches the floor that the One Euro filter applies inside its alpha
        // calculation.
        this.minimumCutoffHz = Math.max(0.01, minimumCutoffHz);
        this.beta = Math.max(0.0, beta);
        this.derivativeCutoffHz = Math.max(0.01, derivativeCutoffHz);
        // Passed to the One Euro filter as its speed scale, where it multiplies the speed term of
        // the cutoff.
        this.sensitivityScale = clamp(sensitivityScale, 0.01, 16.0);
        this.strength = clamp(strength, 0.0, 1.0);
        this.reaction = clamp(reaction, 0.0, 1.0);
        // A negative polling interval is stored as zero.
        this.knownPollingIntervalNanos = Math.max(0L, knownPollingIntervalNanos);
    }

    @Override
    public void process(final double accumulatedDeltaX,
                        final double accumulatedDeltaY,
                        final long timestampNanos) {
        if (mode == MODE_CINEMATIC) {
            canonical.process(accumulatedDeltaX, accumulatedDeltaY, timestampNanos,
                    coupledAxes, minimumCutoffHz, beta, derivativeCutoffHz, sensitivityScale);
        } else {
            resampler.process(accumulatedDeltaX, accumulatedDeltaY, timestampNanos,
                    coupledAxes, sensitivityScale, strength, reaction, knownPollingIntervalNanos);
        }
    }

    /**
     * The mode is read at call time, so if the mode changes between process and these getters,
     * they return the other filter's last results.
     */
    @Override public double outputDeltaX() {
        return mode == MODE_CINEMATIC ? canonical.outputDeltaX() : resampler.outputDeltaX();
    }
    @Override public double outputDeltaY() {
        return mode == MODE_CINEMATIC ? canonical.outputDeltaY() : resampler.outputDeltaY();
    }
    @Override public double rawSpeedCountsPerSecond() {
        return mode == MODE_CINEMATIC
                ? canonical.rawSpeedCountsPerSecond() : resampler.rawSpeedCountsPerSecond();
    }
    @Override public double normalizedSpeedPerSecond() {
        return mode == MODE_CINEMATIC
                ? canonical.normalizedSpeedPerSecond() : resampler.normalizedSpeedPerSecond();
    }
    @Override public double smoothingAmount() {
        return mode == MODE_CINEMATIC
                ? canonical.smoothingAmount() : resampler.smoothingAmount();
    }
    @Override public double filterTimeConstantMs() {
        // In resampler mode the reported time constant is the resampler's delay bound instead.
        return mode == MODE_CINEMATIC
                ? canonical.filterTimeConstantMs() : resampler.delayBoundMs();
    }
    @Override public double residualX() {
        return mode == MODE_CINEMATIC ? canonical.residualX() : resampler.residualX();
    }
    @Override public double residualY() {
        return mode == MODE_CINEMATIC ? canonical.residualY() : resampler.residualY();
    }
    @Override public boolean historyReset() {
        return mode == MODE_CINEMATIC
                ? canonical.historyReset() : resampler.historyReset();
    }

    /**
     * Resets both filters whatever the mode, so the inactive one also starts fresh when it is next
     * selected.
     */
    @Override public void reset() {
        canonical.reset();
        resampler.reset();
    }

    private static double clamp(final double value,
                                final double minimum,
                                final double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
