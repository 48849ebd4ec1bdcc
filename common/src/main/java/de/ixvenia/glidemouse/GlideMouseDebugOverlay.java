/*
 * Draws the controller's debug lines in a dark translucent box at the top left while the visible
 * flag, flipped by toggle, is set. The box is as wide as the widest line, and each line takes 10
 * pixels.
 */
package de.ixvenia.glidemouse;

import de.ixvenia.glidemouse.mouse.MouseSmoothingController;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class GlideMouseDebugOverlay {
	private static boolean visible;

	private GlideMouseDebugOverlay() {
	}

	public static void toggle() {
		visible = !visible;
		GlideMouseMod.LOGGER.info("GlideMouse-Debug-Overlay: {}", visible ? "an" : "aus");
	}

	public static void render(GuiGraphicsExtractor graphics) {
		if (!visible) return;
		Minecraft minecraft = Minecraft.getInstance();
		List<String> lines = MouseSmoothingController.debugLines();
		int width = 0;
		for (String line : lines) width = Math.max(width, minecraft.font.width(line));
		int height = lines.size() * 10 + 8;
		// The fill ends at y = height; with 3 lines it spans 4 to 38, and the text starts at 8.
		graphics.fill(4, 4, width + 14, height, 0xC0101010);
		int y = 8;
		for (String line : lines) {
			graphics.text(minecraft.font, line, 9, y, 0xFFF2F2F2, true);
			y += 10;
		}
	}
}
