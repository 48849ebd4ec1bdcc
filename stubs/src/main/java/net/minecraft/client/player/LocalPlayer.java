// Stand-in for Minecraft's player (not the real game): yaw and pitch in degrees, turned by mouse counts.
package net.minecraft.client.player;

public class LocalPlayer {
    private float yRot;
    private float xRot;

    public void turn(double yRotDelta, double xRotDelta) {
        yRot += (float) (yRotDelta * 0.15);
        xRot = Math.clamp(xRot + (float) (xRotDelta * 0.15), -90.0F, 90.0F);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
