// Stand-in for Sodium's built option (not the real Sodium): id, name, tooltip, value binding and storage handler.
package net.caffeinemc.mods.sodium.client.config.builder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@SuppressWarnings("unchecked")
public abstract class OptionBuilderImpl<V, B extends OptionBuilderImpl<V, B>> implements OptionBuilder {
    private final Identifier id;
    private Component name;
    private Function<V, Component> tooltip = value -> null;
    private Runnable storageHandler = () -> { };
    private V defaultValue;
    private Consumer<V> setter;
    private Supplier<V> getter;

    protected OptionBuilderImpl(Identifier id) {
        this.id = id;
    }

    public B setName(Component name) {
        this.name = name;
        return (B) this;
    }

    public B setTooltip(Component tooltip) {
        this.tooltip = value -> tooltip;
        return (B) this;
    }

    public B setTooltip(Function<V, Component> tooltip) {
        this.tooltip = tooltip;
        return (B) this;
    }

    public B setStorageHandler(Runnable storageHandler) {
        this.storageHandler = storageHandler;
        return (B) this;
    }

    public B setDefaultValue(V defaultValue) {
        this.defaultValue = defaultValue;
        return (B) this;
    }

    public B setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return (B) this;
    }

    protected abstract V parse(String text);

    protected abstract Component format(V value);

    /** The row as Sodium's page shows it: name and value, then the tooltip. */
    public String row() {
        V value = getter.get();
        Component shown = tooltip.apply(value);
        return name.getString() + ": " + format(value).getString() + (shown == null ? "" : " | " + shown.getString());
    }

    /** Applies a value that a player picked for the option with this id, then stores it. */
    public boolean set(String idText, String valueText) {
        if (!id.toString().equals(idText)) {
            return false;
        }
        setter.accept(parse(valueText));
        storageHandler.run();
        return true;
    }
}
