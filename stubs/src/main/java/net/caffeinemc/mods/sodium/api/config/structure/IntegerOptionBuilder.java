// Stand-in for Sodium's integer option builder (not the real Sodium): a slider over a range in steps.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Function;

import net.caffeinemc.mods.sodium.client.config.builder.OptionBuilderImpl;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class IntegerOptionBuilder extends OptionBuilderImpl<Integer, IntegerOptionBuilder> {
    private int min;
    private int max = Integer.MAX_VALUE;
    private int step = 1;
    private Function<Integer, Component> valueFormatter = value -> Component.literal(String.valueOf(value));

    IntegerOptionBuilder(Identifier id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(Function<Integer, Component> formatter) {
        this.valueFormatter = formatter;
        return this;
    }

    @Override
    protected Integer parse(String text) {
        int steps = Math.round((Math.clamp(Integer.parseInt(text), min, max) - min) / (float) step);
        return min + steps * step;
    }

    @Override
    protected Component format(Integer value) {
        return valueFormatter.apply(value);
    }
}
