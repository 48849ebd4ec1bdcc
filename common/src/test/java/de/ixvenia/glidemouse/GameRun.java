package de.ixvenia.glidemouse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Test helper: plays commands in the stand-in game with this build's mod classes, as README's start command does. */
record GameRun(Path directory, String output) {
    static Path newGameDirectory() throws Exception {
        return Files.createTempDirectory("glidemouse-game");
    }

    static GameRun play(Path directory, String commands, String... jvmOptions) throws Exception {
        // A child JVM with the same java and classpath. UTF-8 output keeps umlauts and Δ intact
        // for the assertions.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dstdout.encoding=UTF-8", "-Dstderr.encoding=UTF-8"));
        command.addAll(List.of(jvmOptions));
        // The launcher gets the folder or jar holding this build's mod classes.
        Path modClasses = Path.of(GlideMouseMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        command.addAll(List.of("standin.launch.Launcher", modClasses.toString()));
        // stderr is merged, so a failure's stack trace shows up in output.
        Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
        // Closing stdin ends the command list; the game reads commands until then.
        try (OutputStream input = process.getOutputStream()) {
            input.write(commands.getBytes(UTF_8));
        }
        // Reading all output before waitFor keeps a full pipe from blocking the child.
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        // A nonzero exit fails the test with the whole output as the message.
        assertEquals(0, process.waitFor(), output);
        return new GameRun(directory, output);
    }

    static GameRun play(String commands, String... jvmOptions) throws Exception {
        return play(newGameDirectory(), commands, jvmOptions);
    }

    /** The player's yaw after each frame. */
    List<Double> yaws() {
        // Lines look like "frame yaw <degrees>", so the value is the third word.
        return output.lines().filter(line -> line.startsWith("frame yaw ")).map(line -> Double.parseDouble(line.split(" ")[2])).toList();
    }

    /** The text that the GUI layers drew in each frame, one string a frame. */
    List<String> frames() {
        List<String> frames = new ArrayList<>();
        for (String line : output.lines().toList()) {
            // Every line starting with "frame" opens a new entry, and text before the first one is
            // dropped.
            if (line.startsWith("frame")) {
                frames.add("");
            } else if (line.startsWith("text ") && !frames.isEmpty()) {
                // substring(5) strips the "text " prefix.
                frames.set(frames.size() - 1, frames.getLast() + line.substring(5) + "\n");
            }
        }
        return frames;
    }

    /** Checks that the GUI layers drew each of the expected texts in the frame of the same index. */
    void assertFramesContain(List<List<String>> expected) {
        List<String> frames = frames();
        // Only the first expected.size() frames are checked; later ones may hold anything.
        for (int i = 0; i < expected.size(); i++) {
            for (String text : expected.get(i)) {
                assertTrue(frames.get(i).contains(text), "frame " + i + " lacks " + text + ":\n" + frames.get(i));
            }
        }
    }

    /** The rows that the opened screens listed, in order. */
    List<String> rows() {
        return output.lines().filter(line -> line.startsWith("row ")).map(line -> line.substring(4)).toList();
    }
}
