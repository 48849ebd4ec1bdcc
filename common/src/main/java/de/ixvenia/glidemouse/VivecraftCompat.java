/*
 * Looks up Vivecraft's VR_RUNNING static field through a VarHandle when that class is present and
 * reads it volatilely, returning false when the lookup failed or initialize has not succeeded.
 */
package de.ixvenia.glidemouse;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

/** Reads Vivecraft's VR state reflectively when its classes are present in the current runtime. */
public final class VivecraftCompat {
    private static VarHandle vrRunning;

    private VivecraftCompat() { }

    public static void initialize() {
        // Once the lookup succeeds it is not repeated; after a failure the field stays null and a
        // later call tries again.
        if (vrRunning != null) return;
        try {
            // Passing false loads the class without running its static initializer.
            Class<?> state = Class.forName("org.vivecraft.client_vr.VRState", false,
                    VivecraftCompat.class.getClassLoader());
            vrRunning = MethodHandles.publicLookup().findStaticVarHandle(state, "VR_RUNNING", boolean.class);
        } catch (Throwable ignored) {
            // Normal non-Vivecraft runtime.
            vrRunning = null;
        }
    }

    public static boolean isVrRunning() {
        VarHandle handle = vrRunning;
        return handle != null && (boolean) handle.getVolatile();
    }
}
