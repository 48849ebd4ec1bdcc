/*
 * Calls Minecraft2612GlfwAdapter directly on a Minecraft object built in the test, then reads the
 * results back from BackendActivationGuard and the diagnostics lines. gameInAWorld comes first in
 * each filtering test: it sets adaptive mode, gives the game a level and player, and runs
 * observeLifecycle. After that, process receives raw deltas with nanosecond timestamps. Screen
 * changes take effect only once observeLifecycle runs again.
 */
package de.ixvenia.glidemouse.backend.minecraft2612;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixvenia.glidemouse.GlideMouseDiagnostics;
import de.ixvenia.glidemouse.common.BackendActivationGuard;
import de.ixvenia.glidemouse.mouse.MouseSmoothingConfig;
import de.ixvenia.glidemouse.mouse.MouseSmoothingMode;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Backend rules that the job tests don't reach; the game here is the stand-in's, without mixins. */
class Minecraft2612GlfwAdapterTest {
    private static final long MS = 1_000_000L;

    private static Minecraft gameInAWorld(File directory) {
        // MouseSmoothingConfig holds static state, so the mode is set here instead of depending on
        // whatever an earlier test left.
        MouseSmoothingConfig.setMode(MouseSmoothingMode.ADAPTIVE);
        Minecraft minecraft = new Minecraft(directory);
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        Minecraft2612GlfwAdapter.observeLifecycle(minecraft, true);
        return minecraft;
    }

    private static String lastReset() {
        // Index 7 of the diagnostics lines is the "letzter Reset" line. If the overlay's line
        // order changes, this index must change with it.
        return GlideMouseDiagnostics.debugLines().get(7);
    }

    @Test
    void aSecondDifferentBackendIsRefused() {
        // The first id stays active. A different id must throw IllegalStateException and leave
        // activeBackend unchanged.
        BackendActivationGuard.activate(Minecraft2612GlfwAdapter.BACKEND_ID);
        assertThrows(IllegalStateException.class, () -> BackendActivationGuard.activate("another-backend"));
        assertEquals(Minecraft2612GlfwAdapter.BACKEND_ID, BackendActivationGuard.activeBackend());
    }

    @Test
    void aMenuOverTheGrabbedCursorStopsFilteringAndResets(@TempDir File directory) {
        Minecraft minecraft = gameInAWorld(directory);
        // process returns true while it filters. It returns false once a screen is open and
        // observed. After the screen closes it returns true again, and "Menü/Overlay" is recorded
        // as the reset reason.
        assertTrue(Minecraft2612GlfwAdapter.process(minecraft, 1.0, 0.0, 1000 * MS));
        minecraft.screen = new VideoSettingsScreen(minecraft.options);
        Minecraft2612GlfwAdapter.observeLifecycle(minecraft, true);
        assertFalse(Minecraft2612GlfwAdapter.process(minecraft, 1.0, 0.0, 1003 * MS));
        minecraft.screen = null;
        Minecraft2612GlfwAdapter.observeLifecycle(minecraft, true);
        assertTrue(Minecraft2612GlfwAdapter.process(minecraft, 1.0, 0.0, 1006 * MS));
        assertTrue(lastReset().endsWith("letzter Reset: Menü/Overlay"), lastReset());
    }

    @Test
    void aRenderHitchIsReported(@TempDir File directory) {
        Minecraft minecraft = gameInAWorld(directory);
        Minecraft2612GlfwAdapter.process(minecraft, 1.0, 0.0, 1000 * MS);
        // Two samples 200 ms apart, at 1000 ms and 1200 ms, must be reported as a render gap
        // ("Renderlücke").
        Minecraft2612GlfwAdapter.process(minecraft, 1.0, 0.0, 1200 * MS);
        assertTrue(lastReset().endsWith("letzter Reset: Renderlücke"), lastReset());
    }
}
