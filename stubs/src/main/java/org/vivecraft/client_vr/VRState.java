// Stand-in for Vivecraft's VR state (not the real Vivecraft): whether VR is running.
package org.vivecraft.client_vr;

public class VRState {
    public static volatile boolean VR_RUNNING;
}
