// Stand-in for Sodium's enum option builder (not the real Sodium).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.Locale;
import java.util.function.Function;

import net.caffeinemc.mods.sodium.client.config.builder.OptionBuilderImpl;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EnumOptionBuilder<E extends Enum<E>> extends OptionBuilderImpl<E, EnumOptionBuilder<E>> {
    private final Class<E> type;
    private Function<E, Component> elementNameProvider = value -> Component.literal(value.name());

    EnumOptionBuilder(Identifier id, Class<E> type) {
        super(id);
        this.type = type;
    }

    public EnumOptionBuilder<E> setElementNameProvider(Function<E, Component> provider) {
        this.elementNameProvider = provider;
        return this;
    }

    @Override
    protected E parse(String text) {
        return Enum.valueOf(type, text.toUpperCase(Locale.ROOT));
    }

    @Override
    protected Component format(E value) {
        return elementNameProvider.apply(value);
    }
}
