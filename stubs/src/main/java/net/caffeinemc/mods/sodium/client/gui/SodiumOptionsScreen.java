// Stand-in for Sodium's options screen (not the real Sodium): shows the general page as SodiumConfigBuilder builds it.
package net.caffeinemc.mods.sodium.client.gui;

import java.util.List;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.client.config.builder.OptionBuilderImpl;
import net.minecraft.client.gui.screens.Screen;

public class SodiumOptionsScreen extends Screen {
    private final List<OptionBuilder> options = new SodiumConfigBuilder().buildGeneralPage(new ConfigBuilder()).options();

    @Override
    public List<String> rows() {
        return options.stream().map(option -> ((OptionBuilderImpl<?, ?>) option).row()).toList();
    }

    @Override
    public boolean set(String name, String value) {
        return options.stream().anyMatch(option -> ((OptionBuilderImpl<?, ?>) option).set(name, value));
    }
}
