// Stand-in for Minecraft's font (not the real game): every glyph is 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
