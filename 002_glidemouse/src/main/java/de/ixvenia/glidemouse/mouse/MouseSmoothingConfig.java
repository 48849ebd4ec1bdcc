/*
 * Holds the smoothing settings as process-wide static state. It loads them from a properties file
 * when the class first initializes and writes them back on each change. Setters normalize their
 * input and skip unchanged values. Otherwise they bump revision, reset the smoothing adapter with
 * a per-setting reason and save. Derived getters turn the 0 to 100 percentages into filter
 * parameters such as cutoff frequencies and beta.
 */
package de.ixvenia.glidemouse.mouse;

import de.ixvenia.glidemouse.GlideMouseMod;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class MouseSmoothingConfig {
    private static final Path PATH = Path.of("config", "glidemouse.properties");
    /**
     * Read only when PATH is not a regular file; load then copies its values to PATH through save.
     */
    private static final Path LEGACY_PATH = Path.of("config", "nvidia_dlss_mouse.properties");

    /**
     * The settings are volatile, so a value written on one thread is visible to reads on another.
     */
    private static volatile MouseSmoothingMode mode = MouseSmoothingMode.ADAPTIVE;
    private static volatile int strength = 55;
    private static volatile int reactionSpeed = 80;
    private static volatile int slowMovementLimit = 35;
    private static volatile MouseSmoothingAxes axes = MouseSmoothingAxes.COUPLED;
    /**
     * Incremented when load finds no file or reads one completely, and on each setter call that
     * actually changes a value.
     */
    private static volatile long revision = 1L;

    static {
        // Runs on first use of the class, so every getter already sees the persisted values.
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

    public static long revision() {
        return revision;
    }

    public static boolean enabled() {
        // Strength 0 counts as disabled even when the mode is not OFF.
        return mode != MouseSmoothingMode.OFF && strength > 0;
    }

    /**
     * Interpolates from a higher cutoff at strength 0 down to a lower one at 100, and cinematic
     * uses a lower range. At strength 55, adaptive gives 4.0 + (0.9 − 4.0) × 0.55 = 2.295 and
     * cinematic gives 1.0925.
     */
    public static double minimumCutoffHz() {
        double amount = strength / 100.0;
        return mode == MouseSmoothingMode.CINEMATIC ? lerp(2.0, 0.35, amount) : lerp(4.0, 0.9, amount);
    }

    /**
     * At reaction 80 and slow limit 35 the threshold is 80 + 280 = 360, the scale is √(360/360) =
     * 1, and the result is 0.001 + 0.64 × 0.08 = 0.0522. A slow limit of 100 gives threshold 880
     * and scale ≈ 0.64, which lowers beta.
     */
    public static double beta() {
        double reaction = reactionSpeed / 100.0;
        double slowThreshold = 80.0 + slowMovementLimit * 8.0;
        double slowLimitScale = Math.sqrt(360.0 / slowThreshold);
        return (0.001 + reaction * reaction * 0.08) * slowLimitScale;
    }

    public static double derivativeCutoffHz() {
        // Ranges from 1.0 at reaction 0 to 2.1 at 100; reaction 80 gives 1.88.
        return 1.0 + (reactionSpeed / 100.0) * 1.1;
    }

    public static double strengthFraction() {
        return strength / 100.0;
    }

    public static double reactionFraction() {
        return reactionSpeed / 100.0;
    }

    public static double vanillaSensitivityScale(double sensitivity) {
        // Non-finite input falls back to 0.5 and other input is clamped to 0 to 1, mapped to 0.2
        // to 0.8, cubed and multiplied by 8. An input of 0.5 gives 1.0, 1.0 gives 4.096, and 0
        // gives 0.064.
        double safe = Double.isFinite(sensitivity) ? Math.max(0.0, Math.min(1.0, sensitivity)) : 0.5;
        double base = safe * 0.6 + 0.2;
        return base * base * base * 8.0;
    }

    public static void setMode(MouseSmoothingMode value) {
        // Null becomes ADAPTIVE. An unchanged value returns early, so no reset or file write
        // happens.
        MouseSmoothingMode next = value != null ? value : MouseSmoothingMode.ADAPTIVE;
        if (mode == next) {
            return;
        }
        mode = next;
        changed(MouseSmoothingController.RESET_MODE);
    }

    public static void setStrength(Integer value) {
        // Null falls back to 55 and the result is clamped to 0 to 100; for example, 150 becomes
        // 100 and −5 becomes 0.
        int next = clamp(value, 55);
        if (strength == next) {
            return;
        }
        strength = next;
        changed(MouseSmoothingController.RESET_STRENGTH);
    }

    public static void setReactionSpeed(Integer value) {
        int next = clamp(value, 80);
        if (reactionSpeed == next) {
            return;
        }
        reactionSpeed = next;
        changed(MouseSmoothingController.RESET_REACTION);
    }

    public static void setSlowMovementLimit(Integer value) {
        int next = clamp(value, 35);
        if (slowMovementLimit == next) {
            return;
        }
        slowMovementLimit = next;
        changed(MouseSmoothingController.RESET_LIMIT);
    }

    public static void setAxes(MouseSmoothingAxes value) {
        MouseSmoothingAxes next = value != null ? value : MouseSmoothingAxes.COUPLED;
        if (axes == next) {
            return;
        }
        axes = next;
        changed(MouseSmoothingController.RESET_AXES);
    }

    public static void load() {
        // Prefers PATH. With neither file present the defaults stay and only revision changes.
        Path source = Files.isRegularFile(PATH) ? PATH : LEGACY_PATH;
        if (!Files.isRegularFile(source)) {
            revision++;
            return;
        }
        Properties properties = new Properties();
        // An exception partway through keeps the fields already assigned and skips the revision
        // bump.
        try (InputStream input = Files.newInputStream(source)) {
            properties.load(input);
            mode = MouseSmoothingMode.byId(properties.getProperty("mode", "adaptive"));
            // parse turns a missing or non-numeric value into the fallback, because
            // Integer.parseInt throws NumberFormatException for null as well.
            strength = clamp(parse(properties.getProperty("strength"), 55), 55);
            reactionSpeed = clamp(parse(properties.getProperty("reactionSpeed"), 80), 80);
            slowMovementLimit = clamp(parse(properties.getProperty("slowMovementLimit"), 35), 35);
            axes = MouseSmoothingAxes.byId(properties.getProperty("axes", "coupled"));
            revision++;
        } catch (Exception error) {
            GlideMouseMod.LOGGER.warn("GlideMouse-Konfiguration konnte nicht gelesen werden", error);
        }
        // Runs even when reading failed, writing the current in-memory values to PATH so that
        // later loads read PATH.
        if (source.equals(LEGACY_PATH)) {
            save();
        }
    }

    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("mode", mode.id());
        properties.setProperty("strength", Integer.toString(strength));
        properties.setProperty("reactionSpeed", Integer.toString(reactionSpeed));
        properties.setProperty("slowMovementLimit", Integer.toString(slowMovementLimit));
        properties.setProperty("axes", axes.id());
        try {
            Files.createDirectories(PATH.getParent());
            // The file is written to a .tmp sibling and then moved over PATH, so a failed write
            // leaves the previous file as it was.
            Path temporary = PATH.resolveSibling(PATH.getFileName() + ".tmp");
            try (OutputStream output = Files.newOutputStream(temporary)) {
                properties.store(output, "GlideMouse - Adaptive Mouse Smoothing");
            }
            Files.move(temporary, PATH, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception error) {
            GlideMouseMod.LOGGER.warn("GlideMouse-Konfiguration konnte nicht gespeichert werden", error);
        }
    }

    private static void changed(int reason) {
        // Order: revision first, then the adapter reset with the caller's reason, then the file
        // write.
        revision++;
        MouseSmoothingController.reset(reason);
        save();
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static int clamp(Integer value, int fallback) {
        return Math.max(0, Math.min(100, value != null ? value : fallback));
    }

    private static double lerp(double from, double to, double amount) {
        return from + (to - from) * amount;
    }
}
