/*
 * Sits between raw mouse deltas and the camera. process decides on each call whether smoothing
 * applies, runs the shared AdaptiveMouseFilter when it does, and records a Statistics snapshot
 * either way. afterCameraTurn is meant to follow process in the same frame: it adds the player's
 * yaw and, while a capture runs, appends that snapshot as a CSV row. The filter, the level
 * reference and the capture state are static state guarded by the class lock. statistics is
 * volatile so debugLines can read it without locking.
 */
package de.ixvenia.glidemouse.mouse;

import de.ixvenia.glidemouse.GlideMouseMod;
import de.ixvenia.glidemouse.VivecraftCompat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/** Steuert Filterung, Debug-Anzeige und CSV-Aufnahme der Maus-Glättung. */
public final class MouseSmoothingController {
	/**
	 * Ten seconds in nanoseconds. A capture ends on the first row written at or past this age.
	 */
	private static final long CAPTURE_DURATION_NANOS = 10_000_000_000L;
	private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);
	private static final AdaptiveMouseFilter FILTER = new AdaptiveMouseFilter();
	private static volatile Statistics statistics = Statistics.empty();
	/**
	 * Compared by identity, to notice entering, leaving or switching worlds and dimensions.
	 */
	private static Object previousLevel;
	/**
	 * Records whether the previous call filtered, so a bypass resets the filter once on the
	 * transition rather than every frame.
	 */
	private static boolean filteringLastFrame;
	private static String lastResetReason = "Start";

	private static long captureStartNanos;
	private static BufferedWriter captureWriter;
	private static Path capturePath;
	private static double captureRawTotalX;
	private static double captureFilteredTotalX;
	private static double captureRawTotalY;
	private static double captureFilteredTotalY;

	private MouseSmoothingController() {
	}

	/** Filtert ein Roh-Mausdelta oder reicht es unverändert durch, wenn die Glättung nicht greift. */
	public static synchronized ProcessResult process(Minecraft minecraft, double rawX, double rawY, long timestampNanos) {
		boolean rawInput = minecraft.options.rawMouseInput().get();
		double sensitivity = minecraft.options.sensitivity().get();
		double sensitivityScale = MouseSmoothingConfig.vanillaSensitivityScale(sensitivity);
		boolean vr = VivecraftCompat.isVrRunning();
		Object level = minecraft.level;
		// At startup both values are null, so nothing resets until a world loads. Going from a
		// world back to null is reported as a world/dimension change.
		if (previousLevel != level) {
			FILTER.reset();
			lastResetReason = previousLevel == null ? "Welt betreten" : "Welt-/Dimensionswechsel";
			previousLevel = level;
		}

		String bypassReason = "";
		// Bypass conditions are checked in this order, and only the first one that applies is
		// reported.
		boolean eligible = MouseSmoothingConfig.enabled();
		if (!eligible) {
			bypassReason = "aus";
		} else if (vr) {
			eligible = false;
			bypassReason = "Vivecraft VR";
		} else if (!minecraft.isWindowActive()) {
			eligible = false;
			bypassReason = "Fenster ohne Fokus";
		} else if (minecraft.gui.screen() != null || minecraft.gui.overlay() != null) {
			eligible = false;
			bypassReason = "Menü/Overlay";
		} else if (level == null || minecraft.player == null) {
			eligible = false;
			bypassReason = "keine Welt";
		}

		if (!eligible) {
			// Resetting here means a later return to filtering starts without stale history from
			// before the bypass.
			if (filteringLastFrame) {
				FILTER.reset();
				lastResetReason = bypassReason;
			}
			filteringLastFrame = false;
			// Bypassed frames report the raw deltas as the filtered output, with zero speed,
			// smoothing and latency.
			statistics = new Statistics(
				rawX, rawY, rawX, rawY, 0.0, 0.0, sensitivityScale, 0.0, 0.0, 0.0,
				0.0, 0.0, rawInput, false, bypassReason, lastResetReason, timestampNanos, 0.0);
			return new ProcessResult(rawX, rawY, false);
		}

		filteringLastFrame = true;
		// Parameters are rebuilt from the current config and sensitivity on every filtered call,
		// so setting changes take effect on the next frame.
		AdaptiveMouseFilter.Result result = FILTER.filter(rawX, rawY, timestampNanos, MouseSmoothingConfig.parameters(sensitivity));
		if (result.historyReset()) {
			lastResetReason = "großes Delta/Zeitlücke";
		}
		statistics = new Statistics(
			rawX, rawY, result.deltaX(), result.deltaY(), result.speedCountsPerSecond(), result.normalizedSpeedPerSecond(),
			sensitivityScale, result.effectiveSmoothing(), result.frameTimeSeconds() * 1000.0, result.estimatedLatencyMs(),
			result.residualX(), result.residualY(), rawInput, true, "", lastResetReason, timestampNanos, 0.0);
		return new ProcessResult(result.deltaX(), result.deltaY(), true);
	}

	/** Ergänzt die aktuelle Statistik um den Kamera-Yaw und schreibt daraus die CSV-Zeile. */
	public static synchronized void afterCameraTurn(Minecraft minecraft) {
		// Without a player the yaw is NaN, which String.format writes as "NaN" in the CSV row.
		double yaw = minecraft.player == null ? Double.NaN : minecraft.player.getYRot();
		statistics = statistics.withCameraYaw(yaw);
		writeCaptureRow(statistics);
	}

	/**
	 * Every config setter calls this. A null or blank reason is shown as "extern".
	 */
	public static synchronized void reset(String reason) {
		FILTER.reset();
		filteringLastFrame = false;
		lastResetReason = reason == null || reason.isBlank() ? "extern" : reason;
	}

	/** Beendet eine laufende Aufnahme und startet eine neue 10-Sekunden-CSV-Aufnahme. */
	public static synchronized void startTenSecondCapture() {
		// Any running capture is closed first, so at most one writer is open at a time.
		finishCapture("neu gestartet");
		try {
			Minecraft minecraft = Minecraft.getInstance();
			Path directory = minecraft.gameDirectory.toPath().resolve("glidemouse-captures");
			Files.createDirectories(directory);
			capturePath = directory.resolve("mouse-smoothing-" + FILE_TIME.format(LocalDateTime.now()) + ".csv");
			captureWriter = Files.newBufferedWriter(capturePath, StandardCharsets.UTF_8);
			captureWriter.write("time_s,frame_time_ms,raw_dx,raw_dy,filtered_dx,filtered_dy,"
				+ "raw_speed_counts_s,normalized_speed_s,sensitivity_scale,filter_strength_percent,"
				+ "estimated_latency_ms,residual_x,residual_y,cumulative_raw_x,cumulative_filtered_x,"
				+ "cumulative_raw_y,cumulative_filtered_y,camera_yaw_deg,raw_input,mode\n");
			// The clock starts after the header is written; each row's age is measured against
			// this value.
			captureStartNanos = System.nanoTime();
			captureRawTotalX = 0.0;
			captureFilteredTotalX = 0.0;
			captureRawTotalY = 0.0;
			captureFilteredTotalY = 0.0;
			GlideMouseMod.LOGGER.info("10-Sekunden-GlideMouse-CSV gestartet: {}", capturePath);
		} catch (IOException error) {
			// On failure the capture state is cleared, so writeCaptureRow and debugLines treat the
			// capture as off.
			captureWriter = null;
			capturePath = null;
			GlideMouseMod.LOGGER.error("GlideMouse-CSV konnte nicht gestartet werden", error);
		}
	}

	public static List<String> debugLines() {
		// The volatile field is read once, so every line comes from the same snapshot.
		Statistics value = statistics;
		return List.of(
			"GlideMouse [F10: 10-s-CSV]",
			"Modus: " + MouseSmoothingConfig.mode().name() + " | aktiv: " + yesNo(value.filterActive)
				+ (value.bypassReason.isEmpty() ? "" : " (" + value.bypassReason + ")"),
			String.format(Locale.ROOT, "Raw Δ: %+.4f, %+.4f | gefiltert: %+.4f, %+.4f",
				value.rawX, value.rawY, value.filteredX, value.filteredY),
			String.format(Locale.ROOT, "Geschwindigkeit: %.1f counts/s | normiert: %.1f/s",
				value.speedCountsPerSecond, value.normalizedSpeedPerSecond),
			String.format(Locale.ROOT, "Sens-Skala: %.4f | Filter: %.1f %%", value.sensitivityScale, value.effectiveSmoothing * 100.0),
			String.format(Locale.ROOT, "Framezeit: %.3f ms | Zusatzlatenz geschätzt: %.2f ms",
				value.frameTimeMs, value.estimatedLatencyMs),
			String.format(Locale.ROOT, "Subpixel-Rest: %+.6f, %+.6f | Raw Input: %s",
				value.residualX, value.residualY, yesNo(value.rawInput)),
			"Achsen: " + MouseSmoothingConfig.axes().name() + " | letzter Reset: " + value.resetReason,
			"CSV: " + (captureWriter == null ? "aus" : "läuft → " + capturePath.getFileName()));
	}

	public static Statistics statistics() {
		return statistics;
	}

	private static void writeCaptureRow(Statistics value) {
		if (captureWriter == null) {
			return;
		}
		// The age comes from the timestamp that was passed to process, not from the write time. An
		// older snapshot, such as the empty one with timestamp 0, gives a negative age, which is
		// clamped to 0.
		long now = value.timestampNanos;
		double elapsed = (now - captureStartNanos) * 1.0e-9;
		if (elapsed < 0.0) {
			elapsed = 0.0;
		}
		// Running totals of raw and filtered deltas since the capture started;
		// startTenSecondCapture zeroes them.
		captureRawTotalX += value.rawX;
		captureFilteredTotalX += value.filteredX;
		captureRawTotalY += value.rawY;
		captureFilteredTotalY += value.filteredY;
		try {
			captureWriter.write(String.format(Locale.ROOT,
				"%.9f,%.6f,%.9f,%.9f,%.9f,%.9f,%.6f,%.6f,%.6f,%.3f,%.6f,%.9f,%.9f,%.9f,%.9f,%.9f,%.9f,%.6f,%s,%s%n",
				elapsed, value.frameTimeMs, value.rawX, value.rawY, value.filteredX, value.filteredY,
				value.speedCountsPerSecond, value.normalizedSpeedPerSecond, value.sensitivityScale,
				value.effectiveSmoothing * 100.0, value.estimatedLatencyMs, value.residualX, value.residualY,
				captureRawTotalX, captureFilteredTotalX, captureRawTotalY, captureFilteredTotalY,
				value.cameraYaw, value.rawInput, MouseSmoothingConfig.mode().id()));
			// The row that reaches ten seconds is still written before the capture closes.
			if (now - captureStartNanos >= CAPTURE_DURATION_NANOS) {
				finishCapture("10 Sekunden vollständig");
			}
		} catch (IOException error) {
			GlideMouseMod.LOGGER.error("GlideMouse-CSV konnte nicht geschrieben werden", error);
			// A write error ends the capture instead of being retried on later frames.
			finishCapture("Schreibfehler");
		}
	}

	private static void finishCapture(String reason) {
		if (captureWriter == null) {
			return;
		}
		try {
			captureWriter.flush();
			captureWriter.close();
			GlideMouseMod.LOGGER.info("GlideMouse-CSV beendet ({}): {}", reason, capturePath);
		} catch (IOException error) {
			GlideMouseMod.LOGGER.warn("GlideMouse-CSV konnte nicht sauber geschlossen werden", error);
		} finally {
			// Cleared in finally so that a failed close still leaves the capture off. capturePath
			// stays set but is only read while a writer exists.
			captureWriter = null;
			captureStartNanos = 0L;
		}
	}

	private static String yesNo(boolean value) {
		return value ? "ja" : "nein";
	}

	/**
	 * filtered is false whenever the deltas were passed through unchanged.
	 */
	public record ProcessResult(double deltaX, double deltaY, boolean filtered) {
	}

	public record Statistics(double rawX, double rawY, double filteredX, double filteredY,
		double speedCountsPerSecond, double normalizedSpeedPerSecond, double sensitivityScale,
		double effectiveSmoothing, double frameTimeMs, double estimatedLatencyMs,
		double residualX, double residualY, boolean rawInput, boolean filterActive,
		String bypassReason, String resetReason, long timestampNanos, double cameraYaw) {
		/**
		 * The snapshot shown before any process call: scale 1.0, no activity.
		 */
		static Statistics empty() {
			return new Statistics(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0,
				0.0, 0.0, false, false, "aus", "Start", 0L, 0.0);
		}

		/**
		 * Copies every field and replaces only the yaw.
		 */
		Statistics withCameraYaw(double value) {
			return new Statistics(rawX, rawY, filteredX, filteredY, speedCountsPerSecond, normalizedSpeedPerSecond,
				sensitivityScale, effectiveSmoothing, frameTimeMs, estimatedLatencyMs, residualX, residualY,
				rawInput, filterActive, bypassReason, resetReason, timestampNanos, value);
		}
	}
}
