/*
 * Smooths per-frame mouse deltas with an adaptive low-pass filter on accumulated positions. Raw
 * deltas are summed into a raw position, and a filtered position follows it by an exponential
 * step. That step's cutoff frequency rises with the smoothed speed. The output is the filtered
 * position's change, so whatever is held back remains as residual and is paid out on later frames.
 * Bad or long timestamp gaps and large jumps bypass smoothing and flush that residual.
 */
package de.ixvenia.glidemouse.mouse;

public final class AdaptiveMouseFilter {
	/**
	 * Time step limits: no more than 8000 updates per second are assumed, and gaps between 0.1 and
	 * 0.25 s are treated as 0.1 s.
	 */
	private static final double MIN_DT_SECONDS = 1.0 / 8000.0;
	private static final double MAX_DT_SECONDS = 0.10;
	private static final double RESET_GAP_SECONDS = 0.25;
	private static final double DISCONTINUITY_NORMALIZED_DISTANCE = 768.0;
	private static final double DISCONTINUITY_NORMALIZED_SPEED_PER_SECOND = 120_000.0;

	private boolean initialized;
	private long lastTimestampNanos;
	private double rawPositionX;
	private double rawPositionY;
	private double filteredPositionX;
	private double filteredPositionY;
	private double filteredDerivativeX;
	private double filteredDerivativeY;
	private double activeCutoffX;
	private double activeCutoffY;

	public Result filter(double rawDeltaX, double rawDeltaY, long timestampNanos, Parameters parameters) {
		// First call: both positions start at this delta, which passes through unsmoothed without
		// a history-reset flag.
		if (!initialized) {
			initialized = true;
			lastTimestampNanos = timestampNanos;
			rawPositionX = rawDeltaX;
			rawPositionY = rawDeltaY;
			filteredPositionX = rawDeltaX;
			filteredPositionY = rawDeltaY;
			activeCutoffX = parameters.minimumCutoffHz;
			activeCutoffY = parameters.minimumCutoffHz;
			return Result.passthrough(rawDeltaX, rawDeltaY, 0.0, 0.0, 0.0, 0.0, false);
		}
		double unboundedDt = (timestampNanos - lastTimestampNanos) * 0.000000001;
		lastTimestampNanos = timestampNanos;
		// Invalid or long gaps flush the residual (debt) into this delta so the camera catches up
		// in one step, then both positions snap together.
		if (!Double.isFinite(unboundedDt) || unboundedDt <= 0.0 || unboundedDt > RESET_GAP_SECONDS) {
			double debtX = rawPositionX - filteredPositionX;
			double debtY = rawPositionY - filteredPositionY;
			rawPositionX += rawDeltaX;
			rawPositionY += rawDeltaY;
			filteredPositionX = rawPositionX;
			filteredPositionY = rawPositionY;
			filteredDerivativeX = 0.0;
			filteredDerivativeY = 0.0;
			activeCutoffX = parameters.minimumCutoffHz;
			activeCutoffY = parameters.minimumCutoffHz;
			return Result.passthrough(rawDeltaX + debtX, rawDeltaY + debtY, 0.0, 0.0, 0.0, 0.0, true);
		}
		// Example: 0.002 s stays as is, while 0.00001 s becomes 0.000125 s, preventing huge
		// velocities.
		double dt = clamp(unboundedDt, MIN_DT_SECONDS, MAX_DT_SECONDS);
		double previousFilteredX = filteredPositionX;
		double previousFilteredY = filteredPositionY;
		double finiteDeltaX = finiteOrZero(rawDeltaX);
		double finiteDeltaY = finiteOrZero(rawDeltaY);
		rawPositionX += finiteDeltaX;
		rawPositionY += finiteDeltaY;
		// Velocity is measured from the last filtered position, so it includes the residual still
		// owed, not just this frame's delta.
		double derivativeX = (rawPositionX - previousFilteredX) / dt;
		double derivativeY = (rawPositionY - previousFilteredY) / dt;
		double derivativeAlpha = alpha(parameters.derivativeCutoffHz, dt);
		filteredDerivativeX = lerp(filteredDerivativeX, derivativeX, derivativeAlpha);
		filteredDerivativeY = lerp(filteredDerivativeY, derivativeY, derivativeAlpha);
		// Speed uses only this frame's delta; for example, (3, 4) over 0.002 s gives 2500 counts
		// per second before speedScale is applied.
		double instantaneousSpeed = Math.hypot(finiteDeltaX, finiteDeltaY) / dt;
		double normalizedInstantaneousSpeed = instantaneousSpeed * parameters.speedScale;
		double filteredSpeed = Math.hypot(filteredDerivativeX, filteredDerivativeY) * parameters.speedScale;
		boolean discontinuity = normalizedInstantaneousSpeed >= DISCONTINUITY_NORMALIZED_SPEED_PER_SECOND
			|| Math.hypot(finiteDeltaX, finiteDeltaY) * parameters.speedScale >= DISCONTINUITY_NORMALIZED_DISTANCE;
		if (discontinuity) {
			// Große Sprünge landen direkt beim Ziel und hinterlassen keinen Schweifrückstand.
			double debtX = rawPositionX - previousFilteredX - finiteDeltaX;
			double debtY = rawPositionY - previousFilteredY - finiteDeltaY;
			// Outputting this delta plus the earlier residual lands exactly on the raw position.
			// The derivative and cutoffs are seeded from this jump's velocity.
			filteredPositionX = rawPositionX;
			filteredPositionY = rawPositionY;
			filteredDerivativeX = derivativeX;
			filteredDerivativeY = derivativeY;
			activeCutoffX = parameters.minimumCutoffHz + parameters.beta * Math.abs(derivativeX) * parameters.speedScale;
			activeCutoffY = parameters.minimumCutoffHz + parameters.beta * Math.abs(derivativeY) * parameters.speedScale;
			return Result.passthrough(finiteDeltaX + debtX, finiteDeltaY + debtY, dt, instantaneousSpeed, normalizedInstantaneousSpeed, 0.0, true);
		}
		double cutoffX;
		double cutoffY;
		// COUPLED derives one cutoff from the combined speed so both axes lag equally; SEPARATE
		// gives each axis a cutoff from its own velocity component.
		if (parameters.axes == MouseSmoothingAxes.COUPLED) {
			cutoffX = cutoffY = parameters.minimumCutoffHz + parameters.beta * filteredSpeed;
		} else {
			cutoffX = parameters.minimumCutoffHz + parameters.beta * Math.abs(filteredDerivativeX) * parameters.speedScale;
			cutoffY = parameters.minimumCutoffHz + parameters.beta * Math.abs(filteredDerivativeY) * parameters.speedScale;
		}
		activeCutoffX = cutoffX;
		activeCutoffY = cutoffY;
		// alpha is dt / (dt + tau) with tau = 1 / (2π·cutoff). For 10 Hz at dt 0.01 s, tau ≈
		// 0.0159 and alpha ≈ 0.386, so the filtered position covers about 39% of the gap this
		// frame.
		double alphaX = alpha(activeCutoffX, dt);
		double alphaY = alpha(activeCutoffY, dt);
		filteredPositionX = lerp(previousFilteredX, rawPositionX, alphaX);
		filteredPositionY = lerp(previousFilteredY, rawPositionY, alphaY);
		double outputX = filteredPositionX - previousFilteredX;
		double outputY = filteredPositionY - previousFilteredY;
		// The residual is input not yet output; it stays in the positions and is delivered later,
		// so total rotation matches the raw input over time.
		double residualX = rawPositionX - filteredPositionX;
		double residualY = rawPositionY - filteredPositionY;
		// Diagnostics only: the mean held-back fraction, and the slower axis's time constant in ms
		// (10 Hz gives about 15.9 ms).
		double smoothing = 1.0 - (alphaX + alphaY) * 0.5;
		double latencyMs = 1000.0 / (Math.PI * 2.0 * Math.min(activeCutoffX, activeCutoffY));
		return new Result(outputX, outputY, dt, instantaneousSpeed, normalizedInstantaneousSpeed, clamp(smoothing, 0.0, 1.0), latencyMs, residualX, residualY, activeCutoffX, activeCutoffY, false);
	}

	/**
	 * The next filter call starts fresh, and any residual still held is dropped.
	 */
	public void reset() {
		initialized = false;
		lastTimestampNanos = 0L;
		rawPositionX = 0.0;
		rawPositionY = 0.0;
		filteredPositionX = 0.0;
		filteredPositionY = 0.0;
		filteredDerivativeX = 0.0;
		filteredDerivativeY = 0.0;
		activeCutoffX = 0.0;
		activeCutoffY = 0.0;
	}

	private static double alpha(double cutoffHz, double dt) {
		double tau = 1.0 / (Math.PI * 2.0 * Math.max(0.01, cutoffHz));
		return 1.0 / (1.0 + tau / dt);
	}

	private static double lerp(double from, double to, double amount) {
		return from + (to - from) * amount;
	}

	private static double finiteOrZero(double value) {
		return Double.isFinite(value) ? value : 0.0;
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}

	/**
	 * Normalizes input: null axes become COUPLED, cutoffs are at least 0.01 Hz, beta is
	 * non-negative and speedScale is clamped to 0.01–16.
	 */
	public record Parameters(MouseSmoothingAxes axes, double minimumCutoffHz, double beta, double derivativeCutoffHz, double speedScale) {
		public Parameters {
			if (axes == null) {
				axes = MouseSmoothingAxes.COUPLED;
			}
			minimumCutoffHz = Math.max(0.01, minimumCutoffHz);
			beta = Math.max(0.0, beta);
			derivativeCutoffHz = Math.max(0.01, derivativeCutoffHz);
			speedScale = clamp(speedScale, 0.01, 16.0);
		}
	}

	public record Result(
		double deltaX,
		double deltaY,
		double frameTimeSeconds,
		double speedCountsPerSecond,
		double normalizedSpeedPerSecond,
		double effectiveSmoothing,
		double estimatedLatencyMs,
		double residualX,
		double residualY,
		double cutoffXHz,
		double cutoffYHz,
		boolean historyReset
	) {
		/**
		 * Unsmoothed result with zero residual and infinite cutoffs; every call site here passes
		 * 0.0 as latency.
		 */
		static Result passthrough(double deltaX, double deltaY, double dt, double speed, double normalizedSpeed, double latency, boolean reset) {
			return new Result(deltaX, deltaY, dt, speed, normalizedSpeed, 0.0, latency, 0.0, 0.0, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, reset);
		}
	}
}
