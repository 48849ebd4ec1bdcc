// Stand-in for Minecraft's mouse handler (not the real game): cursor deltas accumulate and turn the player once a frame.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;
    private boolean mouseGrabbed;
    private long lastHandleNanos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(double deltaX, double deltaY) {
        if (mouseGrabbed && minecraft.isWindowActive()) {
            accumulatedDX += deltaX;
            accumulatedDY += deltaY;
        }
    }

    public void handleAccumulatedMovement() {
        long now = System.nanoTime();
        double elapsedSeconds = lastHandleNanos == 0L ? 0.0 : (now - lastHandleNanos) * 1.0e-9;
        lastHandleNanos = now;
        turnPlayer(elapsedSeconds);
    }

    private void turnPlayer(double elapsedSeconds) {
        double base = minecraft.options.sensitivity().get() * 0.6 + 0.2;
        double factor = base * base * base * 8.0;
        if (mouseGrabbed && minecraft.player != null) {
            minecraft.player.turn(accumulatedDX * factor, accumulatedDY * factor);
        }
        accumulatedDX = 0.0;
        accumulatedDY = 0.0;
    }

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    /** Moves arrive here as deltas, not positions, so after a focus change there is no jump to skip. */
    public void setIgnoreFirstMove() {
    }

    public void cursorEntered() {
    }
}
