/*
 * Keeps the latest mouse-smoothing values in volatile fields for the debug overlay and, during a
 * capture, copies them into a bounded ring of parallel arrays that a background thread writes out
 * as CSV. updateFrame stores a frame's values, afterCameraTurn then adds the yaw and publishes one
 * row by advancing writeSequence, and the consumer thread started by startTenSecondCapture reads
 * rows in order and advances readSequence. A row holds whatever updateFrame stored last, so
 * updateFrame must run before afterCameraTurn in the same frame. A capture stops ten seconds after
 * it starts, and the consumer then drains any rows still pending and appends the dropped-row
 * count.
 */
package de.ixvenia.glidemouse;

import de.ixvenia.glidemouse.common.ResetReason;
import de.ixvenia.glidemouse.mouse.MouseSmoothingConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.Minecraft;

/** Live diagnostic state plus a fixed-size CSV capture ring buffer drained by a background thread. */
public final class GlideMouseDiagnostics {
    /**
     * 65536 slots; a power of two, so MASK can stand in for a modulo when turning a sequence
     * number into a slot.
     */
    private static final int CAPACITY = 1 << 16;
    /**
     * Keeps the low 16 bits, e.g. sequence 65537 & 65535 = slot 1.
     */
    private static final int MASK = CAPACITY - 1;
    /**
     * Ten seconds, compared with differences from captureStartNanos, which comes from
     * System.nanoTime, so frame timestamps must use that same clock for the producer's stop check
     * to be meaningful.
     */
    private static final long CAPTURE_DURATION_NANOS = 10_000_000_000L;
    /**
     * ROOT locale keeps the file-name digits ASCII whatever the user's locale.
     */
    private static final DateTimeFormatter FILE_TIME =
            DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss", Locale.ROOT);

    /**
     * Each live field is a separate volatile with no lock, so a reader on another thread may see
     * some fields from one frame and some from the next.
     */
    private static volatile double rawX;
    private static volatile double rawY;
    private static volatile double filteredX;
    private static volatile double filteredY;
    private static volatile double rawSpeed;
    private static volatile double normalizedSpeed;
    private static volatile double sensitivityScale;
    private static volatile double smoothing;
    private static volatile double frameTimeMs;
    private static volatile double filterTimeConstantMs;
    private static volatile double residualX;
    private static volatile double residualY;
    private static volatile double cameraYaw;
    private static volatile boolean rawInput;
    private static volatile int resetReason;
    private static volatile long timestampNanos;

    /**
     * Parallel arrays: the same index across all of them forms one captured row.
     */
    private static final long[] time = new long[CAPACITY];

    private static final double[] frameMs = new double[CAPACITY];

    private static final double[] inX = new double[CAPACITY];

    private static final double[] inY = new double[CAPACITY];

    private static final double[] outX = new double[CAPACITY];

    private static final double[] outY = new double[CAPACITY];

    private static final double[] speed = new double[CAPACITY];

    private static final double[] normalized = new double[CAPACITY];

    private static final double[] sensitivity = new double[CAPACITY];

    private static final double[] smoothingValue = new double[CAPACITY];

    private static final double[] timeConstant = new double[CAPACITY];

    private static final double[] debtX = new double[CAPACITY];

    private static final double[] debtY = new double[CAPACITY];

    private static final double[] yaw = new double[CAPACITY];

    private static final byte[] rawEnabled = new byte[CAPACITY];
    /**
     * Only afterCameraTurn advances writeSequence and only the consumer advances readSequence
     * during a capture, so their difference is the pending row count, kept at or below CAPACITY.
     */
    private static volatile long writeSequence;
    private static volatile long readSequence;
    private static volatile long droppedRows;
    /**
     * Set by startTenSecondCapture; cleared by the producer or consumer on timeout and by the
     * consumer on exit or error.
     */
    private static volatile boolean captureActive;
    private static volatile long captureStartNanos;
    /**
     * Cleared when the consumer exits; a new capture is refused while a previous thread is still
     * alive.
     */
    private static volatile Thread captureThread;
    /**
     * Stays null until the consumer has created the file.
     */
    private static volatile Path capturePath;

    private GlideMouseDiagnostics() { }

    /** Stores the latest live diagnostic values. */
    public static void updateFrame(double rawDeltaX, double rawDeltaY, double filteredDeltaX,
                                   double filteredDeltaY, double speedCountsPerSecond,
                                   double normalizedSpeedPerSecond, double vanillaSensitivityScale,
                                   double effectiveSmoothing, double currentFrameTimeMs,
                                   double currentFilterTimeConstantMs, double currentResidualX,
                                   double currentResidualY, boolean currentRawInput,
                                   int currentResetReason, long currentTimestampNanos) {
        // The stores are not atomic as a group, so a concurrent afterCameraTurn or debugLines may
        // read a mix of old and new values.
        rawX = rawDeltaX;
        rawY = rawDeltaY;
        filteredX = filteredDeltaX;
        filteredY = filteredDeltaY;
        rawSpeed = speedCountsPerSecond;
        normalizedSpeed = normalizedSpeedPerSecond;
        sensitivityScale = vanillaSensitivityScale;
        smoothing = effectiveSmoothing;
        frameTimeMs = currentFrameTimeMs;
        filterTimeConstantMs = currentFilterTimeConstantMs;
        residualX = currentResidualX;
        residualY = currentResidualY;
        rawInput = currentRawInput;
        resetReason = currentResetReason;
        timestampNanos = currentTimestampNanos;
    }

    /** Records one capture row after the camera turn; file I/O happens on the capture thread. */
    public static void afterCameraTurn(double currentYaw) {
        cameraYaw = currentYaw;
        // Without an active capture only the yaw is recorded and the arrays stay untouched.
        if (!captureActive) return;
        long write = writeSequence;
        // Full ring: e.g. write 70000 and read 4464 leaves 65536 pending, so the row is dropped
        // instead of overwriting a slot the consumer has not yet written out.
        if (write - readSequence >= CAPACITY) {
            ++droppedRows;
            return;
        }
        int index = (int) write & MASK;
        time[index] = timestampNanos;
        frameMs[index] = frameTimeMs;
        inX[index] = rawX;
        inY[index] = rawY;
        outX[index] = filteredX;
        outY[index] = filteredY;
        speed[index] = rawSpeed;
        normalized[index] = normalizedSpeed;
        sensitivity[index] = sensitivityScale;
        smoothingValue[index] = smoothing;
        timeConstant[index] = filterTimeConstantMs;
        debtX[index] = residualX;
        debtY[index] = residualY;
        yaw[index] = currentYaw;
        rawEnabled[index] = (byte) (rawInput ? 1 : 0);
        // The volatile store comes after all array writes, so a consumer that reads the new
        // writeSequence also sees the filled slot.
        writeSequence = write + 1L;
        // Stopping is judged by the row's own timestamp, and the row that crosses the limit is
        // still kept.
        if (timestampNanos - captureStartNanos >= CAPTURE_DURATION_NANOS) captureActive = false;
    }

    public static void startTenSecondCapture() {
        Thread existing = captureThread;
        // Refuses both while rows are being recorded and while an earlier consumer is still
        // draining, since both share the same arrays and sequences.
        if (captureActive || (existing != null && existing.isAlive())) {
            GlideMouseMod.LOGGER.info("GlideMouse-CSV läuft bereits");
            return;
        }
        // Counters are reset and the start time set before captureActive becomes true, so the
        // producer never records against stale sequences or an old start time.
        writeSequence = 0L;
        readSequence = 0L;
        droppedRows = 0L;
        capturePath = null;
        captureStartNanos = System.nanoTime();
        captureActive = true;
        // A daemon thread, so an unfinished capture does not keep the JVM alive.
        captureThread = Thread.ofPlatform()
                .name("GlideMouse-CSV")
                .daemon(true)
                .start(GlideMouseDiagnostics::consumeCapture);
    }

    public static List<String> debugLines() {
        String rawWarning = rawInput ? "ja" : "NEIN – in den Mausoptionen aktivieren";
        // Copied once so the null check and getFileName see the same path.
        Path path = capturePath;
        return List.of("GlideMouse [F10: 10-s-CSV]",
                "Modus: " + MouseSmoothingConfig.mode().name(),
                String.format(Locale.ROOT, "Raw Δ: %+.4f, %+.4f | Ausgabe: %+.4f, %+.4f", rawX, rawY,
                        filteredX, filteredY),
                String.format(Locale.ROOT, "Geschwindigkeit: %.1f counts/s | normiert: %.1f/s",
                        rawSpeed, normalizedSpeed),
                String.format(Locale.ROOT, "Sens-Skala (nur Klassifikation): %.4f | Glättung: %.1f %%",
                        sensitivityScale, smoothing * 100.0),
                String.format(Locale.ROOT,
                        "Framezeit: %.3f ms | Filterzeitkonstante/Puffergrenze: %.3f ms",
                        frameTimeMs, filterTimeConstantMs),
                String.format(Locale.ROOT, "Rest: %+.6f, %+.6f | Minecraft Raw Input: %s",
                        residualX, residualY, rawWarning),
                "Achsen: " + MouseSmoothingConfig.axes().name() + " | letzter Reset: " + reasonText(resetReason),
                "CSV: " + (captureActive ? "läuft" + (path == null ? "" : " → " + path.getFileName()) : "aus") +
                        " | verworfen: " + droppedRows);
    }

    public static boolean isCaptureActive() { return captureActive; }
    public static long droppedRows() { return droppedRows; }
    public static Path capturePath() { return capturePath; }

    /**
     * Creates the capture file, writes the header, then loops until capture has stopped and every
     * published row is written, and always clears the active flag and thread reference on exit so
     * another capture can start.
     */
    private static void consumeCapture() {
        Path path = null;
        try {
            Minecraft minecraft = Minecraft.getInstance();
            Path directory = minecraft.gameDirectory.toPath().resolve("glidemouse-captures");
            Files.createDirectories(directory);
            // The name has one-second resolution and uses local wall-clock time.
            path = directory.resolve("mouse-smoothing-" + FILE_TIME.format(LocalDateTime.now()) + ".csv");
            // Published so the overlay can show the file name while recording.
            capturePath = path;
            try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                writer.write("time_s,frame_time_ms,raw_dx,raw_dy,output_dx,output_dy,"
                        + "raw_speed_counts_s,normalized_speed_s,sensitivity_classification_scale,"
                        + "smoothing_percent,filter_time_constant_or_buffer_bound_ms,residual_x,residual_y,"
                        + "camera_yaw_deg,raw_input,mode\n");
                // Row times become relative, e.g. a row stamped 0.25e9 ns after the start is
                // written as 0.25.
                double startSeconds = captureStartNanos * 1.0e-9;
                // Keeps looping after capture stops until readSequence catches up, so rows
                // recorded before the stop are not lost.
                while (captureActive || readSequence < writeSequence) {
                    // The consumer enforces the limit too, so capture ends even if afterCameraTurn
                    // stops being called.
                    if (System.nanoTime() - captureStartNanos >= CAPTURE_DURATION_NANOS) {
                        captureActive = false;
                    }
                    long read = readSequence;
                    long available = writeSequence;
                    if (read >= available) {
                        // Nothing pending: sleep about 1 ms rather than spin.
                        LockSupport.parkNanos(1_000_000L);
                        continue;
                    }
                    int index = (int) read & MASK;
                    writeRow(writer, index, time[index] * 1.0e-9 - startSeconds);
                    // Advanced only after the row is written, which frees that slot for the
                    // producer.
                    readSequence = read + 1L;
                }
                // Trailing line starting with '#', carrying the final drop count.
                writer.write("# dropped_rows=");
                writer.write(Long.toString(droppedRows));
                writer.newLine();
            }
            GlideMouseMod.LOGGER.info("GlideMouse-CSV beendet: {} (verworfene Zeilen: {})", path, droppedRows);
        } catch (Throwable error) {
            captureActive = false;
            GlideMouseMod.LOGGER.error("GlideMouse-CSV konnte im Hintergrund nicht geschrieben werden", error);
        } finally {
            captureActive = false;
            captureThread = null;
        }
    }

    /**
     * Columns follow the header order; smoothing is scaled to percent, and mode is read when the
     * row is written, not when it was captured.
     */
    private static void writeRow(BufferedWriter writer, int index, double elapsedSeconds) throws IOException {
        writeDouble(writer, elapsedSeconds); writer.write(',');
        writeDouble(writer, frameMs[index]); writer.write(',');
        writeDouble(writer, inX[index]); writer.write(',');
        writeDouble(writer, inY[index]); writer.write(',');
        writeDouble(writer, outX[index]); writer.write(',');
        writeDouble(writer, outY[index]); writer.write(',');
        writeDouble(writer, speed[index]); writer.write(',');
        writeDouble(writer, normalized[index]); writer.write(',');
        writeDouble(writer, sensitivity[index]); writer.write(',');
        writeDouble(writer, smoothingValue[index] * 100.0); writer.write(',');
        writeDouble(writer, timeConstant[index]); writer.write(',');
        writeDouble(writer, debtX[index]); writer.write(',');
        writeDouble(writer, debtY[index]); writer.write(',');
        writeDouble(writer, yaw[index]); writer.write(',');
        writer.write(rawEnabled[index] == 1 ? "true" : "false"); writer.write(',');
        writer.write(MouseSmoothingConfig.mode().id());
        writer.newLine();
    }

    private static void writeDouble(BufferedWriter writer, double value) throws IOException {
        // Double.toString already emits the shortest string that round-trips back to the same double.
        writer.write(Double.toString(value));
    }

    /**
     * Maps ResetReason codes to overlay labels; any value matching none of the listed constants is
     * shown as "Start".
     */
    private static String reasonText(int reason) {
        return switch (reason) {
            case ResetReason.MODE -> "Moduswechsel";
            case ResetReason.STRENGTH -> "Stärke";
            case ResetReason.REACTION -> "Reaktion";
            case ResetReason.SLOW_LIMIT -> "Langsamgrenze";
            case ResetReason.AXES -> "Achsen";
            case ResetReason.SENSITIVITY -> "Empfindlichkeit";
            case ResetReason.RAW_INPUT_SETTING -> "Raw-Input-Einstellung";
            case ResetReason.FOCUS -> "Fokus/Alt-Tab";
            case ResetReason.CURSOR_RELEASE -> "Cursor freigegeben";
            case ResetReason.CURSOR_GRAB -> "Cursor gegriffen";
            case ResetReason.MENU -> "Menü/Overlay";
            case ResetReason.WORLD -> "Welt/Dimension";
            case ResetReason.FULLSCREEN -> "Vollbild/Fenster";
            case ResetReason.HITCH -> "Renderlücke";
            case ResetReason.VR -> "Vivecraft VR";
            case ResetReason.EXTERNAL -> "extern";
            default -> "Start";
        };
    }
}
