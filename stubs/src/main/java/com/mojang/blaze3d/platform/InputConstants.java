// Stand-in for Minecraft's input constants (not the real game). Raw mouse input counts as supported
// unless the host is started with -Dstandin.noRawMouseInput=true.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public static boolean isRawMouseInputSupported() {
        return !Boolean.getBoolean("standin.noRawMouseInput");
    }
}
