// Stand-in for Minecraft's game options (not the real game): the options GlideMouse reads, kept in options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class Options {
    private final Map<String, OptionInstance<?>> byName = new LinkedHashMap<>();
    private final File file;
    private final OptionInstance<Double> sensitivity = add("sensitivity", new OptionInstance<>("options.sensitivity", value -> null,
            (caption, value) -> genericValueLabel(caption, Component.literal(Math.round(value * 200.0) + "%")),
            OptionInstance.UNIT_DOUBLE, 0.5, value -> { }));
    private final OptionInstance<Boolean> rawMouseInput = add("rawMouseInput", onOff("options.rawMouseInput"));
    private final OptionInstance<Integer> framerateLimit = add("maxFps", new OptionInstance<>("options.framerateLimit", value -> null,
            (caption, value) -> genericValueLabel(caption, Component.literal(String.valueOf(value))),
            new OptionInstance.IntRange(10, 260), 120, value -> { }));
    private final OptionInstance<Boolean> enableVsync = add("enableVsync", onOff("options.vsync"));

    public Options(File gameDirectory) {
        file = new File(gameDirectory, "options.txt");
        if (file.isFile()) {
            try {
                for (String line : Files.readAllLines(file.toPath())) {
                    String[] entry = line.split(":", 2);
                    OptionInstance<?> option = byName.get(entry[0]);
                    if (option != null && entry.length == 2) {
                        option.setFromText(entry[1]);
                    }
                }
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
    }

    public static Component genericValueLabel(Component caption, Component value) {
        return Component.literal(caption.getString() + ": " + value.getString());
    }

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }

    public OptionInstance<Boolean> rawMouseInput() {
        return rawMouseInput;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    /** One of the game's own options by its name in options.txt, or null. */
    public OptionInstance<?> byName(String name) {
        return byName.get(name);
    }

    public void save() {
        StringBuilder text = new StringBuilder();
        byName.forEach((name, option) -> text.append(name).append(':').append(option.get()).append('\n'));
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private <T> OptionInstance<T> add(String name, OptionInstance<T> option) {
        byName.put(name, option);
        return option;
    }

    private static OptionInstance<Boolean> onOff(String caption) {
        return new OptionInstance<>(caption, value -> null,
                (label, value) -> genericValueLabel(label, Component.translatable(value ? "options.on" : "options.off")),
                OptionInstance.BOOLEAN, true, value -> { });
    }
}
