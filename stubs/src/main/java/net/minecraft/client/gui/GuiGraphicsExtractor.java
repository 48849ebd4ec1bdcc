// Stand-in for Minecraft's GUI drawing (not the real renderer): drawn text is printed, fills draw nothing.
package net.minecraft.client.gui;

import java.io.PrintStream;

public class GuiGraphicsExtractor {
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) {
        this.out = out;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        out.println("text " + text);
    }
}
