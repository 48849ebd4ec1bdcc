// Stand-in for Minecraft's Video Settings screen (not the real game): the vanilla option list.
package net.minecraft.client.gui.screens.options;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;

public class VideoSettingsScreen extends Screen {
    private final OptionInstance<?>[] list;

    public VideoSettingsScreen(Options options) {
        list = displayOptions(options);
    }

    private static OptionInstance<?>[] displayOptions(Options options) {
        return new OptionInstance<?>[] {options.framerateLimit(), options.enableVsync()};
    }

    @Override
    public List<String> rows() {
        return Arrays.stream(list).map(OptionInstance::row).toList();
    }

    @Override
    public boolean set(String name, String value) {
        for (OptionInstance<?> option : list) {
            if (option.caption().equals(name)) {
                option.setFromText(value);
                return true;
            }
        }
        return false;
    }
}
