/*
 * Filters the client's accumulated mouse deltas through one shared static filter and reports each
 * filtered frame to diagnostics. observeLifecycle must run before process: it reconfigures the
 * filter when the config revision or sensitivity changes and compares the client state with the
 * previous snapshot. On the first detected change it resets the filter with a reason code, then
 * recomputes eligibility. process does nothing and returns false until that eligibility is true.
 * Otherwise it records the frame time, feeds the filter and publishes diagnostics, and callers
 * then read outputDeltaX/Y. Loading the class registers BACKEND_ID with BackendActivationGuard,
 * which rejects a second, different backend.
 */
package de.ixvenia.glidemouse.backend.minecraft2612;

import com.mojang.blaze3d.platform.InputConstants;

import de.ixvenia.glidemouse.GlideMouseDiagnostics;
import de.ixvenia.glidemouse.VivecraftCompat;
import de.ixvenia.glidemouse.common.AccumulatedMouseDeltaFilter;
import de.ixvenia.glidemouse.common.BackendActivationGuard;
import de.ixvenia.glidemouse.common.GlideMouseFilterEngine;
import de.ixvenia.glidemouse.common.ResetReason;
import de.ixvenia.glidemouse.mouse.MouseSmoothingAxes;
import de.ixvenia.glidemouse.mouse.MouseSmoothingConfig;
import de.ixvenia.glidemouse.mouse.MouseSmoothingMode;

import net.minecraft.client.Minecraft;

/**
 * Minecraft 26.1.2 GLFW accumulated-delta backend.
 */
public final class Minecraft2612GlfwAdapter {
	public static final String BACKEND_ID = "minecraft-26.1.2-glfw-accumulated-deltas";

	private static final AccumulatedMouseDeltaFilter FILTER = new GlideMouseFilterEngine();
	/**
	 * Starts at Long.MIN_VALUE, as does configuredSensitivityBits, so the first configureIfChanged
	 * call configures the filter unless the real revision and bits equal these values.
	 */
	private static long configuredRevision = Long.MIN_VALUE;
	private static long configuredSensitivityBits = Long.MIN_VALUE;
	private static boolean lifecycleInitialized;
	private static Object previousLevel;
	private static long previousSensitivityBits;
	private static boolean previousRawInput;
	private static boolean previousFocused;
	private static boolean previousGrabbed;
	private static boolean previousMenu;
	private static boolean previousFullscreen;
	private static boolean previousVr;
	private static boolean eligible;
	/**
	 * Tri-state cache: -1 means not yet queried, 0 unsupported, 1 supported.
	 */
	private static byte rawInputSupported = -1;
	private static long previousProcessTimestamp;
	private static double frameTimeMs;
	/**
	 * Stays the reported reason on every diagnostics frame until the next reset or hitch replaces
	 * it.
	 */
	private static int lastResetReason = ResetReason.START;

	static {
		// Runs at class load; a different backend already registered makes activate throw
		// IllegalStateException, failing initialization of this class.
		BackendActivationGuard.activate(BACKEND_ID);
	}

	private Minecraft2612GlfwAdapter() {
	}

	public static void initialize() {
		VivecraftCompat.initialize();
		// Configures with a placeholder sensitivity of 0.5; the first observeLifecycle call
		// reconfigures if the real sensitivity has different bits.
		configureIfChanged(0.5D);
	}

	public static void observeLifecycle(Minecraft minecraft, boolean mouseGrabbed) {
		if (!MouseSmoothingConfig.enabled()) {
			return;
		}
		boolean focused = minecraft.isWindowActive();
		boolean menu = minecraft.screen != null || minecraft.getOverlay() != null;
		boolean fullscreen = minecraft.getWindow().isFullscreen();
		boolean rawInput = minecraft.options.rawMouseInput().get();
		boolean vr = VivecraftCompat.isVrRunning();
		Object level = minecraft.level;
		double sensitivityValue = minecraft.options.sensitivity().get();
		// Raw bit comparison treats any bit change as a sensitivity change, including 0.0 versus
		// -0.0.
		long sensitivityBits = Double.doubleToRawLongBits(sensitivityValue);
		configureIfChanged(sensitivityValue);
		// The first call only records a baseline, so it never triggers a reset.
		if (!lifecycleInitialized) {
			lifecycleInitialized = true;
			previousLevel = level;
			previousSensitivityBits = sensitivityBits;
			previousRawInput = rawInput;
			previousFocused = focused;
			previousGrabbed = mouseGrabbed;
			previousMenu = menu;
			previousFullscreen = fullscreen;
			previousVr = vr;
		} else {
			// Reset reason codes reported to the diagnostics
			int reason = -1;
			// Only the first differing condition, in this order, names the reset; if the level and
			// focus change together, the reason is WORLD and the filter resets once.
			if (previousLevel != level) {
				reason = ResetReason.WORLD;
			} else if (previousSensitivityBits != sensitivityBits) {
				reason = ResetReason.SENSITIVITY;
			} else if (previousRawInput != rawInput) {
				reason = ResetReason.RAW_INPUT_SETTING;
			} else if (previousFocused != focused) {
				reason = ResetReason.FOCUS;
			} else if (previousGrabbed != mouseGrabbed) {
				reason = mouseGrabbed ? ResetReason.CURSOR_GRAB : ResetReason.CURSOR_RELEASE;
			} else if (previousMenu != menu) {
				reason = ResetReason.MENU;
			} else if (previousFullscreen != fullscreen) {
				reason = ResetReason.FULLSCREEN;
			} else if (previousVr != vr) {
				reason = ResetReason.VR;
			}
			if (reason >= 0) {
				reset(reason);
			}
			// The snapshot is refreshed whether or not a reset happened, so each transition resets
			// only once.
			previousLevel = level;
			previousSensitivityBits = sensitivityBits;
			previousRawInput = rawInput;
			previousFocused = focused;
			previousGrabbed = mouseGrabbed;
			previousMenu = menu;
			previousFullscreen = fullscreen;
			previousVr = vr;
		}
		// Eligibility requires raw input support, no VR, a focused window, a grabbed cursor, no
		// screen or overlay, and a loaded level and player.
		eligible = rawInputSupported()
			&& !vr
			&& focused
			&& mouseGrabbed
			&& !menu
			&& level != null
			&& minecraft.player != null;
	}

	public static boolean process(Minecraft minecraft, double rawX, double rawY, long timestampNanos) {
		if (!MouseSmoothingConfig.enabled() || !eligible) {
			return false;
		}
		// Sensitivity can change between lifecycle calls, so it is checked again before filtering.
		configureIfChanged(minecraft.options.sensitivity().get());
		long prior = previousProcessTimestamp;
		previousProcessTimestamp = timestampNanos;
		// Example: a prior timestamp of 1_000_000_000 and a current one of 1_008_000_000 give 8.0
		// ms. After a reset the prior is 0, which gives 0.0, and a backwards step is clamped to
		// 0.0.
		frameTimeMs = prior == 0L ? 0.0D : Math.max(0.0D, (timestampNanos - prior) * 1.0E-6D);
		FILTER.process(rawX, rawY, timestampNanos);
		if (FILTER.historyReset()) {
			// Filter dropped its history after a timestamp discontinuity
			lastResetReason = ResetReason.HITCH;
		}
		GlideMouseDiagnostics.updateFrame(
			rawX,
			rawY,
			FILTER.outputDeltaX(),
			FILTER.outputDeltaY(),
			FILTER.rawSpeedCountsPerSecond(),
			FILTER.normalizedSpeedPerSecond(),
			MouseSmoothingConfig.vanillaSensitivityScale(minecraft.options.sensitivity().get()),
			FILTER.smoothingAmount(),
			frameTimeMs,
			FILTER.filterTimeConstantMs(),
			FILTER.residualX(),
			FILTER.residualY(),
			minecraft.options.rawMouseInput().get(),
			lastResetReason,
			timestampNanos
		);
		// True tells the caller that filtered deltas are ready through outputDeltaX/Y.
		return true;
	}

	public static double outputDeltaX() {
		return FILTER.outputDeltaX();
	}

	public static double outputDeltaY() {
		return FILTER.outputDeltaY();
	}

	public static void afterCameraTurn(Minecraft minecraft) {
		// Yaw is reported as NaN when no player exists.
		double yaw = minecraft.player == null ? Double.NaN : minecraft.player.getYRot();
		GlideMouseDiagnostics.afterCameraTurn(yaw);
	}

	public static void reset(int reason) {
		FILTER.reset();
		// A zero timestamp makes the next process call report a frame time of 0.
		previousProcessTimestamp = 0L;
		frameTimeMs = 0.0D;
		lastResetReason = reason;
	}

	public static boolean isRawInputSupported() {
		return rawInputSupported();
	}

	private static boolean rawInputSupported() {
		byte cached = rawInputSupported;
		if (cached < 0) {
			// The platform is queried once; later calls use the cached byte.
			cached = (byte) (InputConstants.isRawMouseInputSupported() ? 1 : 0);
			rawInputSupported = cached;
		}
		return cached == 1;
	}

	private static void configureIfChanged(double sensitivityValue) {
		long revision = MouseSmoothingConfig.revision();
		long sensitivityBits = Double.doubleToRawLongBits(sensitivityValue);
		// Unchanged settings return early so the filter keeps its history.
		if (revision == configuredRevision && sensitivityBits == configuredSensitivityBits) {
			return;
		}
		FILTER.configure(
			MouseSmoothingConfig.mode() == MouseSmoothingMode.CINEMATIC
				? AccumulatedMouseDeltaFilter.MODE_CINEMATIC
				: AccumulatedMouseDeltaFilter.MODE_ADAPTIVE,
			MouseSmoothingConfig.axes() == MouseSmoothingAxes.COUPLED,
			MouseSmoothingConfig.minimumCutoffHz(),
			MouseSmoothingConfig.beta(),
			MouseSmoothingConfig.derivativeCutoffHz(),
			MouseSmoothingConfig.vanillaSensitivityScale(sensitivityValue),
			MouseSmoothingConfig.strengthFraction(),
			MouseSmoothingConfig.reactionFraction(),
			0L
		);
		// Reconfiguring always discards filter history and the frame-time baseline.
		FILTER.reset();
		configuredRevision = revision;
		configuredSensitivityBits = sensitivityBits;
		previousProcessTimestamp = 0L;
	}
}
