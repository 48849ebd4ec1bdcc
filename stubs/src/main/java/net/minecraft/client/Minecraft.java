// Stand-in for Minecraft's client (not the real game): the state GlideMouse reads, driven by standin.game.StandInGame.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Window window = new Window();
    private Overlay overlay;
    private boolean windowActive = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    /** The window gained or lost focus; the game tells the mouse handler to skip the next jump. */
    public void setWindowActive(boolean active) {
        windowActive = active;
        mouseHandler.setIgnoreFirstMove();
    }

    public Window getWindow() {
        return window;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    /** Opening a screen frees the cursor; closing it grabs the cursor again. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            mouseHandler.releaseMouse();
        } else {
            mouseHandler.grabMouse();
        }
    }
}
