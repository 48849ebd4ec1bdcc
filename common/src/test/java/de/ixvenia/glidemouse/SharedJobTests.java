/*
 * Abstract base that each build's GlideMouseJobsTest extends, so these tests run once per build; a
 * subclass supplies only its Sodium caption list. Each test starts a game process through GameRun,
 * sometimes in a directory prepared by gameWithConfig. It then checks the printed yaw, overlay and
 * option rows, or the properties file left behind.
 */
package de.ixvenia.glidemouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The jobs that both mod builds do alike, each played in the stand-in game as a player would. */
abstract class SharedJobTests {
    /**
     * The expected row order on the vanilla video settings screen. It is compared as a whole list,
     * so a missing, extra or moved row fails.
     */
    static final List<String> VIDEO_CAPTIONS = List.of("Max Framerate", "Mouse Smoothing", "Raw Input", "Smoothing Strength",
            "Reaction Speed", "Slow Movement Limit", "Smoothing Axes", "VSync");

    /** Sodium's general page, caption by caption, with GlideMouse's options directly above VSync. */
    abstract List<String> sodiumCaptions();

    /**
     * Writes the file into config/ of a fresh game directory before any game starts there, so the
     * first run loads it.
     */
    static Path gameWithConfig(String file, String properties) throws Exception {
        Path game = GameRun.newGameDirectory();
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config").resolve(file), properties);
        return game;
    }

    static Properties savedConfig(Path game) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(game.resolve("config/glidemouse.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    static List<String> captions(List<String> rows) {
        // The caption is the text before the first colon of a row. A row without ':' makes
        // substring throw StringIndexOutOfBoundsException.
        return rows.stream().map(row -> row.substring(0, row.indexOf(':'))).toList();
    }

    /** Yaw after each frame: two still frames, 20 frames that each move 4 counts, 1.5 s of still frames. */
    private static List<Double> yawsOfSlowTurn(String mode) throws Exception {
        // Frames 0 and 1 are still and frames 2 to 21 each move 4 counts. The 30 frames of 50 ms
        // from 22 on give the filter time to drain.
        String commands = "world join\nframe 20\nframe 20\n" + "move 4 0\nframe 3\n".repeat(20) + "frame 50\n".repeat(30);
        return GameRun.play(gameWithConfig("glidemouse.properties", "mode=" + mode), commands).yaws();
    }

    @Test
    void smoothingTurnsMoreGentlyThanVanillaButAsFar() throws Exception {
        List<Double> off = yawsOfSlowTurn("off");
        // In vanilla each 4-count move turns 0.6 degrees. clamp(i - 1, 0, 20) gives 0 for frames 0
        // and 1, 0.6 at frame 2, and 12.0 from frame 21 on.
        IntStream.range(0, off.size()).forEach(i -> assertEquals(0.6 * Math.clamp(i - 1, 0, 20), off.get(i), 1e-4, "frame " + i));
        for (String mode : List.of("adaptive", "cinematic")) {
            List<Double> yaws = yawsOfSlowTurn(mode);
            // Each mode must fall more than 0.1 behind vanilla in some move frame, keep turning
            // from frame 21 to 22 after input stops, and end within 0.001 of vanilla's 12.0.
            assertTrue(IntStream.range(2, 22).anyMatch(i -> yaws.get(i) < off.get(i) - 0.1), mode + " lags behind vanilla: " + yaws);
            assertTrue(yaws.get(22) > yaws.get(21) + 0.01, mode + " glides on after the cursor stops: " + yaws);
            assertEquals(off.getLast(), yaws.getLast(), 1e-3, mode + " reaches the vanilla total: " + yaws);
        }
    }

    @Test
    void f7ShowsAndHidesTheDebugOverlay() throws Exception {
        List<String> frames = GameRun.play("world join\nframe 5\nkey F7\nframe 5\nkey F7\nframe 5\n").frames();
        assertEquals("", frames.get(0));
        assertTrue(frames.get(1).startsWith("GlideMouse [F10: 10-s-CSV]\nModus: "), frames.get(1));
        // The visible overlay must be exactly nine lines, header included.
        assertEquals(9, frames.get(1).lines().count());
        assertEquals("", frames.get(2));
    }

    @Test
    void optionsAreSavedForTheNextStartAndTheLegacyFileIsMigrated() throws Exception {
        Path game = GameRun.newGameDirectory();
        // strength is checked in the saved file, while axes is checked only through the row shown
        // on the next start.
        GameRun.play(game, "screen video\nset options.glidemouse.strength 20\nset options.glidemouse.axes separate\n");
        assertEquals("20", savedConfig(game).getProperty("strength"));
        List<String> rows = GameRun.play(game, "screen video\n").rows();
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Smoothing Strength: 20 %")), rows.toString());
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Smoothing Axes: Separate")), rows.toString());

        // This directory holds only nvidia_dlss_mouse.properties. Its values must show on screen
        // and be written to glidemouse.properties.
        Path legacy = gameWithConfig("nvidia_dlss_mouse.properties", "mode=cinematic\nstrength=70\n");
        rows = GameRun.play(legacy, "screen video\n").rows();
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Mouse Smoothing: Cinematic")), rows.toString());
        assertEquals("70", savedConfig(legacy).getProperty("strength"));
        assertEquals("cinematic", savedConfig(legacy).getProperty("mode"));
    }

    @Test
    void videoSettingsListTheOptionsAboveVsyncAndApplyThem() throws Exception {
        // Vanilla options are addressed by their "options." key. The new mode must appear in the
        // overlay after the screen closes.
        GameRun run = GameRun.play("world join\nkey F7\nscreen video\nset options.glidemouse.mode cinematic\nscreen none\nframe 5\n");
        assertEquals(VIDEO_CAPTIONS, captions(run.rows()));
        assertTrue(run.frames().getLast().contains("Modus: CINEMATIC"), run.output());
    }

    @Test
    void sodiumListsTheOptionsAboveVsyncAndAppliesThem() throws Exception {
        // The same change through Sodium, whose options are addressed by the "glidemouse:"
        // identifier.
        GameRun run = GameRun.play("world join\nkey F7\nscreen sodium\nset glidemouse:mode cinematic\nscreen none\nframe 5\n");
        assertEquals(sodiumCaptions(), captions(run.rows()));
        assertTrue(run.frames().getLast().contains("Modus: CINEMATIC"), run.output());
    }
}
