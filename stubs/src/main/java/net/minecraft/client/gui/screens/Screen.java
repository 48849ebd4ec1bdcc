// Stand-in for Minecraft's screen (not the real game): its rows in order, and a row's value set by a player.
package net.minecraft.client.gui.screens;

import java.util.List;

public abstract class Screen {
    public abstract List<String> rows();

    /** Sets the row named by its caption key or id; false when this screen has no such row. */
    public abstract boolean set(String name, String value);
}
