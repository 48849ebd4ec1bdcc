// Stand-in for Sodium's option builder API (not the real Sodium).
package net.caffeinemc.mods.sodium.api.config.structure;

public interface OptionBuilder {
}
