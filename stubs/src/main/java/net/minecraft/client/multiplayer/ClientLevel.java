// Stand-in for Minecraft's client world (not the real game): only its identity matters here.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
