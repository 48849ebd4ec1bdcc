/*
 * Smooths accumulated mouse deltas by spreading each non-zero sample over a short queue duration
 * instead of emitting it at once. Each process call zeroes the outputs and then takes one of two
 * paths. It passes the sample straight through on the first call, after a timestamp hitch, and for
 * zero strength, fast motion or an interval not longer than the frame. Otherwise it adds the
 * sample to a 16-slot ring buffer and releases a time-proportional share of every queued sample.
 * pendingX/Y hold the not-yet-released remainder. reset returns to the uninitialized state, so the
 * next sample passes through unfiltered.
 */
package de.ixvenia.glidemouse.common;

/**
 * Bounded polling-interval estimator and rate limiter for accumulated mouse samples.
 *
 * <p>The resampler estimates the interval between non-zero input samples and
 * spreads each sample over a queue duration capped by that interval. The
 * maximum interval, and therefore the maximum delay, is 8 ms.
 */
public final class BoundedAdaptiveResampler {
	private static final int CAPACITY = 16;
	/**
	 * Masking replaces modulo because CAPACITY is a power of two.
	 */
	private static final int MASK = CAPACITY - 1;
	private static final long MAX_INTERVAL_NANOS = 8_000_000L;
	/**
	 * Intervals below this make boundedInterval return 0, which forces pass-through.
	 */
	private static final long MIN_INTERVAL_NANOS = 125_000L;
	/**
	 * Frame gaps of at least 100 ms are treated as a hitch.
	 */
	private static final long HITCH_RESET_NANOS = 100_000_000L;

	private final double[] remainingX = new double[CAPACITY];
	private final double[] remainingY = new double[CAPACITY];
	private final long[] remainingNanos = new long[CAPACITY];

	private int head;
	private int size;
	private boolean initialized;
	private long lastTimestampNanos;
	private long lastNonZeroTimestampNanos;
	private int zeroFramesSinceInput;
	/**
	 * Zero means no polling-interval estimate yet.
	 */
	private long observedInputIntervalNanos;
	private double pendingX;
	private double pendingY;

	private double outputX;
	private double outputY;
	private double rawSpeed;
	private double normalizedSpeed;
	private double smoothing;
	private double delayBoundMs;
	private boolean historyReset;

	public void process(
		double rawDeltaX,
		double rawDeltaY,
		long timestampNanos,
		boolean coupledAxes,
		double speedScale,
		double strength,
		double reaction,
		long knownPollingIntervalNanos
	) {
		double finiteX = finiteOrZero(rawDeltaX);
		double finiteY = finiteOrZero(rawDeltaY);
		outputX = 0.0D;
		outputY = 0.0D;
		historyReset = false;

		if (!initialized) {
			initialized = true;
			lastTimestampNanos = timestampNanos;
			// A value of 0 marks that no input has been seen yet.
			lastNonZeroTimestampNanos = hasInput(finiteX, finiteY) ? timestampNanos : 0L;
			outputX = finiteX;
			outputY = finiteY;
			rawSpeed = 0.0D;
			normalizedSpeed = 0.0D;
			smoothing = 0.0D;
			delayBoundMs = 0.0D;
			return;
		}

		long dtNanos = timestampNanos - lastTimestampNanos;
		lastTimestampNanos = timestampNanos;
		// A non-positive or overlong gap flushes the queue together with the new sample, forgets
		// the interval estimate and flags historyReset.
		if (dtNanos <= 0L || dtNanos >= HITCH_RESET_NANOS) {
			drainAll();
			outputX += finiteX;
			outputY += finiteY;
			clearQueue();
			lastNonZeroTimestampNanos = hasInput(finiteX, finiteY) ? timestampNanos : 0L;
			observedInputIntervalNanos = 0L;
			zeroFramesSinceInput = 0;
			rawSpeed = 0.0D;
			normalizedSpeed = 0.0D;
			smoothing = 0.0D;
			delayBoundMs = 0.0D;
			historyReset = true;
			return;
		}

		boolean input = hasInput(finiteX, finiteY);
		double dtSeconds = dtNanos * 1.0E-9D;
		// Example: a delta of (3, 4) over 8 ms gives 5 / 0.008 = 625 counts per second.
		rawSpeed = Math.hypot(finiteX, finiteY) / dtSeconds;
		normalizedSpeed = rawSpeed * speedScale;

		// Empty frames keep releasing queued motion and are counted for interval estimation;
		// smoothing keeps its last value while the queue is non-empty.
		if (!input) {
			zeroFramesSinceInput++;
			consume(dtNanos);
			smoothing = size == 0 ? 0.0D : smoothing;
			if (size == 0) {
				delayBoundMs = 0.0D;
			}
			return;
		}

		updateObservedInterval(timestampNanos);
		long analysisInterval = boundedInterval(knownPollingIntervalNanos, observedInputIntervalNanos, dtNanos);
		double decisionSpeed = speedForDecision(finiteX, finiteY, dtNanos, analysisInterval, coupledAxes);
		double cameraDegreesPerSecond = decisionSpeed * speedScale * 0.15D;
		// Higher reaction lowers the camera speed above which input passes through unbuffered.
		double directThresholdDegrees = 45.0D + (1.0D - clamp(reaction, 0.0D, 1.0D)) * 315.0D;
		if (strength <= 0.0D
			|| analysisInterval <= dtNanos
			|| cameraDegreesPerSecond >= directThresholdDegrees) {
			drainAll();
			outputX += finiteX;
			outputY += finiteY;
			smoothing = 0.0D;
			delayBoundMs = 0.0D;
		} else {
			// Example: an 8 ms interval with strength 0.5 gives 6 ms, larger than a 2 ms frame and
			// within the 8 ms cap. Smoothing is then 1 - 2/6 ≈ 0.67 and the delay bound is 6.0 ms.
			long queueDuration = Math.max(dtNanos, Math.round(analysisInterval
				* (0.5D + 0.5D * clamp(strength, 0.0D, 1.0D))));
			queueDuration = Math.min(analysisInterval, queueDuration);
			enqueue(finiteX, finiteY, queueDuration);
			consume(dtNanos);
			smoothing = 1.0D - Math.min(1.0D, dtNanos / (double) queueDuration);
			delayBoundMs = queueDuration * 1.0E-6D;
		}
		lastNonZeroTimestampNanos = timestampNanos;
		zeroFramesSinceInput = 0;
	}

	private void updateObservedInterval(long timestampNanos) {
		// An interval is measured only when at least one empty frame separated two inputs, meaning
		// frames arrive faster than the polling rate.
		if (lastNonZeroTimestampNanos == 0L || zeroFramesSinceInput <= 0) {
			return;
		}
		long candidate = timestampNanos - lastNonZeroTimestampNanos;
		if (candidate < MIN_INTERVAL_NANOS || candidate > MAX_INTERVAL_NANOS + 1_000_000L) {
			return;
		}
		if (observedInputIntervalNanos == 0L) {
			observedInputIntervalNanos = candidate;
		} else {
			// 75/25 moving average of the observed interval.
			observedInputIntervalNanos = (observedInputIntervalNanos * 3L + candidate) / 4L;
		}
	}

	private static long boundedInterval(long known, long observed, long frameInterval) {
		// A known interval overrides the observed one; with neither, and frames shorter than 8 ms,
		// 8 ms is assumed.
		long interval = known > 0L ? known : observed;
		if (interval <= 0L && frameInterval < MAX_INTERVAL_NANOS) {
			interval = MAX_INTERVAL_NANOS;
		}
		if (interval < MIN_INTERVAL_NANOS) {
			return 0L;
		}
		return Math.min(interval, MAX_INTERVAL_NANOS);
	}

	private static double speedForDecision(
		double x,
		double y,
		long dtNanos,
		long intervalNanos,
		boolean coupledAxes
	) {
		// Falls back to the frame time when no interval applies; coupled axes use Euclidean
		// length, otherwise the dominant axis.
		long divisorNanos = intervalNanos > 0L ? intervalNanos : dtNanos;
		double scale = 1_000_000_000.0D / divisorNanos;
		if (coupledAxes) {
			return Math.hypot(x, y) * scale;
		}
		return Math.max(Math.abs(x), Math.abs(y)) * scale;
	}

	private void enqueue(double x, double y, long durationNanos) {
		// A full queue is flushed first, so no sample is lost.
		if (size == CAPACITY) {
			drainAll();
		}
		int index = (head + size) & MASK;
		remainingX[index] = x;
		remainingY[index] = y;
		// At least 1 ns, so consume never divides by zero.
		remainingNanos[index] = Math.max(1L, durationNanos);
		pendingX += x;
		pendingY += y;
		size++;
	}

	private void consume(long budgetNanos) {
		// Each queued sample spreads over its own duration, alongside the others, so none waits behind another.
		for (int i = 0; i < size; i++) {
			int index = (head + i) & MASK;
			long remainingTime = remainingNanos[index];
			if (remainingTime == 0L) {
				continue;
			}
			long used = Math.min(budgetNanos, remainingTime);
			double fraction = used / (double) remainingTime;
			double x = remainingX[index] * fraction;
			double y = remainingY[index] * fraction;
			outputX += x;
			outputY += y;
			pendingX -= x;
			pendingY -= y;
			remainingX[index] -= x;
			remainingY[index] -= y;
			remainingNanos[index] = remainingTime - used;
			// When a slot's time runs out, its floating-point remainder is emitted too.
			if (remainingNanos[index] == 0L) {
				pendingX -= remainingX[index];
				pendingY -= remainingY[index];
				outputX += remainingX[index];
				outputY += remainingY[index];
				remainingX[index] = 0.0D;
				remainingY[index] = 0.0D;
			}
		}
		// Only finished slots at the head are popped; finished slots behind an unfinished head
		// stay and are skipped by the zero-time check.
		while (size > 0 && remainingNanos[head] == 0L) {
			head = (head + 1) & MASK;
			size--;
		}
		if (size == 0) {
			// An empty queue resets the residual to exactly zero, dropping accumulated rounding
			// drift.
			pendingX = 0.0D;
			pendingY = 0.0D;
		}
	}

	private void drainAll() {
		outputX += pendingX;
		outputY += pendingY;
		clearQueue();
	}

	private void clearQueue() {
		while (size > 0) {
			remainingX[head] = 0.0D;
			remainingY[head] = 0.0D;
			remainingNanos[head] = 0L;
			head = (head + 1) & MASK;
			size--;
		}
		pendingX = 0.0D;
		pendingY = 0.0D;
	}

	public void reset() {
		clearQueue();
		initialized = false;
		lastTimestampNanos = 0L;
		lastNonZeroTimestampNanos = 0L;
		zeroFramesSinceInput = 0;
		observedInputIntervalNanos = 0L;
		outputX = 0.0D;
		outputY = 0.0D;
		rawSpeed = 0.0D;
		normalizedSpeed = 0.0D;
		smoothing = 0.0D;
		delayBoundMs = 0.0D;
		historyReset = false;
	}

	public double outputDeltaX() { return outputX; }

	public double outputDeltaY() { return outputY; }

	public double rawSpeedCountsPerSecond() { return rawSpeed; }

	public double normalizedSpeedPerSecond() { return normalizedSpeed; }

	public double smoothingAmount() { return smoothing; }

	public double delayBoundMs() { return delayBoundMs; }

	public double residualX() { return pendingX; }

	public double residualY() { return pendingY; }

	public boolean historyReset() {
		return historyReset;
	}

	private static boolean hasInput(double x, double y) {
		return x != 0.0D || y != 0.0D;
	}

	private static double finiteOrZero(double value) {
		return Double.isFinite(value) ? value : 0.0D;
	}

	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
