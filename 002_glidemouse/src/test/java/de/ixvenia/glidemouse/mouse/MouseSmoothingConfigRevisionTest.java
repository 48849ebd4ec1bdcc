/*
 * Checks that setStrength raises revision by one and writes config/glidemouse.properties, under
 * the working directory, only when the value actually changes.
 */
package de.ixvenia.glidemouse.mouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MouseSmoothingConfigRevisionTest {
    @Test
    void anUnchangedValueLeavesRevisionAndFileAlone() throws Exception {
        Path file = Path.of("config", "glidemouse.properties");
        // Setting 40 first makes the later setStrength(40) a no-op. Deleting the file afterwards
        // makes any write visible.
        MouseSmoothingConfig.setStrength(40);
        Files.deleteIfExists(file);
        long revision = MouseSmoothingConfig.revision();
        MouseSmoothingConfig.setStrength(40);
        assertEquals(revision, MouseSmoothingConfig.revision());
        assertFalse(Files.exists(file));
        MouseSmoothingConfig.setStrength(41);
        assertEquals(revision + 1, MouseSmoothingConfig.revision());
        assertTrue(Files.exists(file));
    }
}
