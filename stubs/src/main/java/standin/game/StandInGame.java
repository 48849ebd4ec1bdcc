// Stand-in game (not Minecraft or NeoForge): constructs the loaded mod with a mod event bus, then runs the game
// one command a line from standard input (see README: move, frame, key, world, grab, release, focus, enter,
// fullscreen, vr, screen, set).
package standin.game;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import net.caffeinemc.mods.sodium.client.gui.SodiumOptionsScreen;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;
import org.vivecraft.client_vr.VRState;

public final class StandInGame {
    private StandInGame() {
    }

    public static void run(List<String> namespaces, String modClass) throws Exception {
        Component.loadLanguage(namespaces);
        Minecraft minecraft = new Minecraft(new File("").getAbsoluteFile());
        IEventBus modBus = BusBuilder.builder().build();
        Class.forName(modClass).getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui.layers()));
        System.out.println("ready");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                command(minecraft, words);
            } catch (RuntimeException error) {
                System.out.println("error " + line + ": " + error);
            }
        }
    }

    private static void command(Minecraft minecraft, String[] words) throws InterruptedException {
        switch (words[0]) {
            case "move" -> minecraft.mouseHandler.onMove(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "frame" -> {
                Thread.sleep(Long.parseLong(words[1]));
                minecraft.mouseHandler.handleAccumulatedMovement();
                LocalPlayer player = minecraft.player;
                System.out.println(player == null ? "frame"
                        : String.format(Locale.ROOT, "frame yaw %.6f pitch %.6f", player.getYRot(), player.getXRot()));
                minecraft.gui.render(new GuiGraphicsExtractor(System.out), new DeltaTracker());
            }
            case "key" -> {
                int key = words[1].matches("F\\d+") ? GLFW.GLFW_KEY_F1 + Integer.parseInt(words[1].substring(1)) - 1 : words[1].charAt(0);
                NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS));
                NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_RELEASE));
            }
            case "world" -> {
                boolean join = words[1].equals("join");
                minecraft.level = join ? new ClientLevel() : null;
                minecraft.player = join ? new LocalPlayer() : null;
                if (join) {
                    minecraft.mouseHandler.grabMouse();
                }
            }
            case "grab" -> minecraft.mouseHandler.grabMouse();
            case "release" -> minecraft.mouseHandler.releaseMouse();
            case "focus" -> minecraft.setWindowActive(words[1].equals("on"));
            case "enter" -> minecraft.mouseHandler.cursorEntered();
            case "fullscreen" -> minecraft.getWindow().setFullscreen(words[1].equals("on"));
            case "vr" -> VRState.VR_RUNNING = words[1].equals("on");
            case "screen" -> {
                Screen screen = switch (words[1]) {
                    case "video" -> new VideoSettingsScreen(minecraft.options);
                    case "sodium" -> new SodiumOptionsScreen();
                    default -> null;
                };
                minecraft.setScreen(screen);
                if (screen != null) {
                    screen.rows().forEach(row -> System.out.println("row " + row));
                }
            }
            case "set" -> {
                if (minecraft.screen == null || !minecraft.screen.set(words[1], words[2])) {
                    OptionInstance<?> option = minecraft.options.byName(words[1]);
                    if (option == null) {
                        throw new IllegalArgumentException("no option " + words[1]);
                    }
                    option.setFromText(words[2]);
                    minecraft.options.save();
                }
                System.out.println("set " + words[1] + " " + words[2]);
            }
            default -> System.out.println("unknown command " + words[0]);
        }
    }
}
