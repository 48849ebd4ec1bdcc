// Stand-in for Minecraft's in-game GUI (not the real game): the open screen, the overlay, and the layers drawn each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final List<BiConsumer<GuiGraphicsExtractor, DeltaTracker>> layers = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return minecraft.screen;
    }

    public Overlay overlay() {
        return minecraft.getOverlay();
    }

    public List<BiConsumer<GuiGraphicsExtractor, DeltaTracker>> layers() {
        return layers;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (BiConsumer<GuiGraphicsExtractor, DeltaTracker> layer : layers) {
            layer.accept(graphics, deltaTracker);
        }
    }
}
