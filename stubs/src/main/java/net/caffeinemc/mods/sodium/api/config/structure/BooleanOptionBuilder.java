// Stand-in for Sodium's on/off option builder (not the real Sodium).
package net.caffeinemc.mods.sodium.api.config.structure;

import net.caffeinemc.mods.sodium.client.config.builder.OptionBuilderImpl;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class BooleanOptionBuilder extends OptionBuilderImpl<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(Identifier id) {
        super(id);
    }

    @Override
    protected Boolean parse(String text) {
        return Boolean.parseBoolean(text);
    }

    @Override
    protected Component format(Boolean value) {
        return Component.translatable(value ? "options.on" : "options.off");
    }
}
