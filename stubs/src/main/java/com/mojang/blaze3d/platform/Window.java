// Stand-in for Minecraft's window (not the real game): full screen or not.
package com.mojang.blaze3d.platform;

public class Window {
    private boolean fullscreen;

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
