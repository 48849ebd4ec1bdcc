/*
 * Entry point the mod loader builds with the mod event bus: it initializes the GLFW adapter,
 * registers a debug overlay layer on that bus and a key listener on the game bus. F7 toggles the
 * overlay and F10 starts a ten-second capture through the smoothing controller.
 */
package de.ixvenia.glidemouse;

import de.ixvenia.glidemouse.backend.minecraft2612.Minecraft2612GlfwAdapter;
import de.ixvenia.glidemouse.mouse.MouseSmoothingController;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(GlideMouseMod.MOD_ID)
public final class GlideMouseMod {
    public static final String MOD_ID = "glidemouse";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public GlideMouseMod(IEventBus modBus) {
        Minecraft2612GlfwAdapter.initialize();
        modBus.addListener(GlideMouseMod::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(GlideMouseMod::onKey);
        LOGGER.info("GlideMouse 1.1.0-dev.1 für Minecraft 26.1.2 geladen; Backend: {}",
                Minecraft2612GlfwAdapter.BACKEND_ID);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above every other layer; the delta tracker is not used.
        event.registerAboveAll(Identifier.fromNamespaceAndPath(MOD_ID, "debug_overlay"),
                (graphics, deltaTracker) -> GlideMouseDebugOverlay.render(graphics));
    }

    private static void onKey(InputEvent.Key event) {
        // Only the initial press counts, so key repeats and releases are ignored.
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        if (event.getKey() == GLFW.GLFW_KEY_F7) {
            GlideMouseDebugOverlay.toggle();
        } else if (event.getKey() == GLFW.GLFW_KEY_F10) {
            MouseSmoothingController.startTenSecondCapture();
        }
    }
}
