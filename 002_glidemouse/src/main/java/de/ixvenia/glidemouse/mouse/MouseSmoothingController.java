package de.ixvenia.glidemouse.mouse;

import de.ixvenia.glidemouse.GlideMouseDiagnostics;
import de.ixvenia.glidemouse.backend.minecraft2612.Minecraft2612GlfwAdapter;

import java.util.List;

public final class MouseSmoothingController {
    public static final int RESET_MODE = 1;
    public static final int RESET_STRENGTH = 2;
    public static final int RESET_REACTION = 3;
    public static final int RESET_LIMIT = 4;
    public static final int RESET_AXES = 5;

    private MouseSmoothingController() {
    }

    public static void reset(int reason) {
        Minecraft2612GlfwAdapter.reset(reason);
    }

    public static void startTenSecondCapture() {
        GlideMouseDiagnostics.startTenSecondCapture();
    }

    public static List<String> debugLines() {
        return GlideMouseDiagnostics.debugLines();
    }
}
