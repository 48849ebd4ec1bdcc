// Stand-in for Sodium's option group (not the real Sodium): its options in order.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

public class OptionGroupBuilder {
    private final List<OptionBuilder> options = new ArrayList<>();

    public OptionGroupBuilder addOption(OptionBuilder option) {
        options.add(option);
        return this;
    }

    public List<OptionBuilder> options() {
        return options;
    }
}
