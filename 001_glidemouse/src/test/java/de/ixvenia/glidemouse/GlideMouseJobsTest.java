/*
 * Plays scripted command lists through GameRun in a separate game process and checks what it
 * prints: overlay text, yaw after each frame, and the CSV files written under glidemouse-captures.
 * The checks common to both builds are inherited from SharedJobTests. sodiumCaptions supplies this
 * build's Sodium page, which has no Raw Input row.
 */
package de.ixvenia.glidemouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** GlideMouse 1.0.0's own jobs in the stand-in game; the ones both builds share are in SharedJobTests. */
class GlideMouseJobsTest extends SharedJobTests {
	@Override
	List<String> sodiumCaptions() {
		// SharedJobTests compares this list entry by entry, so the order matters as well as the
		// names.
		return List.of("Max Framerate", "Mouse Smoothing", "Smoothing Strength", "Reaction Speed", "Slow Movement Limit", "Smoothing Axes", "VSync");
	}

	@Test
	void loadsWithItsMixinsApplied() throws Exception {
		GameRun run = GameRun.play("world join\nkey F7\nmove 4 0\nframe 5\n");
		assertTrue(run.output().contains("GlideMouse - Adaptive Mouse Smoothing 1.0.0 für Minecraft 26.2 geladen"), run.output());
		// F7 turns the overlay on before the move, so the last frame's text carries the raw delta
		// of the 4-count move, with its sign and four decimals.
		assertTrue(run.frames().getLast().contains("Raw Δ: +4.0000, +0.0000"), run.output());
	}

	@Test
	void bypassesAndResetsAsTheGameChanges() throws Exception {
		GameRun run = GameRun.play(gameWithConfig("glidemouse.properties", "mode=adaptive"), """
			world join
			key F7
			frame 5
			frame 300
			release
			frame 5
			frame 300
			focus off
			frame 5
			focus on
			frame 5
			frame 300
			enter
			frame 5
			world join
			frame 5
			screen video
			frame 5
			screen none
			vr on
			move 4 0
			frame 5
			vr off
			world leave
			frame 5
			""");
		String gap = "letzter Reset: großes Delta/Zeitlücke";
		String release = "letzter Reset: Mausfreigabe/Fokuswechsel";
		// Each inner list is matched against the frame of the same index, one per "frame" command.
		// Adding or removing a frame in the script shifts every later expectation.
		List<List<String>> expected = List.of(
			List.of("aktiv: ja", "letzter Reset: Welt betreten"), List.of(gap), List.of("aktiv: ja", release), List.of(gap),
			List.of("aktiv: nein (Fenster ohne Fokus)", release), List.of("aktiv: ja"), List.of(gap), List.of(release),
			List.of("letzter Reset: Welt-/Dimensionswechsel"), List.of("aktiv: nein (Menü/Overlay)"),
			List.of("aktiv: nein (Vivecraft VR)", "gefiltert: +4.0000"), List.of("aktiv: nein (keine Welt)"));
		run.assertFramesContain(expected);
		List<Double> yaws = run.yaws();
		// The last two yaw readings must differ by 0.6 degrees. In SharedJobTests' vanilla run,
		// one 4-count move turns exactly that much.
		assertEquals(0.6, yaws.getLast() - yaws.get(yaws.size() - 2), 1e-4);
	}

	@Test
	void f10CapturesEachCameraTurnAndASecondF10StartsAnotherFile() throws Exception {
		// F10 starts a capture, followed by three move frames and an 1100 ms frame. A second F10
		// restarts it, and three more frames run before a final one that lies outside the
		// 10-second capture.
		GameRun run = GameRun.play("world join\nkey F10\n" + "move 4 0\nframe 5\n".repeat(3) + "frame 1100\nkey F10\n"
			+ "frame 5\n".repeat(2) + "frame 10100\nframe 5\n");
		List<Path> files;
		try (Stream<Path> listing = Files.list(run.directory().resolve("glidemouse-captures"))) {
			files = listing.sorted().toList();
		}
		// The files are sorted by name, so index 0 is the first capture. It holds 4 rows under the
		// header, one for each frame between the two F10 presses; the second capture holds 3.
		assertEquals(2, files.size(), run.output());
		for (int i = 0; i < 2; i++) {
			List<String> lines = Files.readAllLines(files.get(i));
			assertTrue(lines.getFirst().startsWith("time_s,frame_time_ms,raw_dx,raw_dy,filtered_dx,filtered_dy,"), lines.getFirst());
			assertEquals(List.of(4, 3).get(i), lines.size() - 1, lines.toString());
		}
		assertTrue(run.output().contains("GlideMouse-CSV beendet (neu gestartet)"), run.output());
		assertTrue(run.output().contains("GlideMouse-CSV beendet (10 Sekunden vollständig)"), run.output());
	}
}
