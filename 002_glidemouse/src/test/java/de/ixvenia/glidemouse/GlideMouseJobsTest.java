/*
 * Runs this build's own job scripts through GameRun and checks the overlay text, yaw, capture
 * files and option rows that the game process prints. The tests cover the load message with its
 * backend id, which game changes bypass or reset the filter, a bound on how far adaptive smoothing
 * lags, the single-capture rule for F10, and the Raw Input warnings. The jobs common to both
 * builds come from SharedJobTests.
 */
package de.ixvenia.glidemouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** GlideMouse 1.1.0-dev.1's own jobs in the stand-in game; the ones both builds share are in SharedJobTests. */
class GlideMouseJobsTest extends SharedJobTests {
    @Override
    List<String> sodiumCaptions() {
        // Identical to VIDEO_CAPTIONS in SharedJobTests, because this build also lists Raw Input
        // on the Sodium page.
        return List.of("Max Framerate", "Mouse Smoothing", "Raw Input", "Smoothing Strength", "Reaction Speed",
                "Slow Movement Limit", "Smoothing Axes", "VSync");
    }

    @Test
    void loadsWithItsMixinsApplied() throws Exception {
        GameRun run = GameRun.play("world join\nkey F7\nmove 4 0\nframe 3\n");
        assertTrue(run.output().contains("GlideMouse 1.1.0-dev.1 für Minecraft 26.1.2 geladen; "
                + "Backend: minecraft-26.1.2-glfw-accumulated-deltas"), run.output());
        assertTrue(run.frames().getLast().contains("Raw Δ: +4.0000, +0.0000"), run.output());
    }

    /** A frame that the filter skips keeps the overlay of the last filtered frame (here: its 4-count move). */
    @Test
    void bypassesAndResetsAsTheGameChanges() throws Exception {
        GameRun run = GameRun.play("""
                world join
                key F7
                move 4 0
                frame 3
                screen video
                frame 3
                screen none
                frame 3
                move 4 0
                frame 3
                focus off
                frame 3
                focus on
                frame 3
                set sensitivity 0.6
                frame 3
                set rawMouseInput false
                frame 3
                fullscreen on
                frame 3
                enter
                frame 3
                world join
                move 4 0
                frame 3
                vr on
                move 2 0
                frame 3
                vr off
                move 4 0
                frame 3
                world leave
                frame 3
                """);
        // The script has fourteen "frame 3" commands, matched to the fourteen lists by index.
        // Frames where filtering stops still show "Raw Δ: +4.0000" from the last filtered move.
        // Grabbing the cursor and the focus change show +0.0000.
        String skipped = "Raw Δ: +4.0000";
        List<List<String>> expected = List.of(
                List.of(skipped, "letzter Reset: Cursor gegriffen"), List.of(skipped), List.of("Raw Δ: +0.0000", "letzter Reset: Cursor gegriffen"),
                List.of(skipped), List.of(skipped), List.of("Raw Δ: +0.0000", "letzter Reset: Fokus/Alt-Tab"),
                List.of("letzter Reset: Empfindlichkeit"), List.of("letzter Reset: Raw-Input-Einstellung"),
                List.of("letzter Reset: Vollbild/Fenster"), List.of("letzter Reset: Fokus/Alt-Tab"),
                List.of(skipped, "letzter Reset: Welt/Dimension"), List.of(skipped, "letzter Reset: Welt/Dimension"),
                List.of(skipped, "letzter Reset: Vivecraft VR"), List.of(skipped, "letzter Reset: Vivecraft VR"));
        run.assertFramesContain(expected);
        // In VR the 2 counts turn exactly as vanilla at sensitivity 0.6: 2 * (0.6 * 0.6 + 0.2)^3 * 8 * 0.15 degrees.
        List<Double> yaws = run.yaws();
        // The sensitivity of 0.6 set earlier in the script still applies here. 0.56^3 = 0.175616,
        // and 0.175616 × 2 × 8 × 0.15 comes to about 0.42148 degrees.
        assertEquals(2 * Math.pow(0.56, 3) * 8 * 0.15, yaws.get(yaws.size() - 2) - yaws.get(yaws.size() - 3), 1e-4);
    }

    /**
     * Adaptive smoothing holds a move back 8 ms at most: with 2 counts in every frame of at least 3 ms, no more than
     * three moves (6 counts, 0.9 degrees) are ever held back, and three still frames later the camera has caught up.
     */
    @Test
    void adaptiveSmoothingLagsNoMoreThanEightMilliseconds() throws Exception {
        // Index 0 is the 20 ms still frame. Index i is the yaw after the i-th 2-count move, and
        // each move is worth 0.3 degrees, so 30 moves come to 9.0.
        List<Double> yaws = GameRun.play("world join\nframe 20\n" + "move 2 0\nframe 3\n".repeat(30) + "frame 3\n".repeat(3)).yaws();
        for (int i = 1; i <= 30; i++) {
            // 0.3 * i is where vanilla would stand after move i. The lag behind it must stay under
            // 0.9, three moves' worth. The three still frames at the end let the held-back part
            // drain to exactly 9.0.
            assertTrue(0.3 * i - yaws.get(i) < 0.9, "frame " + i + ": " + yaws);
        }
        assertEquals(9.0, yaws.getLast(), 1e-4, yaws.toString());
    }

    @Test
    void f10CapturesEachFilteredTurnAndRefusesASecondCapture() throws Exception {
        // The second F10 arrives while the first capture runs, so it must be refused with "läuft
        // bereits" rather than start a file. The single file must hold five lines: the header,
        // three rows and the "# dropped_rows=0" footer.
        GameRun run = GameRun.play("world join\nkey F10\n" + "move 4 0\nframe 3\n".repeat(3) + "key F10\nrelease\nframe 10100\nframe 100\n");
        List<Path> files;
        try (Stream<Path> listing = Files.list(run.directory().resolve("glidemouse-captures"))) {
            files = listing.toList();
        }
        assertEquals(1, files.size(), run.output());
        List<String> lines = Files.readAllLines(files.getFirst());
        assertTrue(lines.getFirst().startsWith("time_s,frame_time_ms,raw_dx,raw_dy,output_dx,output_dy,"), lines.getFirst());
        assertEquals(5, lines.size(), lines.toString());
        assertEquals("# dropped_rows=0", lines.getLast());
        assertTrue(run.output().contains("GlideMouse-CSV läuft bereits"), run.output());
        assertTrue(run.output().contains("GlideMouse-CSV beendet"), run.output());
    }

    @Test
    void modeTooltipWarnsWithoutRawInputAndAnUnsupportedDeviceIsNotSmoothed() throws Exception {
        // The video screen opens twice, before and after Raw Input is switched off. modeRows
        // therefore holds the normal tooltip first and the warning second.
        List<String> modeRows = GameRun.play("screen video\nset options.rawMouseInput false\nscreen video\n").rows().stream()
                .filter(row -> row.startsWith("Mouse Smoothing:")).toList();
        assertTrue(modeRows.get(0).endsWith("| Smooths mouse-look. Adaptive follows fast turns directly; Cinematic glides more."), modeRows.get(0));
        assertTrue(modeRows.get(1).contains("| Raw Input is off"), modeRows.get(1));
        // The flag makes the game report Raw Input as unsupported. Row 1, Mouse Smoothing, must
        // carry the device warning, and the overlay must show Raw Δ +0.0000 despite the 4-count
        // move.
        GameRun unsupported = GameRun.play("world join\nkey F7\nmove 4 0\nframe 3\nscreen video\n", "-Dstandin.noRawMouseInput=true");
        assertTrue(unsupported.rows().get(1).contains("| This device does not support Raw Input"), unsupported.output());
        assertTrue(unsupported.frames().getLast().contains("Raw Δ: +0.0000"), unsupported.output());
    }
}
