/*
 * A facade that lets the config code reset smoothing state and reach diagnostics without naming
 * the adapter or the diagnostics class. The RESET_* constants alias ResetReason values, and each
 * method forwards one call.
 */
package de.ixvenia.glidemouse.mouse;

import de.ixvenia.glidemouse.GlideMouseDiagnostics;
import de.ixvenia.glidemouse.backend.minecraft2612.Minecraft2612GlfwAdapter;
import de.ixvenia.glidemouse.common.ResetReason;

import java.util.List;

public final class MouseSmoothingController {
    public static final int RESET_MODE = ResetReason.MODE;
    public static final int RESET_STRENGTH = ResetReason.STRENGTH;
    public static final int RESET_REACTION = ResetReason.REACTION;
    public static final int RESET_LIMIT = ResetReason.SLOW_LIMIT;
    public static final int RESET_AXES = ResetReason.AXES;

    private MouseSmoothingController() {
    }

    public static void reset(int reason) {
        // Passes the reason straight to the adapter; MouseSmoothingConfig calls this after each
        // setting change that takes effect.
        Minecraft2612GlfwAdapter.reset(reason);
    }

    public static void startTenSecondCapture() {
        GlideMouseDiagnostics.startTenSecondCapture();
    }

    public static List<String> debugLines() {
        return GlideMouseDiagnostics.debugLines();
    }
}
