package de.ixvenia.glidemouse.mouse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Config rules of both builds; saving for the next start and the legacy migration are played in the job tests. */
class MouseSmoothingConfigTest {
    @Test
    void valuesAreClampedAndABadNumberFallsBackToItsDefault() throws Exception {
        MouseSmoothingConfig.setStrength(150);
        assertEquals(100, MouseSmoothingConfig.strength());
        // -20 is clamped to 0, and "fast", not a number, falls back to the reactionSpeed default
        // of 80.
        Files.writeString(Path.of("config", "glidemouse.properties"), "strength=-20\nreactionSpeed=fast\n");
        MouseSmoothingConfig.load();
        assertEquals(0, MouseSmoothingConfig.strength());
        assertEquals(80, MouseSmoothingConfig.reactionSpeed());
    }
}
