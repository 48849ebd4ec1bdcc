// Stand-in for Minecraft's option (not the real game): caption, tooltip, value set, current value and change listener.
package net.minecraft.client;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class OptionInstance<T> {
    public static final ValueSet<Boolean> BOOLEAN = Boolean::parseBoolean;
    public static final ValueSet<Double> UNIT_DOUBLE = text -> Math.clamp(Double.parseDouble(text), 0.0, 1.0);

    private final String caption;
    private final Function<T, Tooltip> tooltip;
    private final BiFunction<Component, T, Component> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String caption, Function<T, Tooltip> tooltip, BiFunction<Component, T, Component> toString,
            ValueSet<T> values, T initial, Consumer<T> onValueUpdate) {
        this.caption = caption;
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initial;
        this.onValueUpdate = onValueUpdate;
    }

    public T get() {
        return value;
    }

    /**
     * Unlike Minecraft's OptionInstance, this stub stores the value without first validating it
     * against its value set; only an unchanged value is skipped, and the listener runs for each
     * real change.
     */
    public void set(T next) {
        if (!Objects.equals(value, next)) {
            value = next;
            onValueUpdate.accept(next);
        }
    }

    public String caption() {
        return caption;
    }

    /** Sets the value that a player picked by its text. */
    public void setFromText(String text) {
        set(values.parse(text));
    }

    /** The row as a screen shows it: caption and value, then the tooltip. */
    public String row() {
        Tooltip shown = tooltip.apply(value);
        return toString.apply(Component.translatable(caption), value).getString()
                + (shown == null ? "" : " | " + shown.message().getString());
    }

    public interface ValueSet<T> {
        T parse(String text);
    }

    public interface ValueUpdateListener<T> extends Consumer<T> {
    }

    public record Enum<T>(List<T> values, Codec<T> codec) implements ValueSet<T> {
        @Override
        public T parse(String text) {
            T parsed = codec.decoder().apply(text);
            if (!values.contains(parsed)) {
                throw new IllegalArgumentException("not a value of this option: " + text);
            }
            return parsed;
        }
    }

    public record IntRange(int minInclusive, int maxInclusive) implements ValueSet<Integer> {
        @Override
        public Integer parse(String text) {
            return Math.clamp(Integer.parseInt(text), minInclusive, maxInclusive);
        }
    }
}
