// Stand-in for Minecraft's frame timing handed to GUI layers (not the real game); GlideMouse does not read it.
package net.minecraft.client;

public class DeltaTracker {
}
