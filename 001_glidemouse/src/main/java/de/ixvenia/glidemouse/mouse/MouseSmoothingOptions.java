/*
 * Builds vanilla OptionInstance entries for the five GlideMouse settings. Each entry takes its
 * initial value from MouseSmoothingConfig when this class initializes, and forwards every change
 * straight to the matching setter, which resets the filter and saves. The codecs store modes and
 * axes as their string ids.
 */
package de.ixvenia.glidemouse.mouse;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Vanilla-Option-Widgets mit GlideMouse-spezifischen Codecs und sofortigem Wirksamwerden. */
public final class MouseSmoothingOptions {
	/**
	 * Decoding goes through byId, so an unknown mode string becomes OFF instead of failing.
	 */
	private static final Codec<MouseSmoothingMode> MODE_CODEC =
		Codec.STRING.xmap(MouseSmoothingMode::byId, MouseSmoothingMode::id);
	private static final Codec<MouseSmoothingAxes> AXES_CODEC =
		Codec.STRING.xmap(MouseSmoothingAxes::byId, MouseSmoothingAxes::id);

	/**
	 * Value labels use translation keys built from the id, such as
	 * "options.glidemouse.mode.cinematic". The initial value is read once, when this class
	 * initializes.
	 */
	private static final OptionInstance<MouseSmoothingMode> MODE = new OptionInstance<>(
		"options.glidemouse.mode",
		value -> Tooltip.create(Component.translatable("options.glidemouse.mode.tooltip")),
		(caption, value) -> Options.genericValueLabel(caption,
			Component.translatable("options.glidemouse.mode." + value.id())),
		new OptionInstance.Enum<>(List.of(MouseSmoothingMode.values()), MODE_CODEC),
		MouseSmoothingConfig.mode(),
		value -> MouseSmoothingConfig.setMode(value));

	/**
	 * The three percentage options share one builder, whose 0..100 range matches the range the
	 * config clamps to.
	 */
	private static final OptionInstance<Integer> STRENGTH = percentage(
		"options.glidemouse.strength", "options.glidemouse.strength.tooltip",
		MouseSmoothingConfig.strength(), MouseSmoothingConfig::setStrength);

	private static final OptionInstance<Integer> REACTION = percentage(
		"options.glidemouse.reaction", "options.glidemouse.reaction.tooltip",
		MouseSmoothingConfig.reactionSpeed(), MouseSmoothingConfig::setReactionSpeed);

	private static final OptionInstance<Integer> SLOW_LIMIT = percentage(
		"options.glidemouse.slow_limit", "options.glidemouse.slow_limit.tooltip",
		MouseSmoothingConfig.slowMovementLimit(), MouseSmoothingConfig::setSlowMovementLimit);

	private static final OptionInstance<MouseSmoothingAxes> AXES = new OptionInstance<>(
		"options.glidemouse.axes",
		value -> Tooltip.create(Component.translatable("options.glidemouse.axes.tooltip")),
		(caption, value) -> Options.genericValueLabel(caption,
			Component.translatable("options.glidemouse.axes." + value.id())),
		new OptionInstance.Enum<>(List.of(MouseSmoothingAxes.values()), AXES_CODEC),
		MouseSmoothingConfig.axes(),
		value -> MouseSmoothingConfig.setAxes(value));

	private MouseSmoothingOptions() {
	}

	public static OptionInstance<MouseSmoothingMode> mode() {
		return MODE;
	}

	public static OptionInstance<Integer> strength() {
		return STRENGTH;
	}

	public static OptionInstance<Integer> reaction() {
		return REACTION;
	}

	public static OptionInstance<Integer> slowLimit() {
		return SLOW_LIMIT;
	}

	public static OptionInstance<MouseSmoothingAxes> axes() {
		return AXES;
	}

	/**
	 * Builds an integer option from 0 to 100. Its label shows the number with a percent sign, such
	 * as "55 %", and its tooltip stays the same for every value.
	 */
	private static OptionInstance<Integer> percentage(
		String label, String tooltip, int initial, OptionInstance.ValueUpdateListener<Integer> changed) {
		return new OptionInstance<>(label,
			value -> Tooltip.create(Component.translatable(tooltip)),
			(caption, value) -> Options.genericValueLabel(caption, Component.literal(value + " %")),
			new OptionInstance.IntRange(0, 100), initial, changed);
	}
}
