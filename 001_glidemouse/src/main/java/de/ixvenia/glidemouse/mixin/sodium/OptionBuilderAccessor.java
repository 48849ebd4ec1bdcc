/*
 * Exposes the private id field of Sodium's option builder implementation, so the config mixin can
 * tell which option is being added.
 */
package de.ixvenia.glidemouse.mixin.sodium;

import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.caffeinemc.mods.sodium.client.config.builder.OptionBuilderImpl", remap = false)
public interface OptionBuilderAccessor {
	@Accessor("id")
	Identifier glideMouse$id();
}
