/*
 * Adds the smoothing controls to Sodium's general settings page, directly above the VSync option.
 * Every addOption call inside buildGeneralPage is wrapped. The wrapper reads the option's id by
 * reflection, and when it is VSync it first adds mode, raw input, three percentage sliders and the
 * axes choice to the same group, then lets the original call add VSync. Values are bound to
 * MouseSmoothingConfig and to the vanilla raw input option, each persisted through its own storage
 * handler. Any failure is logged and the page builds as it otherwise would.
 */
package de.ixvenia.glidemouse.mixin.sodium;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.ixvenia.glidemouse.GlideMouseMod;
import de.ixvenia.glidemouse.mouse.MouseSmoothingAxes;
import de.ixvenia.glidemouse.mouse.MouseSmoothingConfig;
import de.ixvenia.glidemouse.mouse.MouseSmoothingMode;
import de.ixvenia.glidemouse.mouse.MouseSmoothingOptions;

import java.lang.reflect.Field;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.EnumOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.caffeinemc.mods.sodium.client.gui.SodiumConfigBuilder", remap = false)
public abstract class SodiumConfigBuilderMixin {
    private static final Identifier VSYNC = Identifier.parse("sodium:general.vsync");
    private static final Identifier MODE = Identifier.parse("glidemouse:mode");
    private static final Identifier RAW_INPUT = Identifier.parse("glidemouse:minecraft_raw_input");
    private static final Identifier STRENGTH = Identifier.parse("glidemouse:strength");
    private static final Identifier REACTION = Identifier.parse("glidemouse:reaction");
    private static final Identifier SLOW_LIMIT = Identifier.parse("glidemouse:slow_limit");
    private static final Identifier AXES = Identifier.parse("glidemouse:axes");

    /**
     * With require = 0, the game still loads when this injection point is not found; the page then
     * simply lacks these options.
     */
    @WrapOperation(
            method = "buildGeneralPage",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/caffeinemc/mods/sodium/api/config/structure/OptionGroupBuilder;addOption(Lnet/caffeinemc/mods/sodium/api/config/structure/OptionBuilder;)Lnet/caffeinemc/mods/sodium/api/config/structure/OptionGroupBuilder;"
            ),
            require = 0
    )
    private OptionGroupBuilder glideMouse$insertAboveVsync(
            OptionGroupBuilder group,
            OptionBuilder option,
            Operation<OptionGroupBuilder> original,
            ConfigBuilder builder
    ) {
        // Any Throwable is caught, so an error while building the extra options only drops them.
        // original.call below still adds the wrapped option either way.
        try {
            Identifier id = glideMouse$optionId(option);
            // Matches the VSync addOption call. The extra options are added before original.call
            // runs, which places them above VSync in the group.
            if (VSYNC.equals(id)) {
                // The tooltip ignores the selected value and comes from modeTooltip, which
                // reflects whether raw input is supported and switched on. The default ADAPTIVE
                // matches the fallback MouseSmoothingConfig uses.
                EnumOptionBuilder<MouseSmoothingMode> mode = builder.createEnumOption(MODE, MouseSmoothingMode.class)
                        .setStorageHandler(MouseSmoothingConfig::save)
                        .setName(Component.translatable("options.glidemouse.mode"))
                        .setTooltip(value -> MouseSmoothingOptions.modeTooltip())
                        .setElementNameProvider(value -> Component.translatable("options.glidemouse.mode." + value.id()))
                        .setDefaultValue(MouseSmoothingMode.ADAPTIVE)
                        .setBinding(MouseSmoothingConfig::setMode, MouseSmoothingConfig::mode);
                group.addOption(mode);

                // Bound to the vanilla raw mouse input option rather than MouseSmoothingConfig, so
                // its storage handler saves the game options, not the smoothing properties file.
                // The tooltip switches to a warning while the option is off.
                BooleanOptionBuilder rawInput = builder.createBooleanOption(RAW_INPUT)
                        .setStorageHandler(() -> Minecraft.getInstance().options.save())
                        .setName(Component.translatable("options.rawMouseInput"))
                        .setTooltip(value -> value
                                ? Component.translatable("options.glidemouse.raw_input.enabled")
                                : Component.translatable("options.glidemouse.raw_input.warning"))
                        .setDefaultValue(true)
                        .setBinding(
                                value -> Minecraft.getInstance().options.rawMouseInput().set(value),
                                () -> Minecraft.getInstance().options.rawMouseInput().get()
                        );
                group.addOption(rawInput);

                // The defaults 55, 80 and 35 match the fallbacks MouseSmoothingConfig uses for
                // strength, reaction and slow limit.
                group.addOption(percentage(
                        builder,
                        STRENGTH,
                        "options.glidemouse.strength",
                        "options.glidemouse.strength.tooltip",
                        55,
                        MouseSmoothingConfig::setStrength,
                        MouseSmoothingConfig::strength
                ));
                group.addOption(percentage(
                        builder,
                        REACTION,
                        "options.glidemouse.reaction",
                        "options.glidemouse.reaction.tooltip",
                        80,
                        MouseSmoothingConfig::setReactionSpeed,
                        MouseSmoothingConfig::reactionSpeed
                ));
                group.addOption(percentage(
                        builder,
                        SLOW_LIMIT,
                        "options.glidemouse.slow_limit",
                        "options.glidemouse.slow_limit.tooltip",
                        35,
                        MouseSmoothingConfig::setSlowMovementLimit,
                        MouseSmoothingConfig::slowMovementLimit
                ));

                // The default COUPLED matches the fallback MouseSmoothingConfig uses for axes.
                EnumOptionBuilder<MouseSmoothingAxes> axes = builder.createEnumOption(AXES, MouseSmoothingAxes.class)
                        .setStorageHandler(MouseSmoothingConfig::save)
                        .setName(Component.translatable("options.glidemouse.axes"))
                        .setTooltip(Component.translatable("options.glidemouse.axes.tooltip"))
                        .setElementNameProvider(value -> Component.translatable("options.glidemouse.axes." + value.id()))
                        .setDefaultValue(MouseSmoothingAxes.COUPLED)
                        .setBinding(MouseSmoothingConfig::setAxes, MouseSmoothingConfig::axes);
                group.addOption(axes);
            }
        } catch (Throwable error) {
            GlideMouseMod.LOGGER.warn("Optionale GlideMouse-Sodium-Oberfläche wurde übersprungen", error);
        }
        return original.call(group, option);
    }

    /**
     * Reads the id field of a Sodium option builder by walking from its runtime class up the
     * superclass chain until a class declares id. Returns null if the field can't be made
     * accessible, holds something other than an Identifier, or reading it throws. It also returns
     * null if no class declares it, and the caller then skips insertion.
     */
    private static Identifier glideMouse$optionId(OptionBuilder option) {
        Class<?> type = option.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField("id");
                if (!field.trySetAccessible()) {
                    return null;
                }
                Object value = field.get(option);
                return value instanceof Identifier identifier ? identifier : null;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a 0 to 100 slider in steps of 1, shown with a percent sign such as "55 %" and saved
     * through MouseSmoothingConfig.save. The config setters passed in clamp to 0 to 100 and skip
     * unchanged values.
     */
    private static IntegerOptionBuilder percentage(
            ConfigBuilder builder,
            Identifier id,
            String name,
            String tooltip,
            int defaultValue,
            Consumer<Integer> setter,
            Supplier<Integer> getter
    ) {
        return builder.createIntegerOption(id)
                .setStorageHandler(MouseSmoothingConfig::save)
                .setName(Component.translatable(name))
                .setTooltip(Component.translatable(tooltip))
                .setRange(0, 100, 1)
                .setValueFormatter(value -> Component.literal(value + " %"))
                .setDefaultValue(defaultValue)
                .setBinding(setter, getter);
    }
}
