// Stand-in for Minecraft 1.21.1's DefaultedRegistry (not the real interface): get gives the default entry for an unknown id.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
