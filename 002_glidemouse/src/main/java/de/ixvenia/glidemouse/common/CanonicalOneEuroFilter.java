/*
 * Smooths a stream of relative pointer deltas with a One Euro low-pass filter whose cutoff rises
 * with speed, and emits one smoothed delta per call. process adds each delta to a running raw
 * position and low-passes a velocity estimate. From that velocity it derives a per-axis or shared
 * cutoff, low-passes the position, and emits the change in filtered position since the previous
 * call. The first call after construction or reset, and any call whose time step is non-finite,
 * under a microsecond or at least 100 ms, passes motion through unfiltered and restarts the
 * history. The getters read back the results of the latest process call.
 */
package de.ixvenia.glidemouse.common;

/**
 * First-order One Euro adaptive filter.  The input is an irregular displacement stream rather than an
 * absolute position stream, therefore the estimator maintains a running displacement position internally.
 * The returned value is the filtered displacement for the current accumulated packet.
 */
public final class CanonicalOneEuroFilter {
    /**
     * Time steps below this, including negative ones from timestamps that go backwards, trigger a
     * reinitialize instead of a division by a near-zero dt.
     */
    private static final double MIN_VALID_DT_SECONDS = 1.0e-6;
    /**
     * A gap of this many seconds or more between packets discards the filter history, so a stale
     * velocity and position cannot bias the next output.
     */
    private static final double HITCH_RESET_SECONDS = 0.100;

    private boolean initialized;
    private long lastTimestampNanos;
    private double rawPositionX;
    private double rawPositionY;
    private double previousRawPositionX;
    private double previousRawPositionY;
    private double filteredPositionX;
    private double filteredPositionY;
    /**
     * Filtered position already emitted. Each output is the filtered position minus this value, so
     * the sum of all outputs stays equal to the current filtered position.
     */
    private double lastOutputPositionX;
    private double lastOutputPositionY;
    private double filteredVelocityX;
    private double filteredVelocityY;
    private double outputX;
    private double outputY;
    private double frameTimeSeconds;
    private double rawSpeed;
    private double normalizedSpeed;
    private double smoothing;
    private double timeConstantMs;
    /**
     * Raw minus filtered position after the step, i.e. motion received but not yet emitted.
     */
    private double residualX;
    private double residualY;
    private double cutoffX;
    private double cutoffY;
    /**
     * True only for a call that went through flushAndReinitialize; it is cleared at the start of
     * every process call.
     */
    private boolean historyReset;

    /**
     * Parameters are read fresh on every call, so settings can change between packets without a
     * reset; the first call after construction or reset only seeds state.
     */
    public void process(final double rawDeltaX,
                        final double rawDeltaY,
                        final long timestampNanos,
                        final boolean coupledAxes,
                        final double minimumCutoffHz,
                        final double beta,
                        final double derivativeCutoffHz,
                        final double speedScale) {
        // NaN or infinite deltas count as zero movement, but the call still advances the
        // timestamp.
        final double finiteX = finiteOrZero(rawDeltaX);
        final double finiteY = finiteOrZero(rawDeltaY);
        historyReset = false;
        if (!initialized) {
            initialized = true;
            lastTimestampNanos = timestampNanos;
            rawPositionX = finiteX;
            rawPositionY = finiteY;
            previousRawPositionX = rawPositionX;
            previousRawPositionY = rawPositionY;
            filteredPositionX = rawPositionX;
            filteredPositionY = rawPositionY;
            // After construction or reset lastOutputPosition is zero here, so the first output
            // equals the first delta and nothing is withheld.
            outputX = filteredPositionX - lastOutputPositionX;
            outputY = filteredPositionY - lastOutputPositionY;
            lastOutputPositionX = filteredPositionX;
            lastOutputPositionY = filteredPositionY;
            cutoffX = minimumCutoffHz;
            cutoffY = minimumCutoffHz;
            frameTimeSeconds = 0.0;
            rawSpeed = 0.0;
            normalizedSpeed = 0.0;
            smoothing = 0.0;
            timeConstantMs = timeConstantMs(minimumCutoffHz);
            residualX = 0.0;
            residualY = 0.0;
            return;
        }

        // Example: timestamps 8,000,000 ns apart give dt = 0.008 s.
        final double dt = (timestampNanos - lastTimestampNanos) * 1.0e-9;
        lastTimestampNanos = timestampNanos;
        // The timestamp is already stored above, so after a reinitialize the next packet measures
        // dt from this one.
        if (!Double.isFinite(dt) || dt < MIN_VALID_DT_SECONDS || dt >= HITCH_RESET_SECONDS) {
            flushAndReinitialize(finiteX, finiteY, timestampNanos, minimumCutoffHz);
            return;
        }

        frameTimeSeconds = dt;
        previousRawPositionX = rawPositionX;
        previousRawPositionY = rawPositionY;
        rawPositionX += finiteX;
        rawPositionY += finiteY;

        // This equals the delta divided by dt; a 4-count move over 0.008 s is 500 counts per
        // second.
        final double rawVelocityX = (rawPositionX - previousRawPositionX) / dt;
        final double rawVelocityY = (rawPositionY - previousRawPositionY) / dt;
        // The velocity is smoothed with a fixed cutoff before it drives the adaptive cutoff, so a
        // single jittery packet cannot swing the position cutoff.
        final double derivativeAlpha = alpha(derivativeCutoffHz, dt);
        filteredVelocityX = lowPass(filteredVelocityX, rawVelocityX, derivativeAlpha);
        filteredVelocityY = lowPass(filteredVelocityY, rawVelocityY, derivativeAlpha);

        // The reported speed uses the unsmoothed velocity, while the cutoff below uses the
        // smoothed one.
        rawSpeed = Math.hypot(rawVelocityX, rawVelocityY);
        normalizedSpeed = rawSpeed * speedScale;
        // Coupled mode gives both axes one cutoff from the vector speed; otherwise each axis
        // adapts to its own speed component. Example: a minimum of 1 Hz, beta 0.01, scale 1 and a
        // filtered speed of 500 give 1 + 0.01 × 500 = 6 Hz.
        if (coupledAxes) {
            final double speed = Math.hypot(filteredVelocityX, filteredVelocityY) * speedScale;
            final double cutoff = minimumCutoffHz + (beta * speed);
            cutoffX = cutoff;
            cutoffY = cutoff;
        } else {
            cutoffX = minimumCutoffHz + (beta * Math.abs(filteredVelocityX) * speedScale);
            cutoffY = minimumCutoffHz + (beta * Math.abs(filteredVelocityY) * speedScale);
        }

        final double alphaX = alpha(cutoffX, dt);
        final double alphaY = alpha(cutoffY, dt);
        // The filtered position moves a fraction alpha of the way toward the raw position; at 6 Hz
        // and dt 0.008 s, alpha is about 0.23.
        filteredPositionX = lowPass(filteredPositionX, rawPositionX, alphaX);
        filteredPositionY = lowPass(filteredPositionY, rawPositionY, alphaY);

        outputX = filteredPositionX - lastOutputPositionX;
        outputY = filteredPositionY - lastOutputPositionY;
        lastOutputPositionX = filteredPositionX;
        lastOutputPositionY = filteredPositionY;
        // Withheld motion is not lost: later steps keep pulling the filtered position toward the
        // raw one, and a hitch reinitialize emits it at once.
        residualX = rawPositionX - filteredPositionX;
        residualY = rawPositionY - filteredPositionY;
        // A mean alpha of 0.23 gives a smoothing of 0.77; the clamp keeps the value between 0 and
        // 1.
        smoothing = clamp(1.0 - ((alphaX + alphaY) * 0.5), 0.0, 1.0);
        // Taken from the lower cutoff, which belongs to the slower-responding axis.
        timeConstantMs = timeConstantMs(Math.min(cutoffX, cutoffY));
    }

    /**
     * Emits everything not yet output in one step. Example: a raw position of 10 with 8 already
     * emitted and a new delta of 2 outputs 4 and leaves a residual of 0. The velocity history is
     * zeroed, so speed builds up again from rest.
     */
    private void flushAndReinitialize(final double finiteX,
                                      final double finiteY,
                                      final long timestampNanos,
                                      final double minimumCutoffHz) {
        rawPositionX += finiteX;
        rawPositionY += finiteY;
        outputX = rawPositionX - lastOutputPositionX;
        outputY = rawPositionY - lastOutputPositionY;
        filteredPositionX = rawPositionX;
        filteredPositionY = rawPositionY;
        lastOutputPositionX = rawPositionX;
        lastOutputPositionY = rawPositionY;
        previousRawPositionX = rawPositionX;
        previousRawPositionY = rawPositionY;
        filteredVelocityX = 0.0;
        filteredVelocityY = 0.0;
        lastTimestampNanos = timestampNanos;
        frameTimeSeconds = 0.0;
        rawSpeed = 0.0;
        normalizedSpeed = 0.0;
        smoothing = 0.0;
        timeConstantMs = timeConstantMs(minimumCutoffHz);
        residualX = 0.0;
        residualY = 0.0;
        cutoffX = minimumCutoffHz;
        cutoffY = minimumCutoffHz;
        historyReset = true;
    }

    /**
     * Discards all state, including any residual not yet emitted; the next process call
     * reinitializes from its own delta.
     */
    public void reset() {
        initialized = false;
        lastTimestampNanos = 0L;
        rawPositionX = 0.0;
        rawPositionY = 0.0;
        previousRawPositionX = 0.0;
        previousRawPositionY = 0.0;
        filteredPositionX = 0.0;
        filteredPositionY = 0.0;
        lastOutputPositionX = 0.0;
        lastOutputPositionY = 0.0;
        filteredVelocityX = 0.0;
        filteredVelocityY = 0.0;
        clearOutputs();
    }

    /**
     * Unlike a reinitialize, this leaves the cutoffs and the time constant at zero rather than at
     * the minimum cutoff.
     */
    private void clearOutputs() {
        outputX = 0.0;
        outputY = 0.0;
        frameTimeSeconds = 0.0;
        rawSpeed = 0.0;
        normalizedSpeed = 0.0;
        smoothing = 0.0;
        timeConstantMs = 0.0;
        residualX = 0.0;
        residualY = 0.0;
        cutoffX = 0.0;
        cutoffY = 0.0;
        historyReset = false;
    }

    /**
     * Each getter reports the result of the most recent process call, or zero after reset.
     */
    public double outputDeltaX() { return outputX; }
    public double outputDeltaY() { return outputY; }
    public double frameTimeSeconds() { return frameTimeSeconds; }
    public double rawSpeedCountsPerSecond() { return rawSpeed; }
    public double normalizedSpeedPerSecond() { return normalizedSpeed; }
    public double smoothingAmount() { return smoothing; }
    public double filterTimeConstantMs() { return timeConstantMs; }
    public double residualX() { return residualX; }
    public double residualY() { return residualY; }
    public double cutoffXHz() { return cutoffX; }
    public double cutoffYHz() { return cutoffY; }
    public boolean historyReset() { return historyReset; }

    /**
     * Smoothing factor for a first-order low-pass with time constant tau = 1/(2π·cutoff). Example:
     * 1 Hz at dt 0.008 s gives tau ≈ 0.159 and alpha ≈ 0.048. The 0.01 Hz floor keeps tau finite
     * for zero or negative cutoffs.
     */
    private static double alpha(final double cutoffHz, final double dt) {
        final double safeCutoff = Math.max(0.01, cutoffHz);
        final double tau = 1.0 / (2.0 * Math.PI * safeCutoff);
        return 1.0 / (1.0 + (tau / dt));
    }

    /**
     * The same tau in milliseconds; 6 Hz gives about 26.5 ms.
     */
    private static double timeConstantMs(final double cutoffHz) {
        return 1000.0 / (2.0 * Math.PI * Math.max(0.01, cutoffHz));
    }

    private static double lowPass(final double previous,
                                  final double current,
                                  final double alpha) {
        return previous + ((current - previous) * alpha);
    }

    private static double finiteOrZero(final double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    private static double clamp(final double value,
                                final double minimum,
                                final double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
