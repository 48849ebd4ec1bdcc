package de.ixvenia.glidemouse.common;

/**
 * Filter for GLFW mouse position deltas accumulated since the previous
 * processed sample.
 *
 * <p>Outputs are GLFW position deltas in cursor counts, not camera rotations.
 */
public interface AccumulatedMouseDeltaFilter {
	/**
	 * The adapter maps CINEMATIC to MODE_CINEMATIC and every other mode to MODE_ADAPTIVE.
	 */
	int MODE_ADAPTIVE = 1;
	int MODE_CINEMATIC = 2;

	void configure(
		int mode,
		boolean coupledAxes,
		double minimumCutoffHz,
		double beta,
		double derivativeCutoffHz,
		double vanillaSensitivityScale,
		double strength,
		double reaction,
		long nominalPollingIntervalNanos
	);

	/**
	 * Processes one timestamped accumulated input sample.
	 */
	void process(double rawDeltaX, double rawDeltaY, long timestampNanos);

	/** Filtered GLFW position delta for the current sample. */
	double outputDeltaX();

	double outputDeltaY();

	/** Unfiltered speed in physical cursor counts per second. */
	double rawSpeedCountsPerSecond();

	/** Raw speed modulated by the active vanilla sensitivity value. */
	double normalizedSpeedPerSecond();

	/** Amount of smoothing applied to the current sample. */
	double smoothingAmount();

	/** Current filter time constant in milliseconds. */
	double filterTimeConstantMs();

	double residualX();

	double residualY();

	/** True when a timestamp discontinuity cleared the current input history. */
	boolean historyReset();

	/**
	 * The adapter calls this after every configure and on each lifecycle reset.
	 */
	void reset();
}
