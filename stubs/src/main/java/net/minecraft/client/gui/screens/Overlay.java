// Stand-in for Minecraft's full-window overlay such as the loading overlay (not the real game).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
