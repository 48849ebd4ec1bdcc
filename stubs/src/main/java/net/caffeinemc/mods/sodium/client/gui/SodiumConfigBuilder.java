// Stand-in for Sodium's page builder (not the real Sodium): the general page with its own options.
package net.caffeinemc.mods.sodium.client.gui;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SodiumConfigBuilder {
    public OptionGroupBuilder buildGeneralPage(ConfigBuilder builder) {
        Options options = Minecraft.getInstance().options;
        OptionGroupBuilder group = new OptionGroupBuilder();
        group.addOption(builder.createIntegerOption(Identifier.parse("sodium:general.framerate_limit"))
                .setName(Component.translatable("options.framerateLimit"))
                .setRange(10, 260, 10)
                .setDefaultValue(120)
                .setStorageHandler(options::save)
                .setBinding(options.framerateLimit()::set, options.framerateLimit()::get));
        group.addOption(builder.createBooleanOption(Identifier.parse("sodium:general.vsync"))
                .setName(Component.translatable("options.vsync"))
                .setDefaultValue(true)
                .setStorageHandler(options::save)
                .setBinding(options.enableVsync()::set, options.enableVsync()::get));
        return group;
    }
}
