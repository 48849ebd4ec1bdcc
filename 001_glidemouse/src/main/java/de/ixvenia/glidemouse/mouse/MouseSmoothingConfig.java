/*
 * Holds the smoothing settings as static volatile fields, loads them from a properties file when
 * the class is first initialized, and rewrites the file after every setter. Each setter clamps its
 * input, resets the controller's filter and saves, so filter history built under old settings is
 * never reused. parameters turns the percentages into the filter's cutoff, beta and derivative
 * cutoff on every call.
 */
package de.ixvenia.glidemouse.mouse;

import de.ixvenia.glidemouse.GlideMouseMod;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/** Runtime-Konfiguration der Maus-Glättung, gespeichert als Properties-Datei. */
public final class MouseSmoothingConfig {
	/**
	 * The primary file. LEGACY_PATH is read only when this file is absent, and load then migrates
	 * it by calling save.
	 */
	private static final Path PATH = Path.of("config", "glidemouse.properties");
	private static final Path LEGACY_PATH = Path.of("config", "nvidia_dlss_mouse.properties");
	/**
	 * These defaults apply when no file exists or a key is missing. Mode OFF keeps enabled() false
	 * until a mode is chosen.
	 */
	private static volatile MouseSmoothingMode mode = MouseSmoothingMode.OFF;
	private static volatile int strength = 55;
	private static volatile int reactionSpeed = 80;
	private static volatile int slowMovementLimit = 35;
	private static volatile MouseSmoothingAxes axes = MouseSmoothingAxes.COUPLED;

	static {
		load();
	}

	private MouseSmoothingConfig() {
	}

	public static MouseSmoothingMode mode() {
		return mode;
	}

	public static int strength() {
		return strength;
	}

	public static int reactionSpeed() {
		return reactionSpeed;
	}

	public static int slowMovementLimit() {
		return slowMovementLimit;
	}

	public static MouseSmoothingAxes axes() {
		return axes;
	}

	/**
	 * A strength of 0 also disables smoothing, even when a mode is set.
	 */
	public static boolean enabled() {
		return mode != MouseSmoothingMode.OFF && strength > 0;
	}

	public static AdaptiveMouseFilter.Parameters parameters(double minecraftSensitivity) {
		double strengthRatio = strength / 100.0;
		double reactionRatio = reactionSpeed / 100.0;
		// Higher strength lowers the minimum cutoff. At the default 55 %, adaptive gives 4.00 +
		// (0.65 - 4.00) * 0.55 = 2.1575 and cinematic gives 1.0375.
		double minimumCutoff = mode == MouseSmoothingMode.CINEMATIC
			? lerp(2.00, 0.25, strengthRatio)
			: lerp(4.00, 0.65, strengthRatio);
		// A slow-movement limit of 35 yields 360, so thresholdScale is exactly 1. A limit of 0
		// yields 80 and a scale of about 2.12; 100 yields 880 and about 0.64.
		double movementThreshold = 80.0 + slowMovementLimit * 8.0;
		double thresholdScale = Math.sqrt(360.0 / movementThreshold);
		// Reaction enters squared. At 80 %, beta is (0.001 + 0.64 * 0.080) * 1 = 0.0522 and the
		// derivative cutoff is 1 + 0.8 * 1.10 = 1.88.
		double beta = (0.001 + reactionRatio * reactionRatio * 0.080) * thresholdScale;
		double derivativeCutoff = 1.0 + reactionRatio * 1.10;
		return new AdaptiveMouseFilter.Parameters(axes, minimumCutoff, beta, derivativeCutoff,
			vanillaSensitivityScale(minecraftSensitivity));
	}

	public static double vanillaSensitivityScale(double sensitivity) {
		// Non-finite input falls back to 0.5, and other values are clamped to 0..1. A sensitivity
		// of 0.5 gives 0.5^3 * 8 = 1.0, 0 gives 0.064 and 1 gives 4.096.
		double safeSensitivity = Double.isFinite(sensitivity) ? Math.max(0.0, Math.min(1.0, sensitivity)) : 0.5;
		double base = safeSensitivity * 0.6 + 0.2;
		return base * base * base * 8.0;
	}

	public static synchronized void setMode(MouseSmoothingMode value) {
		mode = value == null ? MouseSmoothingMode.OFF : value;
		changed("Moduswechsel");
	}

	public static synchronized void setStrength(Integer value) {
		strength = clamp(value, 55);
		changed("Stärke geändert");
	}

	public static synchronized void setReactionSpeed(Integer value) {
		reactionSpeed = clamp(value, 80);
		changed("Reaktionsgeschwindigkeit geändert");
	}

	public static synchronized void setSlowMovementLimit(Integer value) {
		slowMovementLimit = clamp(value, 35);
		changed("Bewegungsgrenze geändert");
	}

	public static synchronized void setAxes(MouseSmoothingAxes value) {
		axes = value == null ? MouseSmoothingAxes.COUPLED : value;
		changed("Achsenmodus geändert");
	}

	/**
	 * If no file exists, the current values stay untouched. If reading throws midway, fields
	 * already assigned keep their new values and the rest keep their old ones.
	 */
	public static synchronized void load() {
		Path source = Files.isRegularFile(PATH) ? PATH : LEGACY_PATH;
		if (!Files.isRegularFile(source)) {
			return;
		}
		Properties properties = new Properties();
		try (InputStream input = Files.newInputStream(source)) {
			properties.load(input);
			mode = MouseSmoothingMode.byId(properties.getProperty("mode", "off"));
			// A missing or non-numeric value falls back to the default through parse, and an
			// out-of-range value is clamped, so "150" becomes 100.
			strength = clamp(parse(properties.getProperty("strength"), 55), 55);
			reactionSpeed = clamp(parse(properties.getProperty("reactionSpeed"), 80), 80);
			slowMovementLimit = clamp(parse(properties.getProperty("slowMovementLimit"), 35), 35);
			axes = MouseSmoothingAxes.byId(properties.getProperty("axes", "coupled"));
		} catch (Exception error) {
			GlideMouseMod.LOGGER.warn("GlideMouse-Konfiguration konnte nicht gelesen werden", error);
		}
		// Saving after a legacy read writes the values to PATH, so the next load finds the new
		// file. This also runs when the read failed.
		if (source.equals(LEGACY_PATH)) {
			save();
		}
	}

	public static synchronized void save() {
		Properties properties = new Properties();
		properties.setProperty("mode", mode.id());
		properties.setProperty("strength", Integer.toString(strength));
		properties.setProperty("reactionSpeed", Integer.toString(reactionSpeed));
		properties.setProperty("slowMovementLimit", Integer.toString(slowMovementLimit));
		properties.setProperty("axes", axes.id());
		try {
			// The file is written to a .tmp sibling first and then moved over PATH, so a failed
			// write leaves the previous file in place. Errors are only logged.
			Files.createDirectories(PATH.getParent());
			Path temporary = PATH.resolveSibling(PATH.getFileName() + ".tmp");
			try (OutputStream output = Files.newOutputStream(temporary)) {
				properties.store(output, "GlideMouse - Adaptive Mouse Smoothing");
			}
			Files.move(temporary, PATH, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception error) {
			GlideMouseMod.LOGGER.warn("GlideMouse-Konfiguration konnte nicht gespeichert werden", error);
		}
	}

	/**
	 * This runs while the calling setter holds this class's lock, so the controller's lock is
	 * taken inside it.
	 */
	private static void changed(String reason) {
		MouseSmoothingController.reset(reason);
		save();
	}

	private static int parse(String value, int fallback) {
		try {
			// A null value also throws NumberFormatException here and yields the fallback.
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	private static int clamp(Integer value, int fallback) {
		return Math.max(0, Math.min(100, value == null ? fallback : value));
	}

	private static double lerp(double from, double to, double amount) {
		return from + (to - from) * amount;
	}
}
