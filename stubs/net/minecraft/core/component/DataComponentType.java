// Stand-in for Minecraft 1.21.1's DataComponentType (not the real interface): the key of one item stack component.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
